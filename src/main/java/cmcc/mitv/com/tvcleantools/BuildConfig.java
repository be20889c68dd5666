package cmcc.mitv.com.tvcleantools;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "cmcc.mitv.com.tvcleantools";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 30;
    public static final String VERSION_NAME = "3.0";
}
