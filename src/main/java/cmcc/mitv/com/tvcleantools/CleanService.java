/*
 * Reports the TV as online to a stored gateway, then sets up MQTT and IMS calling from that
 * binding. checkGateway reloads the gateway address, device id and device type from the "setting"
 * preferences into the instance fields that doOnline later reads. doOnline runs on a fresh thread
 * and is triggered in four ways: onCreate, a minute tick in the receiver, the CLEAN_APPLICATIONS
 * action and the date-changed action. A successful reply yields MQTT credentials, which build the
 * shared MqttModel and start MobileService. A "3001" reply code or the CMCC_DEVICE_UNBIND action
 * clears the binding and, if IMS was set up, logs out of it.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.constants.VoIPConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.sysalia.videoengine.VideoConfig;

public class CleanService extends IntentService {
    private static final String TAG = "CleanService";
    WallpaperManager manager;

    /**
     * These hold empty strings until checkGateway runs; doOnline only sees values that the latest
     * checkGateway loaded.
     */
    public String mGateway="";
    public String mDeviceType="";
    public String mDeviceID="";

    public CleanService() {
        // The string passed to super names the IntentService worker thread.
        super("MobileService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandle Intent =" + intent);
        Log.d(TAG, "CleanService run");

        // doOnline runs on a separate thread, so this handler returns before the HTTPS request
        // finishes.
        if("mitv.intent.action.CLEAN_APPLICATIONS".equals(intent.getAction())){
            if(checkGateway()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doOnline();
                    }
                }).start();
            }
        }else if("CMCC_DEVICE_UNBIND".equals(intent.getAction())){
            unBind();
        }else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())){
            if(checkGateway()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doOnline();
                    }
                }).start();
            }
        }

    }

    /**
     * Returns true only when a gateway address is stored; an empty device id or type still passes
     * and is sent as an empty string. It must run before doOnline, because it refreshes the fields
     * that doOnline reads.
     */
    private boolean checkGateway(){
        boolean result = false;
        SharedPreferences userSettings = getSharedPreferences("setting", MODE_PRIVATE);
        mGateway = userSettings.getString("mobile_gateway", "");
        mDeviceID = userSettings.getString("device_id", "");
        mDeviceType = userSettings.getString("device_type", "");
        if(!TextUtils.isEmpty(mGateway)){
            result =true;
        }
        return result;
    }

    public  void doOnline(){
        try {
            // An empty gateway gives a URL with no scheme, and the MalformedURLException is caught
            // below, so nothing is sent.
            URL url = new URL(mGateway+"/device/inform/boot");
            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            // Uses the socket factory built by MainActivity; host names are still checked by the
            // platform's default verifier.
            connection.setSSLSocketFactory(MainActivity.createSSLSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            // The request body is a flat JSON object holding the stored identity, two system
            // properties, the current IP and the time in epoch milliseconds.
            JSONObject obj=new JSONObject();
            obj.put("deviceId",mDeviceID);
            obj.put("deviceType",mDeviceType);
            obj.put("firmwareVersion", MainActivity.getPropetyByName("ro.boot.hardware_version"));
            obj.put("softwareVersion", MainActivity.getPropetyByName("ro.build.version.incremental"));
            obj.put("ipAddress", DeviceIP.getIpAddress(this));
            obj.put("timestamp", System.currentTimeMillis());

            String jsonString=String.valueOf(obj);
            connection.setRequestProperty("Content-Length", String.valueOf(jsonString.length()));
            OutputStream out = connection.getOutputStream();
            Log.d(TAG, "jason string: "+jsonString);

            out.write(jsonString.getBytes());
            out.flush();
            out.close();
            Log.d(TAG, "doOnline: "+connection.toString());
            Log.d(TAG, "connection.getResponseCode(): "+connection.getResponseCode());
            // The body is only read on a 200 response; any other status is logged and the
            // connection is closed.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader bf = new BufferedReader(in);
                String recieveData;
                String result="";
                // Each line is joined with a trailing newline; JSONObject ignores the trailing
                // whitespace when it parses the result.
                while ((recieveData = bf.readLine()) != null) {
                    result += recieveData + "\n";
                }
                // the response carries MQTT credentials, so it is not logged
                Log.d(TAG, "HTTP_OK");
                in.close();

                JSONObject resultobj = new JSONObject(result);
                String resCode="";
                if(resultobj.has("respCode")){
                    resCode= resultobj.getString("respCode");
                }
                // "3001" drops the binding. Any other code, or none, needs all four mqtt fields;
                // if one is missing, getString throws JSONException, so no model is built and
                // MobileService is not started.
                if("3001".equals(resCode)){
                    unBind();
                }else {

                    String mqttUser = resultobj.getString("mqttUser");
                    String mqttClientId = resultobj.getString("mqttClientId");
                    String mqttUrl = resultobj.getString("mqttUrl");
                    String mqttPassword = resultobj.getString("mqttPassword");

                    // Replaces the static model shared with MainActivity; the receiver's tick
                    // handler reconnects this same instance when it drops.
                    MainActivity.mModel = new MqttModel(getApplicationContext(), mqttUrl, mqttUser, mqttPassword, mqttClientId, mDeviceID);
                    MainActivity.mModel.init();
                    Intent intent = new Intent("mitv.intent.action.MOBILE_REPORT");
                    // An explicit component, so only MobileService in this package receives the
                    // report action.
                    intent.setClassName("cmcc.mitv.com.tvcleantools", "cmcc.mitv.com.tvcleantools.MobileService");
                    startService(intent);

                }
            }else{
                Log.d(TAG, "NOT HTTP_OK");
            }
            // Only reached when no exception was thrown on the way.
            connection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Clears the gateway, the device id and the call log but keeps device_type. After this,
     * checkGateway returns false, so online reports stop until a new binding is stored. commit
     * writes synchronously.
     */
    public void unBind(){
        Log.d(TAG, "unBind");
        SharedPreferences userSettings =  getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("mobile_gateway", "");
        editor.putString("device_id", "");
        editor.putString("call_log", "");
        editor.commit();

        // listener is only set by IMSinit, so logout happens only if IMS was initialised in this
        // process.
        if(listener!=null){
            CMImsManager.getInstance().removeServerConnectListener(listener);
            CMImsManager.getInstance().doLogoutIms();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand Intent =" + intent);
        // The super call is still needed, because it queues the intent for onHandleIntent;
        // START_STICKY then replaces the restart mode the base class would return.
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    /**
     * Static, so unBind can tell whether IMS login was started, even from another instance.
     */
    public static VoIPServerConnectListener listener;
    public static VoIPInComingCallListener callListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // IMS login and the first online report happen only when a gateway is already stored.
        if(checkGateway()) {
            IMSinit();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doOnline();
                }
            }).start();
        }
        manager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
        manager.setWallpaperOffsetSteps(999f, 0f);
        // ACTION_TIME_TICK arrives once a minute, so a bound device re-reports every minute while
        // this receiver stays registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("CMCC_DEVICE_UNBIND");
        registerReceiver(mIntentReceiver, intentFilter);
    }

    BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "control intent " + intent.getAction());
            if("CMCC_DEVICE_UNBIND".equals(intent.getAction())){
                unBind();
            }
            // A connected model does not stop the report: in that case, and when there is no model
            // or client yet, doOnline runs again and builds a new model.
            if(Intent.ACTION_TIME_TICK.equals(intent.getAction()) && checkGateway()){
                // reconnect an existing but dropped MQTT client instead of reporting online
                if(MainActivity.mModel!=null
                        && MqttModel.mqttAndroidClient!=null
                        && !MqttModel.mqttAndroidClient.isConnected()){
                    MainActivity.mModel.doClientConnection();
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doOnline();
                    }
                }).start();
            }

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sets the video engine's static options, then calls ImsActivity.getInfo, which must come
     * before mAppkey and mAppsecret are used. It then initialises the IMS manager, sets the
     * ciphered device id, registers both listeners and logs in.
     */
    private void IMSinit(){
        Log.d(TAG, "IMSinit");
        VoIPConstant.DEVICE_TYPE_TV = true;
        VideoConfig.VideoEncoderType = 0;
        VideoConfig.VideoDecoderType = 2;
        VideoConfig.VideoResolutionType1V1 = 1;
        VideoConfig.VideoResolutionTypeConference = 1;
        VideoConfig.HW264_ENCODE_SURFACE = false;
        VideoConfig.YUVFormat = 19;
        VideoConfig.UVFormat = 1;
        VideoConfig.setVideoConfig(true);

        ImsActivity.getInfo();

        CMImsManager.getInstance().init(getApplicationContext(), ImsActivity.mAppkey);

        try {
            // A failure here is only printed; the listeners are still registered and login is
            // still attempted.
            CMImsManager.getInstance().setDeviceId(ImsActivity.enCiper(ImsActivity.mAppsecret, mDeviceID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SDK logs are written under the "imsdemo" folder on external storage.
        MyLogger.initLogger(true, Environment.getExternalStorageDirectory().getPath() + "/imsdemo");

        // Every callback only logs; a failed login or a disconnect triggers no retry here.
        listener = new VoIPServerConnectListener() {

            @Override
            public void onLoginSucceed(int sipFlag) {
                MyLogger.getLogger("IMSinit").d("onLoginSucceed");
            }

            @Override
            public void onLoginFailed(int reason, int sipFlag) {
                MyLogger.getLogger("IMSinit").d("onLoginFailed failedReason : " + reason);
            }

            @Override
            public void onImsLogging(int result, int sipFlag) {
                Log.d(TAG, "onImsLogging");
                MyLogger.getLogger("IMSinit").i("onImsLogging");
            }

            @Override
            public void onDisConnected(int reason) {
                MyLogger.getLogger("IMSinit").i("onDisConnected : " + reason);
            }

            @Override
            public void onConnectSucceed() {
                MyLogger.getLogger("init").i("onConnectSucceed");
            }
        };
        CMImsManager.getInstance().addServerConnectListener(listener);

        callListener = new VoIPInComingCallListener() {
            @Override
            public void onInComingCall(String caller, int callType, int sessionId) {
                MyLogger.getLogger("onInComingCall").i("onInComingCall " + caller);

                // Both branches make the same call, so every call type opens CallHDActivity as an
                // incoming call with its caller and session id.
                if(callType == 1) {

                    CallHDActivity.startActivity(getApplicationContext(), caller, "", true, callType, sessionId);
                } else {

                    CallHDActivity.startActivity(getApplicationContext(), caller, "", true, callType, sessionId);
                }
            }
        };
        CMImsManager.getInstance().setInComingCallListener(callListener);
        MyLogger.getLogger("IMSinit").i("Login : ");
        Log.d(TAG, "loginIms");
        // Login comes last, after both listeners are registered, so connection and call events
        // reach them.
        CMImsManager.getInstance().loginIms();
        Log.d(TAG, "IMSinit end");
    }
}
