/*
 * Tests the launcher and CoapService: the main activity first shows the unbound message, and the
 * service answers CoAP requests on localhost. A gateway bind then makes the TV report its device
 * type and start CleanService. After each test the network is removed, so CoapService stops its
 * server and the next test can take the port again.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import java.net.DatagramSocket;
import java.net.SocketException;
import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.gateway.Gateway;
import standin.host.AndroidSystem;

/** Job 1: the launcher shows unbound, the gateway finds the TV over CoAP and binds it with /netinfo. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidSystem system = new AndroidSystem(app);

    @After
    public void networkGoes() {
        // CoapService stops its server when the network goes
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The broadcast carries the null network to CoapService; idling the main looper runs its
        // receiver before the next test starts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity main) {
        // Reads the bind_info text that the main activity fills in.
        return ((TextView) main.findViewById(R.id.bind_info)).getText().toString();
    }

    private static CoapResponse post(String resource, String body) {
        // A new client is made for each request and shut down in finally, so its socket and
        // threads go even if post throws.
        CoapClient client = new CoapClient("coap://localhost/" + resource);
        try {
            return client.post(body, MediaTypeRegistry.APPLICATION_JSON);
        } finally {
            client.shutdown();
        }
    }

    @Test
    public void coapServiceFreesItsPortWhenItEnds() throws Exception {
        system.startService(new Intent(app, CoapService.class));
        // Runs the service's start work, so the server is listening before the request is sent.
        system.dispatch();
        // Even an empty JSON body gets CONTENT, which shows the server is up.
        assertEquals(CoAP.ResponseCode.CONTENT, post("netinfo", "{}").getCode());
        system.stopService(new Intent(app, CoapService.class));
        // a closed socket's port comes free once its receiving thread has left, a moment after the
        // server's destroy
        Tv.await("CoapService's port free", () -> {
            try {
                // 5683, the standard CoAP port, can only be bound once no server still holds it.
                new DatagramSocket(5683).close();
                return true;
            } catch (SocketException e) { // BindException while a server holds the port
                return false;
            }
        });
    }

    @Test
    public void launcherShowsUnboundThenBoundAfterTheGatewaysNetinfo() throws Exception {
        // The intent comes from the package's launcher entry, so the test opens the activity the
        // manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = system.startActivity(launcher);
        // Lets the activity's queued work run before its text is read.
        system.dispatch();
        assertEquals("请先打开和家亲完成扫码绑定！", text(main));

        CoapClient client = new CoapClient("coap://localhost/qlink?id=1");
        CoapResponse get = client.get();
        client.shutdown();
        assertEquals(CoAP.ResponseCode.CONTENT, get.getCode());
        assertEquals("{\"code\":200,\"msg\":\"ok\"}", get.getResponseText());
        JSONObject search = new JSONObject(post("searchdevice", "{}").getResponseText());
        assertEquals("ANDLINK-DEVICE", search.getString("searchAck"));
        // Before binding, the search answer carries an empty device type.
        assertEquals("", search.getString("deviceType"));

        // The bind returns the TV's answer text and also starts CleanService, which the next
        // assertion checks.
        assertEquals("{\"respCode\":1,\"respCont\":\"ok\"}", Gateway.bind("CMCC-TV-0001", "500001"));
        assertEquals(app.getPackageName() + ".CleanService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After the bind, the same search reports the device type that was bound.
        assertEquals("500001", new JSONObject(post("searchdevice", "{}").getResponseText()).getString("deviceType"));
        // A new launch shows the gateway address and the device id on two lines.
        Activity again = system.startActivity(launcher);
        assertEquals("已绑定网关：https://gateway.example\n设备ID：CMCC-TV-0001", text(again));
    }
}
