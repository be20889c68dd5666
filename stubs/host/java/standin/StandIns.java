package standin;

import org.robolectric.RuntimeEnvironment;
import standin.accounts.Accounts;
import standin.contacts.ContactApi;
import standin.gateway.Gateway;
import standin.http.Https;
import standin.lwm2m.Lwm2mServer;
import standin.mico.MicoCloud;
import standin.ims.ImsSwitch;
import standin.voip.VoipHttp;

/**
 * Starts and stops the stand-in servers that the app reaches (README, "Stand-ins"): the start runs them
 * all, a test starts them and stops them when it is done (every test class runs in a sandbox of its own).
 */
public final class StandIns {
    private static boolean started;

    private StandIns() {}

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Gateway.start();
        ContactApi.start();
        Lwm2mServer.startForTheStart();
        Accounts.add(RuntimeEnvironment.getApplication(), System.getProperty("standin.userId", "10001"));
        MicoCloud.startDefault();
        VoipHttp.start();
        ImsSwitch.start();
        started = true;
    }

    public static synchronized void stop() {
        MicoCloud.stopDefault();
        Https.stopAll();
        Gateway.stop();
        Lwm2mServer.stop();
        VoipHttp.stop();
        ImsSwitch.stop();
        started = false;
    }
}
