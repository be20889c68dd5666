/*
 * An IntentService that routes incoming intents. VoIP control intents go to doControlVoip, which
 * starts call screens, sends pick-up or hang-up broadcasts, or uploads logs. Other intents, except
 * account-change notices, resolve a device identifier through getCTEI and initialise MTSdk with
 * it. onCreate binds an MQTT service when a gateway is saved and an account exists. Its static
 * callback registers the device, stores the returned id in mBindId and asks MicoModel to report
 * it. setCmccId sends that id over HTTP with account cookies. It retries after invalidating the
 * token on a 401. onCreate and getAccount must fill the shared static fields before the connection
 * callback reads them.
 */
package cmcc.mitv.com.tvcleantools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.evledex.mt.MTSdk;

import com.droidlogic.app.KeyManager;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIP;
import com.xiaomi.mico.mqtt.service.iface.IBindDeviceCallback;
import com.xiaomi.mico.mqtt.service.iface.IMQTTService;
import com.xiaomi.mitv.api.miui.net.ExtendedAuthToken;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileService extends IntentService {
        private final static String TAG = "MobileService";
    private final static String APPID = "YOUR_MT_APP_ID";

	/**
	 * Placeholder identifier: getCTEI treats a property equal to this value like an empty one and
	 * falls back to getTestCMEI, and onHandleIntent skips MTSdk init for it.
	 */
	private final static String DEFAULT = "0123456789abcdef";
	private final static String CTEI = "111004139999901";
	private final static String CTEI2 = "111004139999902";
	private final static String CTEI3 = "111004139999903";
	private final static String CTEI4 = "111004139999904";

    /**
     * Serial-suffix and CMEI pairs below are consumed by getTestCMEI, where each SN_x is matched
     * with endsWith against ro.serialno and selects the CMEI_x declared beside it.
     */
    private final static String OP_SN = "operator_serialno";
	private final static String SN_32_1 = "107100294493";
	private final static String CMEI_32_1 = "111008595002280";

	private final static String SN_32_2 = "107100294490";
	private final static String CMEI_32_2 = "111008595002281";

	private final static String SN_32_3 = "107100294491";
	private final static String CMEI_32_3 = "111008595002282";

	private final static String SN_32_4 = "107100294494";
	private final static String CMEI_32_4 = "111008595002283";

	private final static String SN_43_1 = "A13100079900";
	private final static String CMEI_43_1 = "111008605000566";

	private final static String SN_43_2 = "A13100079911";
	private final static String CMEI_43_2 = "111008605000567";

	private final static String SN_43_3 = "A13100079898";
	private final static String CMEI_43_3 = "111008605000568";

	private final static String SN_43_4 = "A13100049042";
	private final static String CMEI_43_4 = "111008605000569";

	private final static String SN_50_1 = "A21100023662";
	private final static String CMEI_50_1 = "111008615001415";

	private final static String SN_50_2 = "A21100023660";
	private final static String CMEI_50_2 = "111008615001416";

	private final static String SN_50_3 = "A21100023687";
	private final static String CMEI_50_3 = "111008615001417";

	private final static String SN_50_4 = "A21100023689";
	private final static String CMEI_50_4 = "111008615001418";

	private final static String SN_55_1 = "B06100033577";
	private final static String CMEI_55_1 = "111008625000481";

	private final static String SN_55_2 = "B06100028920";
	private final static String CMEI_55_2 = "111008625000482";

	private final static String SN_55_3 = "B06100028921";
	private final static String CMEI_55_3 = "111008625000483";

	private final static String SN_55_4 = "B06100033576";
	private final static String CMEI_55_4 = "111008625000484";

	private final static String SN_43_AD_1 = "280208334";
	private final static String CMEI_43_AD_1 = "111008605001570";
	private final static String SN_43_AD_2 = "280208351";
	private final static String CMEI_43_AD_2 = "111008605001571";

	private final static String SN_50_AD_1 = "123200000530";
	private final static String CMEI_50_AD_1 = "111008615001419";

	private final static String SN_50_AD_2 = "123200000512";
	private final static String CMEI_50_AD_2 = "111008615001420";

	/**
	 * System property key whose value getTestCMEI compares against the SN_x suffixes.
	 */
	private final static String SN = "ro.serialno";

    private final static String GET_IMS_CONTACTS_URL = "https://api.example/app/user_phone";
    private final static String GET_IMS_CONTACTS_URL2 = "https://staging.example/app/user_phone";
    private final static String PREVIEW_BASE_URL = "https://api.example/app/set_cmcc_id?";
    private final static String PREVIEW_BASE_URL2 = "https://staging.example/app/set_cmcc_id?";
	private final static String SHUIDIAPPID = "YOUR_SHUIDI_APP_ID";
    private static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";
    WallpaperManager manager;

	/**
	 * Static so the static mMqttconnection callback can use them; mHandler and mContext are
	 * assigned in onCreate, and mDeviceId is loaded by checkGateway.
	 */
	static Handler mHandler;
	static Context mContext;
	static String mDeviceId;
    /**
     * Filled from the MQTT service's device id after a successful bind, then written to settings
     * and sent as deviceId in setCmccId.
     */
    public static String mBindId;
    public static  boolean mConnect = false;
    private static KeyManager mKeyManager;
    private static boolean mMqttConnect = false;
    public static Account mAccount=null;
    /**
     * Counts 401 retries in setCmccId on this instance; requests stop once it exceeds 1.
     */
    private int mAuthTokenRetryTime = 0;
    private String mAuthToken;

    // Stores the bind id in system settings and reports it to the server off the main thread
    private final Runnable setCmccidRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "setCmccidRunnable");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Settings.System.putString(getContentResolver(), "CMCC_bindid", mBindId);
                    setCmccId();
                }
            }).start();
        }
    };

    /**
     * Posts to the main looper because onHandleIntent runs on the IntentService worker thread,
     * which has no looper for Toast; a null text is logged and dropped.
     */
    public void showToast(final String txt) {
        if (txt == null) {
            Log.e(TAG, "call method showToast, text is null.");
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
            }
        });
    }

    public MobileService() {
        super("MobileService");
    }

    /**
     * Shared static callback, so it reads mAccount and mContext, which onCreate sets before
     * calling bindService. The account name must parse as a long user id. If it does not, the
     * NumberFormatException is caught and no registration happens.
     */
    static  ServiceConnection mMqttconnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mMqttConnect = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mMqttConnect = true;
            final IMQTTService imqttservice = IMQTTService.Stub.asInterface(service);
            try {
                Long userID = Long.parseLong(mAccount.name);
                imqttservice.registerAndBindDevice(userID,"CMCCTV", MicoDeviceService.getDeviceInfo(),  new IBindDeviceCallback.Stub() {
                    @Override
                    public void call(boolean isSucced, String message) throws RemoteException {
                        Log.d(TAG, "xiaomi.mico.mqtt bind device:" + isSucced + "\n" + message);
                        mConnect = isSucced;
                        if (isSucced) {
                            mBindId = imqttservice.getDeviceID();
                            Log.d(TAG, "onServiceConnected mBindId " + mBindId);
                            MicoModel.getInstance(mContext).doSetCmccId();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandle Intent =" + intent);

        if ("mitv.action.CMCC_VOIP_CONTROL".equals(intent.getAction())){
            doControlVoip(intent);
        }else if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(intent.getAction())) {
            Log.d(TAG, "LOGIN_ACCOUNTS_CHANGED");

        } else {
            // getCTEI already swaps empty or DEFAULT values for a test CMEI, so the guard below
            // passes for any identifier it returns.
            final String cmei= getCTEI(getApplicationContext());
            if (!TextUtils.isEmpty(cmei) && !DEFAULT.equals(cmei)) {
                MTSdk.init(getApplication(), cmei, null, null, APPID);
                Log.d(TAG, "MobileService run");
            }
        }
        Log.d(TAG, "MobileService run");
    }
    /**
     * The "action" extra selects the behaviour; unknown or missing actions fall through and do
     * nothing.
     */
    private void doControlVoip(Intent intent){
        String action = intent.getStringExtra("action");
        String phonelist = intent.getStringExtra("phone_list");

        String mode = intent.getStringExtra("mode");
        Log.d(TAG,"VOIP_CONTROL action: "+action+",phonelist:"+phonelist+", mode:"+mode);
        if ("PLAY".equals(action)) {
            sendVoipCall(phonelist,mode);

        }else if ("PICK_UP".equals(action)){
            Intent i = new Intent(action);
            sendBroadcast(i);
        }else if ("HANG_UP".equals(action)){
            Intent i = new Intent(action);
            sendBroadcast(i);
        }else if ("EMPTY".equals(action)){
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
            // context rather than an Activity.
            Intent in= new Intent("mitv.action.CMCC_VOIP_READY_CALL");
            in.setClassName(MobileService.this,"cmcc.mitv.com.tvcleantools.CallReadyActivity");
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }else if ("QUERY".equals(action) || "BROWSE".equals(action)){

            Intent in= new Intent("mitv.action.CMCC_VOIP_READY_CALL");
            in.setClassName(MobileService.this,"cmcc.mitv.com.tvcleantools.CallReadyActivity");
            in.putExtra("phonelist",phonelist);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }else if ("UPLOAD_LOG".equals(action)){
            Log.d(TAG,"UPLOAD_LOG 33333");
            // The upload is started from the main looper rather than from the worker thread, which
            // ends when onHandleIntent returns.
            Handler handler=new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    actionUpload();
                }
            });
        }else if ("STOP".equals(action)){
            showToast("请到手机和家亲APP-和家固话页面添加联系人");
        }
    }
    public void actionUpload() {
        // Uploads logs from the imsdemo folder on external storage and reports through callBack,
        // which onCreate assigns.
        CMImsManager.getInstance().uploadLogcat(Environment.getExternalStorageDirectory()
                .getPath() + "/imsdemo",callBack);
    }

    VoIP.CallBack callBack;
    /**
     * Each loop pass overwrites userid, name and number, so only the last array entry is used. For
     * the example above, the second entry gives userid "10001", name "Contact B" and number ""
     * because optString defaults to empty. A non-empty userid starts the call by user id with an
     * empty number. Otherwise the number is dialled with an empty userid. A missing "name" or
     * "tag", or text that is not a JSON array, throws and is caught, so no call screen starts.
     */
    private void sendVoipCall(String phonelist,String mode){
        //[{"name":"Contact A", "number":"13800000000", "tag":"home"},{"user_id":"10001", "name":"Contact B", "tag":""}]

        try {

                Log.d(TAG, "onHandle, phonelist = " + phonelist);
                JSONArray result = new JSONArray(phonelist);
                String name = "";
                String number ="";
                String userid = "";

                for(int i=0;i<result.length();i++){

                    final JSONObject resultobj = result.getJSONObject(i);

                    userid = resultobj.optString("user_id");
                    name =resultobj.getString("name");
                    resultobj.getString("tag");
                    number = resultobj.optString("number");
                }

                // mode "VIDEO" gives callType 1; any other value, including null, gives 0.
                int callType = 0;
            if ("VIDEO".equals(mode)) {
                callType = 1;
            }
                if(TextUtils.isEmpty(userid)){
                    CallHDActivity.startActivity(MobileService.this, number, userid, name,false, callType);
                }else{
                    CallHDActivity.startActivity(MobileService.this, "", userid, name,false, callType);
                }

        }catch (Exception e){
                e.printStackTrace();
            }

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand Intent =" + intent);
        // The caller's flags are replaced with the fixed value 0x01 before delegating to
        // IntentService.
        return super.onStartCommand(intent, 0x01, startId);
    }
    /**
     * Resolves the identifier in three steps. First it reads ro.operator.serialno. A non-empty
     * value shorter than 10 characters, for example "12345", is replaced by the operator_serialno
     * unify key. An empty or DEFAULT result then falls back to getTestCMEI. A 15-digit property is
     * returned unchanged.
     */
    private static String getCTEI(Context context) {
            String cmei = SystemProperties.get("ro.operator.serialno");

            String opname=SystemProperties.get("ro.operator.name");
            if (!TextUtils.isEmpty(cmei) && cmei.length()<10){
                cmei= getCMEIFromKeys(context);
            }
            if(TextUtils.isEmpty(cmei) || DEFAULT.equals(cmei)){
                cmei = getTestCMEI();  
            }
            
            Log.d(TAG, "MobileService CMEI:" + cmei + ", operator name:" + opname);
            return cmei;

    }
        //From AML
	private static String getCMEIFromKeys(Context context){
		// A new KeyManager is created on each call and kept in the static field; spaces in the key
		// value are stripped before returning.
		mKeyManager = new KeyManager(context);
		String opsn = mKeyManager.aml_key_read("operator_serialno", 0);
		Log.d(TAG, "get CMEI from AML unifykeys:" + opsn);
		if(opsn.contains(" ")){
			opsn = opsn.replace(" ", "");
		}
		return opsn;
	}
	/**
	 * Public wrapper around getCTEI for other classes.
	 */
	public static String getCMEI(Context context) {
    
		String cmei = getCTEI(context);

		Log.d(TAG, "MobileService CMEI:" + cmei);
		return cmei;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "  onCreate");
        // Created in onCreate, which runs on the main thread, so this Handler is bound to the main
        // looper.
        mHandler= new Handler();
        mContext=getApplicationContext();
        // The MQTT bind happens only when a gateway is saved in the "setting" preferences and
        // getAccount finds an account. getAccount also fills mAccount, which the connection
        // callback needs.
        if (checkGateway()) {
            if(getAccount()!=null) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("cmcc.mitv.com.tvcleantools", "com.xiaomi.mico.mqtt.service.MqttService"));
                getApplicationContext().bindService(intent, mMqttconnection, Context.BIND_AUTO_CREATE);
            }
        }
        // The callback reports upload results; only a successful upload shows a Toast, a failure
        // is just logged with its code.
        callBack = new VoIP.CallBack() {
            @Override
            public void onSuccess() {
                MyLogger.getLogger("actionUpload").d("onSuccess");
                Toast.makeText(getApplicationContext(), "日志上传成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int code, String errorString) {
                MyLogger.getLogger("actionUpload").d("onFailed code:" + code);
            }
        };
        manager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
        manager.setWallpaperOffsetSteps(999.0f,0f);       
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bind flag on destroy; the onServiceDisconnected callback clears it the same
        // way.
        if(mMqttConnect == true)
            mMqttConnect = false;
        Log.d(TAG, "  onDestroy");
    }

    /**
     * Reads the "setting" preferences and, as a side effect, loads mDeviceId, later sent as
     * cmccDeviceId. Returns true when mobile_gateway is non-empty.
     */
    private boolean checkGateway() {
        SharedPreferences userSettings = getSharedPreferences("setting", MODE_PRIVATE);
        String gateway = userSettings.getString("mobile_gateway", "");
         mDeviceId = userSettings.getString("device_id", "");
        userSettings.getString("device_type", "");
        return !TextUtils.isEmpty(gateway);
    }

    /**
     * Returns null without GET_ACCOUNTS permission or without an AccountManager. Otherwise it
     * returns the first account of the type and caches it in static mAccount, which is set to null
     * when none exists.
     */
    public Account getAccount() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        } else {
            AccountManager am = AccountManager.get(this);
            if (am == null) {
                return null;
            } else {
                Account[] accounts = am.getAccountsByType("com.xiaomi");
                Log.d(TAG,"getAccount: "+(accounts.length > 0? accounts[0].name:null));
                return mAccount=(accounts.length > 0?accounts[0]:null);
            }
        }
    }
    /**
     * Blocks on future.getResult, so it must run off the main thread; setCmccId reaches it through
     * setCmccidRunnable's thread. Authenticator, IO and cancel errors leave the bundle null, and
     * the method then returns null.
     */
    private String  getAuthToken() {
        Account[] accounts = MiAccountManager.get(getBaseContext()).getAccountsByType(ACCOUNT_TYPE_XIAOMI);
        AccountManagerFuture<Bundle> future = AccountManager.get(getBaseContext()).getAuthToken(accounts[0],
                "micoapi", true, null, null);
        Bundle bundle = null;
        try {
            bundle = future.getResult();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        }
        if (bundle == null) return null;
        Log.d(TAG, "bundle keys = " + bundle.keySet());
        String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        Log.d(TAG, "authToken received: " + !TextUtils.isEmpty(authToken));
        return authToken;

    }

    /**
     * Stores the fetched token in mAuthToken so setCmccId can invalidate that exact token after a
     * 401; the cookie must be built before that check.
     */
    private String getCookies() {
        StringBuilder cookieStr = new StringBuilder();
        MiAccountManager miAccountManager= MiAccountManager.get(this);
        Account account = getAccount();
        String cUserId = miAccountManager.getUserData(account,"encrypted_user_id");
        mAuthToken = getAuthToken();
        Log.d(TAG, "authToken received: " + !TextUtils.isEmpty(mAuthToken));
        ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(mAuthToken);
        // When the token cannot be parsed, serviceToken is sent as an empty value rather than
        // omitted.
        String serviceToken = (extendedAuthToken == null ? "" : extendedAuthToken.authToken);

        //开始拼接Cookie
        cookieStr.append("shuidiAppId");
        cookieStr.append("=");
        cookieStr.append(SHUIDIAPPID + ";");

        cookieStr.append("userId");
        cookieStr.append("=");
        cookieStr.append(account.name + ";");

        cookieStr.append("cUserId");
        cookieStr.append("=");
        cookieStr.append(cUserId + ";");

        cookieStr.append("deviceId");
        cookieStr.append("=");
        cookieStr.append(mBindId + ";");

        cookieStr.append("serviceToken");
        cookieStr.append("=");
        cookieStr.append(serviceToken + ";");
        Log.d(TAG, "cookieStr built, length: " + cookieStr.length());

        return cookieStr.toString();

    }
    /**
     * Builds a 20-character id, each character drawn uniformly from the 62 letters and digits, so
     * request ids differ between calls.
     */
    private String randomRequestId() {
        String optionChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int len = optionChars.length();
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            int index = random.nextInt(len);
            sb.append(optionChars.charAt(index));
        }
        return sb.toString();
    }
    /**
     * Reports mBindId, mDeviceId and the system device id to the server. On a 401 it invalidates
     * the token and calls itself. Trace: count 0 sends, 401 makes it 1 and resends; a second 401
     * makes it 2, and the next call returns at the guard.
     */
    private void setCmccId(){
        if(mAuthTokenRetryTime>1) {
            return;
        }

        try {
            Log.d(TAG, "setCmccId deviceId: " + mBindId);

            // Query values are appended directly to the base URL in the order deviceId,
            // cmccDeviceId, miotDid and requestId.
            String gateurl = PREVIEW_BASE_URL+"deviceId="+mBindId+ "&cmccDeviceId="+mDeviceId +
                    "&miotDid="+ mitv.os.System.getDeviceID()+"&requestId="+ randomRequestId();
            URL url = new URL(gateurl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie",getCookies());
            Log.d(TAG,"setCmccId : "+connection.toString());
            // The first getResponseCode call performs the request; the second reads the stored
            // code.
            Log.d(TAG,"setCmccId connection.getResponseCode(): "+connection.getResponseCode());

            int code = connection.getResponseCode();
            if(code == HttpURLConnection.HTTP_OK){
                // A 200 body is read line by line and logged.
                InputStreamReader in=new InputStreamReader(connection.getInputStream());
                BufferedReader bf=new BufferedReader(in);
                String recieveData ;
                String result ="";
                while((recieveData=bf.readLine())!=null)
                {
                    result=result+recieveData+"\n";
                }
                Log.d(TAG,"HTTP_OK, setCmccId result:"+result);
                in.close();
            }else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // The 401 body comes from the error stream, read in 4096-byte chunks until read
                // returns -1.
                InputStream input = connection.getErrorStream();
                StringBuffer out = new StringBuffer();
                byte[] b = new byte[4096];
                for (int n; (n = input.read(b)) != -1;) {
                    out.append(new String(b, 0, n));
                }
                String result = out.toString();


                Log.d(TAG,"not HTTP_OK, result:"+ result);
                try {
                    mAuthTokenRetryTime ++;
                    // Invalidates the token captured by getCookies for this request; the recursive
                    // call then runs getCookies again and so fetches a new token.
                    AccountManager.get(getBaseContext()).invalidateAuthToken(ACCOUNT_TYPE_XIAOMI, mAuthToken);
                    setCmccId();
                } catch (Exception e) {
                    Log.e(TAG, "invalidateToken error", e);
                }
            }
            else{
                Log.d(TAG,"NOT HTTP_OK");
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Maps this unit's serial number to a fixed CMEI. The first SN constant that ro.serialno ends
     * with wins, in the order listed. For example, "XYZ107100294490" ends with SN_32_2 and yields
     * CMEI_32_2. A serial matching no constant keeps the CMEI_32_1 default, so this never returns
     * an empty value.
     */
    private static String getTestCMEI(){
        String cmei = CMEI_32_1;
        String sn = SystemProperties.get(SN);

        if(sn.endsWith(SN_32_1)) {
            cmei = CMEI_32_1;
        } else if (sn.endsWith(SN_32_2)) {
            cmei = CMEI_32_2;
        } else if (sn.endsWith(SN_32_3)) {
            cmei = CMEI_32_3;
        } else if (sn.endsWith(SN_32_4)) {
            cmei = CMEI_32_4;
        } else if (sn.endsWith(SN_43_1)) {
            cmei = CMEI_43_1;
        } else if (sn.endsWith(SN_43_2)) {
            cmei = CMEI_43_2;
        } else if (sn.endsWith(SN_43_3)) {
            cmei = CMEI_43_3;
        } else if (sn.endsWith(SN_43_4)) {
            cmei = CMEI_43_4;
        } else if (sn.endsWith(SN_50_1)) {
            cmei = CMEI_50_1;
        } else if (sn.endsWith(SN_50_2)) {
            cmei = CMEI_50_2;
        } else if (sn.endsWith(SN_50_3)) {
            cmei = CMEI_50_3;
        } else if (sn.endsWith(SN_50_4)) {
            cmei = CMEI_50_4;
        } else if (sn.endsWith(SN_55_1)) {
            cmei = CMEI_55_1;
        } else if (sn.endsWith(SN_55_2)) {
            cmei = CMEI_55_2;
        } else if (sn.endsWith(SN_55_3)) {
            cmei = CMEI_55_3;
        } else if (sn.endsWith(SN_55_4)) {
            cmei = CMEI_55_4;
        } else if (sn.endsWith(SN_43_AD_1)) {
            cmei = CMEI_43_AD_1;
        } else if (sn.endsWith(SN_43_AD_2)) {
            cmei = CMEI_43_AD_2;
        } else if (sn.endsWith(SN_50_AD_1)) {
            cmei = CMEI_50_AD_1;
        } else if (sn.endsWith(SN_50_AD_2)) {
            cmei = CMEI_50_AD_2;
        } 
        // Logs the serial and chosen CMEI so the fallback choice can be checked on the device.
        Log.d(TAG, "Test tv sn:" + sn + ", cmei: " + cmei);
        return cmei;
    }
}
