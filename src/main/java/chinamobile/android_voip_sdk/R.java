package chinamobile.android_voip_sdk;

public final class R {
    private R() {}
}
