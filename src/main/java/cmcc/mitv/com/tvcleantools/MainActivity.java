/*
 * Launcher activity. On create it starts the two background services. On each resume it rereads
 * the "setting" preferences and shows either a bind prompt or the bound gateway with the device
 * id. It also holds process-wide statics: a slot for the MQTT model, the device type read on
 * resume, a system-property lookup and a TLS socket factory.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The launcher: shows whether the TV is bound to the home gateway, and starts the CoAP server the
 * gateway finds the TV by and the gateway session (CleanService).
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Shared across the app. Nothing in this class assigns it, so it stays null until other code
     * sets it.
     */
    public static MqttModel mModel;
    /**
     * Refreshed from preferences in every onResume, so it holds "" until the activity has resumed
     * once.
     */
    public static String mDeviceType = "";

    private TextView mBindInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBindInfo = (TextView) findViewById(R.id.bind_info);

        // If the service is already running, startService only delivers a new start command, so
        // recreating the activity does not start a second copy.
        startService(new Intent(this, CoapService.class));
        startService(new Intent(this, CleanService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume, so a binding finished while the activity was in the background shows
        // up when the user returns.
        SharedPreferences userSettings = getSharedPreferences("setting", MODE_PRIVATE);
        String gateway = userSettings.getString("mobile_gateway", "");
        mDeviceType = userSettings.getString("device_type", "");
        Log.d(TAG, "mobile_gateway: " + gateway);
        // An empty or missing mobile_gateway means unbound. device_id is read only for the bound
        // text and shows blank if absent.
        if (TextUtils.isEmpty(gateway)) {
            mBindInfo.setText("请先打开和家亲完成扫码绑定！");
        } else {
            mBindInfo.setText("已绑定网关：" + gateway + "\n设备ID：" + userSettings.getString("device_id", ""));
        }
    }

    /**
     * Pass-through to the hidden SystemProperties API, which returns an empty string for an unset
     * property.
     */
    public static String getPropetyByName(String prop) {
        return SystemProperties.get(prop);
    }

    /** For the gateway's HTTPS: trusts the certificates the system trusts. */
    public static SSLSocketFactory createSSLSocketFactory() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // A null key manager means no client certificate is presented. Null trust managers and
            // a null random source make the platform defaults apply.
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Wrapped so that callers handle a single checked exception type from network setup.
            throw new IOException(e);
        }
    }
}
