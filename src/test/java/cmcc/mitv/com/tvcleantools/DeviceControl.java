package cmcc.mitv.com.tvcleantools;

import android.app.Application;
import android.content.Intent;
import com.xiaomi.mico.mqtt.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import standin.accounts.Accounts;
import standin.contacts.ContactApi;
import standin.host.AndroidSystem;
import standin.http.Https;
import standin.mico.MicoBroker;
import standin.mico.MicoCloud;

/**
 * What jobs 6 and 7 share: the device-control cloud (API and broker) and the contact API, a signed-in user, and
 * the TV bound to the gateway, which MobileService binds to the cloud.
 */
abstract class DeviceControl {
    final Application app = RuntimeEnvironment.getApplication();
    final AndroidSystem system = new AndroidSystem(app);
    final MicoBroker broker = new MicoBroker(1890);
    final MicoCloud cloud = new MicoCloud(broker);

    @Before
    public void setUp() throws Exception {
        broker.start();
        cloud.start(443, 0);
        ContactApi.start();
        Accounts.add(app, "10001");
        Tv.bind(app);
        MobileService.mBindId = null;
        // MicoModel keeps the first Context it is given, one a process; test classes share the process (the
        // sandbox): each test makes it anew with its own Application, as the app's start does
        ReflectionHelpers.setStaticField(MicoModel.class, "instance", null);
    }

    @After
    public void tearDown() {
        system.stopService(new Intent(app, MqttService.class));
        cloud.stop();
        Https.stopAll();
    }

    /** MobileService as the app starts it, until the TV is bound; the bind id. */
    String bindTheTv() {
        system.startService(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED").setClass(app, MobileService.class));
        Tv.await(system, "the bind id", () -> MobileService.mBindId != null && broker.connected(MobileService.mBindId));
        return MobileService.mBindId;
    }

}
