/*
 * Serves a bound binder that reports this device's identity and relays commands from the remote
 * side. Serial number, MAC and ROM version come from system properties, while hardware and channel
 * are fixed strings. Relay calls go into handle, which dispatches on the method string and parses
 * a JSON "type" field. Depending on the type it logs the IMS session in or out, updates the static
 * enable flag, shows a toast and, on logout, asks the voice service to speak the notice.
 * getDeviceInfo repeats the same identity fields as a Gson JSON string for callers that do not
 * bind.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.xiaomi.mico.device.service.iface.IMicoDeviceServiceInterface;
import com.xiaomi.mico.device.service.iface.IUbusRelayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MicoDeviceService extends Service {

    private static final String TAG = "MicoDeviceService";
    /**
     * Process-wide flag that handle writes only here: register type "002" sets it to true and
     * unregister type "003" sets it to false. Every other type leaves it unchanged.
     */
    public static boolean enable = true;
    private static final int LOGIN_REASON_INIT = 0;
    private static final int LOGIN_REASON_ENABLE = 2;
    private static final int LOGIN_REASON_REBOOK = 5;

    private static final int LOGOUT_REASON_DISABLED = 3;
    private static final int LOGOUT_REASON_UNBOOK = 4;
    private static final int LOGOUT_REASON_NOT_INIT = 7;

    /**
     * Binder calls arrive on binder threads rather than the main thread, which is why the helpers
     * below post their toasts to the main looper.
     */
    private IMicoDeviceServiceInterface.Stub micoDeviceServiceBinder = new IMicoDeviceServiceInterface.Stub() {
        @Override
        public String getSN() throws RemoteException {
            String serialno = MainActivity.getPropetyByName("ro.serialno");
            // An empty or missing property falls back to a fixed serial. getDeviceInfo uses the
            // same fallback, so both report the same value.
            if (TextUtils.isEmpty(serialno)) {
                serialno = "1234567890123";
            }
            return serialno;
        }

        @Override
        public String getMAC() throws RemoteException {
            return MainActivity.getPropetyByName("ro.boot.mac");
        }

        @Override
        public String getHardware() throws RemoteException {
            return "T646";
        }

        @Override
        public String getROMVersion() throws RemoteException {
            return MainActivity.getPropetyByName("ro.build.version.incremental");
        }

        @Override
        public String getROMChannel() throws RemoteException {
            return "release";
        }

        @Override
        public String getMiotDID() {
            return mitv.os.System.getDeviceID();
        }

        @Override
        public String getBssid() {
            return "";
        }

        @Override
        public String getLocale() {
            return "";
        }

        @Override
        public String getMIBrainLevel() throws RemoteException {
            return "";
        }

        @Override
        public void setMIBrainLevel(String level) throws RemoteException {

        }

        @Override
        public String getRegisterJsonExtras() throws RemoteException {
            try {
                // Produces {"isCmcc":true,"cmei":<value>}. If building the JSON fails, the caller
                // gets null instead of an exception.
                return new JSONObject().put("isCmcc", true).put("cmei", MobileService.getCMEI(getApplicationContext())).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public void ubusRelay(String path, String method, String message, IUbusRelayCallback iUbusRelayCallback) throws RemoteException {
            String ubusResult = "";
            Log.d(TAG, "ubusRelayPath: " + path);
            Log.d(TAG, "ubusRelayMethod: " + method);
            Log.d(TAG, "ubusRelayMessage: " + message);
            // handle never returns null. It gives "" in most paths and "OK" only for an unbind
            // with operation "0".
            ubusResult = handle(path, method, message);
            // The callback is optional here. A RemoteException thrown by it is not caught and
            // reaches the caller.
            if (null != iUbusRelayCallback) {
                iUbusRelayCallback.call(ubusResult);
            }
        }

        @Override
        public void unbindDevice(String id, IUbusRelayCallback iUbusRelayCallback) throws RemoteException {
            try {
                Log.d(TAG, "unbindDevice id " + id);
                String ubusRelayPath = "/internal/sync_unbind_device";
                String ubusRelayMethod = "POST";
                String ubusRelayMessage = "device_id=" + id;
                // handle dispatches only on the method, and "POST" matches none of its branches.
                // The path and message are therefore not parsed, and the callback receives an
                // empty string.
                String ubusResult = handle(ubusRelayPath, ubusRelayMethod, ubusRelayMessage);
                if (null != iUbusRelayCallback) {
                    iUbusRelayCallback.call(ubusResult);
                }

            } catch (Exception e) {
                Log.d(TAG, "remote exception", e);
            }
        }

        @Override
        public void deviceRelay(String path, String method, String params, IUbusRelayCallback iUbusRelayCallback) throws RemoteException {
            // Unlike ubusRelay, any exception here is logged and swallowed rather than passed to
            // the caller, including one caused by a null callback.
            try {
                Log.d(TAG, "ubus deviceRelay " + path + method + params);
                String ubusResult = "";
                ubusResult = handle(path, method, params);
                iUbusRelayCallback.call(ubusResult);
            } catch (Exception e) {
                Log.d(TAG, "remote exception", e);
            }
        }

    };

    /**
     * Returns null when reading properties or serializing throws, because deviceInfo is assigned
     * only by the last step.
     */
    public static String getDeviceInfo() {
        Gson gson = new Gson();
        String deviceInfo = null;
        try {
            MicoDeviceInfo micoDeviceInfo = new MicoDeviceInfo();
            String serialno = MainActivity.getPropetyByName("ro.serialno");
            if (TextUtils.isEmpty(serialno)) {
                serialno = "1234567890123";
            }
            micoDeviceInfo.sn = serialno;

            micoDeviceInfo.hardware = "T646";


            micoDeviceInfo.mac = MainActivity.getPropetyByName("ro.boot.mac");

            micoDeviceInfo.rom_version = MainActivity.getPropetyByName("ro.build.version.incremental");

            micoDeviceInfo.rom_channel = "release";

            micoDeviceInfo.miot_did = mitv.os.System.getDeviceID();

            deviceInfo = gson.toJson(micoDeviceInfo, MicoDeviceInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "MicoDeviceService created");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "MicoDeviceService destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return micoDeviceServiceBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        micoDeviceServiceBinder = null;
        // Returning true tells the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    /**
     * Logout path. It ends the IMS session first, then shows the notice as a toast and has the
     * voice control service speak the same text.
     */
    private void cmccUnregister(final String type) {
        ImsActivity.actionLogout(null);
        // A toast needs a looper thread, and this method is reached from a binder thread, so the
        // toast is posted to the main looper.
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            public void run(){
                Toast.makeText(getApplicationContext(),type,Toast.LENGTH_LONG).show();
            }
        });
        Log.d(TAG, "ttsVoice: " + type);
        // The voice service reads the text to speak from the "toSpeak" extra.
        Intent intent = new Intent("com.xiaomi.mitv.voice.STARTSPEAKING");
        intent.putExtra("toSpeak", type);
        intent.setPackage("com.xiaomi.voicecontrol");//指定服务所在的包名，设置此项后即使指定的Intent发现有多个Service服务匹配，也确定只启动此包名下的服务。
        startService(intent);
    }
    /**
     * Register path shows only the toast. handle has already started the IMS login before this
     * runs.
     */
    private void cmccRegister(final String type) {
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            public void run(){
                Toast.makeText(getApplicationContext(),type,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Routes a relay by method name only and never reads the path. paramsStr must be a JSON object
     * with a string "type"; otherwise the JSONException is caught, nothing is done and "" is
     * returned. A null or unknown method also yields "".
     */
    private String handle(String path, String method, String paramsStr) {
        try {
            if (method != null && method.equals("cmcc_register")) {
                String ttsVoice = "";
                JSONObject jsonObject = new JSONObject(paramsStr);
                String type = jsonObject.getString("type");
                // Every type leads to the IMS login below, including unknown ones. Only "002" also
                // sets enable, and unknown types get the logged-in notice.
                switch (type) {
                    case "002"://和家固话已启用
                        ttsVoice = "和家固话已启用";
                        enable = true;
                        break;
                    case "005"://和家固话已登录
                        ttsVoice = "和家固话已登录";
                        break;
                    default:
                        ttsVoice = "和家固话已登录";
                }
                MyLogger.getLogger("cmcc_register").i("Login : ");
                CMImsManager.getInstance().loginIms();
                cmccRegister(ttsVoice);
                Log.i(TAG, "EventBus.getDefault().post(loginEvent)");
            } else if (method != null && method.equals("cmcc_unregister")) {
                JSONObject jsonObject = new JSONObject(paramsStr);
                String type = jsonObject.getString("type");

                String ttsVoice = "";
                // Example: method "cmcc_unregister" with {"type":"003"} clears enable, logs out,
                // and shows and speaks the disabled notice. Unknown types log out with the
                // unsubscribed notice.
                switch (type) {
                    case "003"://和家固话已停用
                        ttsVoice = "和家固话已停用";
                        enable = false;
                        break;
                    case "007"://和家固话已退订
                        ttsVoice = "和家固话已退订";
                        break;
                    case "004"://和家固话已解绑

                        // An unbind with operation "0" returns before the logout, notice and
                        // broadcast below. The session therefore stays up and nothing is shown.
                        if (jsonObject.has("operation")) {
                            String operation = jsonObject.getString("operation");
                            if ("0".equals(operation)) {
                                return "OK";//no spoken notice in this case
                            }
                        }
                        ttsVoice = "和家固话已解绑";
                        break;
                    default:
                        ttsVoice = "和家固话已退订";
                }
                Log.i(TAG, "cmcc_unregister " + type);
                cmccUnregister(ttsVoice);
                if ("004".equals(type)) {
                    Log.d(TAG, "004, unregister, broadcast intent");
                    // The same intent is sent twice. The first send has no package set, and the
                    // second comes after setPackage, which limits that delivery to receivers in
                    // this app's package.
                    Intent i = new Intent("CMCC_DEVICE_UNBIND");
                    sendBroadcast(i);
                    i.setPackage("cmcc.mitv.com.tvcleantools");
                    sendBroadcast(i);
                }
            } else if (method != null && method.equals("cmcc_miscellaneous")) {
                String ttsVoice = "";
                JSONObject jsonObject = new JSONObject(paramsStr);
                String type = jsonObject.getString("type");
                // Only "007" acts here. It logs out with the unsubscribed notice but, unlike
                // unregister "003", leaves enable unchanged.
                if ("007".equals(type)) {
                    ttsVoice = "和家固话已退订";
                    cmccUnregister(ttsVoice);
                }
                Log.d(TAG, "cmcc_miscellaneous " + type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
