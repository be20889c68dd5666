/*
 * Runs a TV fixed-line calling screen: a left column of three buttons whose focus decides which
 * right pane (dial pad, call log or contacts) is shown, with contacts and call logs read from
 * static lists in MicoModel. Broadcasts registered in onResume rebuild the list adapters, and
 * focusing the log or contacts button schedules a throttled contact sync. Dial-pad handlers build
 * a number in a shared buffer and start CallHDActivity. A per-panel-size key pair picked by
 * getInfo feeds init, which configures the VoIP SDK and installs shared connection and
 * incoming-call listeners kept in CleanService.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.mitv.com.tvcleantools.calllog.CalllogListAdapter;
import cmcc.mitv.com.tvcleantools.calllog.VoipContact;
import cmcc.mitv.com.tvcleantools.calllog.VoipListAdapter;

import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.constants.VoIPConstant;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.sysalia.videoengine.VideoConfig;

/**
 * Activity whose views are looked up in focusView and whose state is held in instance fields,
 * apart from the static key pair and the listeners stored on CleanService.
 */
public class ImsActivity extends Activity {

    private static final String TAG = "ImsActivity";

    /**
     * Four key/secret pairs, one per panel size; getInfo copies one pair into mAppkey and
     * mAppsecret.
     */
    private final static String Appkey_32 = "YOUR_APPKEY_32";
    private final static String Appsecret_32 = "YOUR_APPSECRET_32";

    private final static String Appkey_43 = "YOUR_APPKEY_43";
    private final static String Appsecret_43 = "YOUR_APPSECRET_43";

    private final static String Appkey_50 = "YOUR_APPKEY_50";
    private final static String Appsecret_50 = "YOUR_APPSECRET_50";

    private final static String Appkey_55 = "YOUR_APPKEY_55";
    private final static String Appsecret_55 = "YOUR_APPSECRET_55";

    /**
     * Shows a short toast on the UI thread, so SDK callbacks on other threads can call it; a null
     * or empty text shows nothing.
     */
    void postText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(ImsActivity.this, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Static so getInfo, itself static, can set them; init passes the key to the SDK and uses the
     * secret to encrypt the device id.
     */
    public static String mAppkey = "";
    public static String mAppsecret = "";
    /**
     * Dial buffer edited by appendDigit and actionBackspace; mOldNumber holds the last dialed
     * number for recall.
     */
    StringBuilder mNumber = new StringBuilder();
    String mOldNumber = "";

    /**
     * Unregisters the receiver that onResume registers; the two calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause:");

        super.onPause();
        unregisterReceiver(mIntentReceiver);
    }

    /**
     * Handles the three actions filtered in onResume: an unbind closes the screen, and a contact
     * or call-log change builds a fresh adapter over the current static list and refreshes the
     * empty-state view.
     */
    BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "control intent " + intent.getAction());
            if ("CMCC_DEVICE_UNBIND".equals(intent.getAction())) {
                finish();
            } else if ("VOIPCONTACT_CHANGE".equals(intent.getAction())) {
                adapter = new VoipListAdapter(ImsActivity.this, R.layout.list_item, MicoModel.sortedContacts);
                adapter.notifyDataSetChanged();
                Log.d(TAG, "sordContacts size " + MicoModel.sortedContacts.size());
                mRight_contacts_listview.setAdapter(adapter);
                mRight_contacts_listview.setFocusable(true);

                updateContactView();
            } else if ("CALLLOG_CHANGE".equals(intent.getAction())) {
                calllogAdapter = new CalllogListAdapter(ImsActivity.this, R.layout.call_list_item, MicoModel.callLogList);
                calllogAdapter.notifyDataSetChanged();
                Log.d(TAG, "callLogList size " + MicoModel.callLogList.size());
                mRight_calllog_listview.setAdapter(calllogAdapter);
                mRight_calllog_listview.setFocusable(true);
                updateCalllogView();
            }
        }
    };

    /**
     * Time of the last reload attempt in milliseconds, used by reLoadrunnable to throttle syncs.
     */
    private long lastLoadTime = 0;

    /**
     * Throttles contact sync to one per 5 seconds. lastLoadTime is updated even when a run is
     * skipped, so with runs at 0, 3000 and 7000 ms only the first syncs: 3000−0 and 7000−3000 are
     * both under 5000. The sync itself runs on a new thread; when the service is not connected a
     * failure toast is shown.
     */
    private Runnable reLoadrunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "reLoadrunnable ");
            long time = System.currentTimeMillis();
            Log.d(TAG, "lastLoadTime: " + lastLoadTime);
            Log.d(TAG, "now: " + time);
            if (time - lastLoadTime < 5000) {
                Log.d(TAG, "lase reload time < 5s, donot reload");
                lastLoadTime = time;
                return;
            }
            lastLoadTime = time;

            Log.d(TAG, "mConnect: " + MobileService.mConnect);
            if (MobileService.mConnect) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MicoModel.getInstance(getApplicationContext()).doSetCmccId();

                    }
                }).start();
            } else {
                Toast.makeText(getApplicationContext(), "同步联系人失败，请稍后再试。", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Posted by handleError 4 seconds after a login error so the spoken message can play before
     * the screen closes; finish is called from a new thread.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Runnable finish");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }).start();
        }
    };

    private View mLeft_part;
    private View mRight_calllog;
    private View mRight_dial;
    private View mRight_contacts;
    private ListView mRight_calllog_listview;
    private ListView mRight_contacts_listview;
    private Button mLeft_calllog;
    private Button mLeft_dial;
    private Button mLeft_contacts;
    private TextView mNumberTextview;

    /**
     * Times of the last two MENU presses, compared in onKeyDown to tell a single press from a
     * double press.
     */
    long mCurTime, mLastTime;
    /**
     * Message 1 is a single MENU press and opens the action dialog. Message 2 follows presses
     * under 500 ms apart: exactly two counted presses open MainActivity and close this screen, any
     * other count shows the version toast. Both paths reset clicktime.
     */
    private Handler mDoubleClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    Log.d(TAG, "click menu key");
                    requestSwitchDialog(0);
                    clicktime = 0;
                    break;
                case 2:
                    if (2 == clicktime) {
                        Intent intent = new Intent();
                        intent.setClassName(ImsActivity.this, "cmcc.mitv.com.tvcleantools.MainActivity");
                        startActivity(intent);
                        finish();
                    } else {
                        String versionInfo = "系统固件版本：" + MainActivity.getPropetyByName("ro.build.version.incremental") + "\n和家固话app版本： " + getAppVersionName(ImsActivity.this);
                        Toast.makeText(ImsActivity.this, versionInfo, Toast.LENGTH_LONG).show();
                    }
                    mCurTime = 0;
                    mLastTime = 0;
                    clicktime = 0;
                // Case 2 has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }
    };
    VoipListAdapter adapter;
    CalllogListAdapter calllogAdapter;
    /**
     * Number of MENU presses since the last handled message; reset by both message types.
     */
    int clicktime = 0;

    /**
     * Returns true only when a non-empty gateway is stored under "mobile_gateway" in the "setting"
     * preferences. As a side effect it loads mDeviceId, which init later encrypts.
     */
    private boolean checkGateway() {
        SharedPreferences userSettings = getSharedPreferences("setting", MODE_PRIVATE);
        String gateway = userSettings.getString("mobile_gateway", "");
        mDeviceId = userSettings.getString("device_id", "");
        Log.d(TAG, "mobile_gateway: " + gateway);
        String deviceType = userSettings.getString("device_type", "");

        return (TextUtils.isEmpty(gateway)) ? false : true;
    }

    /**
     * Registers for the three actions while visible, then rebuilds both adapters so lists changed
     * while paused are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CMCC_DEVICE_UNBIND");
        filter.addAction("VOIPCONTACT_CHANGE");
        filter.addAction("CALLLOG_CHANGE");
        registerReceiver(mIntentReceiver, filter);
        updateList();
    }


    /**
     * Shows the contacts list or its empty text from the size of MicoModel.sortedContacts. The
     * click listener indexes that same static list by position, so the list must match what the
     * adapter shows; a contact call passes an empty number with the contact id and name.
     */
    private void updateContactView() {
        if (!MicoModel.sortedContacts.isEmpty()) {
            findViewById(R.id.contacts_empty_text).setVisibility(View.GONE);
            mRight_contacts_listview.setVisibility(View.VISIBLE);
            mRight_contacts_listview.setClickable(true);
            Log.d(TAG, "mRight_contacts_listview setOnItemClickListener ************** ");
            mRight_contacts_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "click position:" + position + ", " + MicoModel.sortedContacts.get(position).toString());
                    VoipContact contact = MicoModel.sortedContacts.get(position);
                    CallHDActivity.startActivity(ImsActivity.this, "", contact.contactid, contact.name, false, 0);
                }
            });

            Log.d(TAG, "mLeft_contacts");
        } else {
            findViewById(R.id.contacts_empty_text).setVisibility(View.VISIBLE);
            mRight_contacts_listview.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for call logs, except a click passes the logged number as well as the contact
     * id and name.
     */
    private void updateCalllogView() {
        if (!MicoModel.callLogList.isEmpty()) {
            findViewById(R.id.call_log_empty_text).setVisibility(View.GONE);
            mRight_calllog_listview.setVisibility(View.VISIBLE);
            mRight_calllog_listview.setClickable(true);

            mRight_calllog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "click position:" + position + ", " + MicoModel.callLogList.get(position).toString());
                    VoipContact contact = MicoModel.callLogList.get(position);
                    CallHDActivity.startActivity(ImsActivity.this, contact.number, contact.contactid, contact.name, false, 0);
                }
            });

            Log.d(TAG, "mLeft_calllog");
        } else {
            findViewById(R.id.call_log_empty_text).setVisibility(View.VISIBLE);
            mRight_calllog_listview.setVisibility(View.GONE);
        }
    }

    /**
     * Needs focusView to have run first, since both list view fields are assigned there; builds
     * adapters over the shared static lists.
     */
    private void updateList() {
        calllogAdapter = new CalllogListAdapter(this, R.layout.call_list_item, MicoModel.callLogList);
        mRight_calllog_listview.setAdapter(calllogAdapter);
        Log.d(TAG, "callLogList size " + MicoModel.callLogList.size());
        Log.d(TAG, "sordContacts size " + MicoModel.sortedContacts.size());
        adapter = new VoipListAdapter(this, R.layout.list_item, MicoModel.sortedContacts);
        mRight_contacts_listview.setAdapter(adapter);
    }

    /**
     * Looks up the panes and installs a focus listener on each left button. Listeners reference
     * buttons assigned further down in this method, which works because they only run on focus
     * events after all three are set.
     */
    private void focusView() {
        mLeft_part = findViewById(R.id.left_part);

        mRight_dial = findViewById(R.id.right_part_dialer);
        mRight_calllog = findViewById(R.id.right_part_call_log);
        mRight_contacts = findViewById(R.id.right_part_contacts);
        mRight_calllog_listview = (ListView) findViewById(R.id.right_part_call_log_list);
        mRight_contacts_listview = (ListView) findViewById(R.id.right_part_contacts_list);

        mLeft_dial = (Button) findViewById(R.id.dialpad);
        mLeft_dial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mLeft_dial Focus: " + hasFocus);

                // Gaining focus shows only the dial pane and makes all button text white; losing
                // it greys the other two buttons' text.
                if (hasFocus) {
                    mLeft_dial.setBackground(getDrawable(R.drawable.left_button_hl));
                    mRight_dial.setVisibility(View.VISIBLE);
                    mRight_calllog.setVisibility(View.GONE);
                    mRight_contacts.setVisibility(View.GONE);

                    mLeft_dial.setTextColor(getResources().getColor(R.color.white));
                    mLeft_calllog.setTextColor(getResources().getColor(R.color.white));
                    mLeft_contacts.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mLeft_dial.setBackground(getDrawable(R.drawable.window_bg));
                    mLeft_calllog.setTextColor(getResources().getColor(R.color.gray));
                    mLeft_contacts.setTextColor(getResources().getColor(R.color.gray));
                }
                mLeft_part.invalidate();

                Log.d(TAG, "mLeft_dial Focus finish ");
            }
        });

        mLeft_calllog = (Button) findViewById(R.id.call_log);
        mLeft_calllog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mLeft_calllog Focus: " + hasFocus);

                if (hasFocus) {
                    mLeft_calllog.setBackground(getDrawable(R.drawable.left_button_hl));

                    mLeft_dial.setTextColor(getResources().getColor(R.color.white));
                    mLeft_calllog.setTextColor(getResources().getColor(R.color.white));
                    mLeft_contacts.setTextColor(getResources().getColor(R.color.white));

                    // Removing before posting means quick focus changes leave one pending reload,
                    // run 500 ms after the last change.
                    mHandler.removeCallbacks(reLoadrunnable);
                    mHandler.postDelayed(reLoadrunnable, 500);

                    mRight_dial.setVisibility(View.GONE);
                    mRight_calllog.setVisibility(View.VISIBLE);
                    mRight_contacts.setVisibility(View.GONE);

                    updateCalllogView();

                } else {
                    mLeft_calllog.setBackground(getDrawable(R.drawable.window_bg));


                    mLeft_dial.setTextColor(getResources().getColor(R.color.gray));
                    mLeft_contacts.setTextColor(getResources().getColor(R.color.gray));
                }
                mLeft_part.invalidate();

                Log.d(TAG, "mLeft_calllog Focus finish ");
            }
        });

        mLeft_contacts = (Button) findViewById(R.id.contacts);
        mLeft_contacts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mLeft_contacts Focus: " + hasFocus);

                // Gaining focus shows only the contacts pane, schedules the same debounced reload
                // and refreshes the contacts empty state.
                if (hasFocus) {
                    mLeft_contacts.setBackground(getDrawable(R.drawable.left_button_hl));


                    mLeft_dial.setTextColor(getResources().getColor(R.color.white));
                    mLeft_calllog.setTextColor(getResources().getColor(R.color.white));
                    mLeft_contacts.setTextColor(getResources().getColor(R.color.white));

                    mHandler.removeCallbacks(reLoadrunnable);
                    mHandler.postDelayed(reLoadrunnable, 500);

                    mRight_dial.setVisibility(View.GONE);
                    mRight_calllog.setVisibility(View.GONE);
                    mRight_contacts.setVisibility(View.VISIBLE);
                    updateContactView();
                } else {
                    mLeft_contacts.setBackground(getDrawable(R.drawable.window_bg));

                    mLeft_dial.setTextColor(getResources().getColor(R.color.gray));
                    mLeft_calllog.setTextColor(getResources().getColor(R.color.gray));
                }
                mLeft_part.invalidate();

                Log.d(TAG, "mLeft_contacts Focus finish ");
            }
        });
    }

    /**
     * Created in onCreate and used for the delayed reload and finish runnables.
     */
    Handler mHandler;

    /**
     * Loads the key pair before the layout; both outcomes of checkGateway start MainActivity and
     * close this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        getInfo();

        setContentView(R.layout.layout_ims);

        if (!checkGateway()) {
            Intent intent = new Intent();
            intent.setClassName(ImsActivity.this, "cmcc.mitv.com.tvcleantools.MainActivity");
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClassName(ImsActivity.this, "cmcc.mitv.com.tvcleantools.MainActivity");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Chooses the key pair from the panel size system property. "32", "43" and "50" select their
     * own pair; any other value, including an empty one, selects the 55 pair.
     */
    public static void getInfo() {
        String panelSizeStr = MainActivity.getPropetyByName("ro.boot.mi.panel_size");
        if ("32".equals(panelSizeStr)) {
            mAppkey = Appkey_32;
            mAppsecret = Appsecret_32;
        } else if ("43".equals(panelSizeStr)) {
            mAppkey = Appkey_43;
            mAppsecret = Appsecret_43;
        } else if ("50".equals(panelSizeStr)) {
            mAppkey = Appkey_50;
            mAppsecret = Appsecret_50;
        } else {
            mAppkey = Appkey_55;
            mAppsecret = Appsecret_55;
        }

        Log.d(TAG, "mAppkey: " + mAppkey);
    }


    /**
     * Sets SDK and video globals before calling init with the app key, then sets an encrypted
     * device id and starts file logging under /imsdemo on external storage.
     */
    private void init() {

        VoIPConstant.DEVICE_TYPE_TV = true;
        VideoConfig.VideoEncoderType = 0;
        VideoConfig.VideoDecoderType = 2;
        VideoConfig.VideoResolutionType1V1 = 1;
        VideoConfig.VideoResolutionTypeConference = 1;
        VideoConfig.HW264_ENCODE_SURFACE = false;
        VideoConfig.YUVFormat = 19;
        VideoConfig.UVFormat = 1;
        VideoConfig.setVideoConfig(true);

        //初始化
        CMImsManager.getInstance().init(getApplicationContext(), mAppkey);

        //设备的标识，用于唯一标识设备
        try {
            // The id is AES-encrypted with the app secret; a failure, for example a secret not 16,
            // 24 or 32 bytes long, is only printed and the device id is then not set.
            CMImsManager.getInstance().setDeviceId(enCiper(mAppsecret, mDeviceId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = Environment.getExternalStorageDirectory().getPath() + "/imsdemo";
        MyLogger.initLogger(true, path);
        // Listeners are kept in static CleanService fields and created only when null, so later
        // calls reuse the first instances while still registering them with the manager.
        if (CleanService.listener == null) {
            CleanService.listener = new VoIPServerConnectListener() {
                @Override
                public void onLoginSucceed(int sipFlag) {
                    MyLogger.getLogger("init").d("onLoginSucceed");
                }

                @Override
                public void onLoginFailed(int failedReason, int sipFlag) {
                    MyLogger.getLogger("init").d("onLoginFailed failedReason : " + failedReason);
                    handleError(failedReason);
                }

                @Override
                public void onImsLogging(int result, int sipFlag) {
                    Log.d(TAG, "onImsLogging");
                    MyLogger.getLogger("init").i("onImsLogging");
                }

                @Override
                public void onDisConnected(int reason) {
                    MyLogger.getLogger("init").i("onDisConnected : " + reason);
                }

                @Override
                public void onConnectSucceed() {
                    MyLogger.getLogger("init").i("onConnectSucceed");
                }
            };
        }
        CMImsManager.getInstance().addServerConnectListener(CleanService.listener);
        // Every incoming call opens CallHDActivity as incoming with the caller number, call type
        // and session id.
        if (CleanService.callListener == null) {
            CleanService.callListener = new VoIPInComingCallListener() {
                @Override
                public void onInComingCall(String number, int callType, int sessionId) {
                    MyLogger.getLogger("onInComingCall").i("onInComingCall " + number);
                    if (callType == 1) {
                        CallHDActivity.startActivity(ImsActivity.this, number, "", true, callType, sessionId);
                    } else {
                        CallHDActivity.startActivity(ImsActivity.this, number, "", true, callType, sessionId);
                    }
                }
            };
        }
        CMImsManager.getInstance().setInComingCallListener(CleanService.callListener);
    }


    /**
     * Clears the gateway, device id and call log in the "setting" preferences; commit writes at
     * once, so a later checkGateway sees the empty gateway and returns false.
     */
    public void unBind() {
        Log.d(TAG, "unBind");
        SharedPreferences userSettings = getSharedPreferences("setting", MODE_PRIVATE);

        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("mobile_gateway", "");
        editor.putString("device_id", "");
        editor.putString("call_log", "");
        editor.commit();
    }


    private String mDeviceId;

    /**
     * Maps SDK login error codes to a message. Code 100003 also clears the binding and opens
     * MainActivity. An unknown code leaves the message empty: no toast appears, but an empty speak
     * request is still sent and the screen still closes after 4 seconds.
     */
    private void handleError(int errorCode) {
        Log.d(TAG, "onHandleLoginError " + errorCode);
        String ttsVoice = "";
        switch (errorCode) {
            case 100003:
                ttsVoice = "设备未绑定，请前往和家亲APP进行绑定，绑定后再进行呼叫。";
                unBind();

                Intent intent = new Intent();
                intent.setClassName(ImsActivity.this, "cmcc.mitv.com.tvcleantools.MainActivity");
                startActivity(intent);
                break;
            case 100004:
                ttsVoice = "您还未启用和家固话服务，请在和家亲APP上启用后再进行呼叫。";
                break;
            case 100005:
                ttsVoice = "您还未开通和家固话业务，请前往营业厅或在和家亲APP开通业务。";
                break;
            case 110000:
                ttsVoice = "本地未初始化";
                break;
            case 110005:
                ttsVoice = "和家固话未登录";
                break;
            case 200005:
                ttsVoice = "不在服务区,请在开通地使用";
                break;
            case 900001:
                ttsVoice = "服务异常,请稍后再试";
                break;

        }

        postText(ttsVoice);

        Log.d(TAG, "ttsVoice: " + ttsVoice);

        // Asks the system voice service package to speak the message through an explicit service
        // intent.
        Intent intent = new Intent("com.xiaomi.mitv.voice.STARTSPEAKING");
        intent.putExtra("toSpeak", ttsVoice);
        intent.setPackage("com.xiaomi.voicecontrol");
        startService(intent);

        // Removing first keeps only one pending finish when several errors arrive close together.
        mHandler.removeCallbacks(finishRunnable);
        mHandler.postDelayed(finishRunnable, 4000);
    }


    /**
     * Encrypts content with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of key
     * directly as the key, and returns the ciphertext as Base64 without line breaks. The key must
     * be 16, 24 or 32 bytes or init throws.
     */
    public static String enCiper(String key, String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//AES算法
        byte[] raw = key.getBytes("utf-8");// 转为字节数组
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");//AES算法包装密钥
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);//进行编码初始化
        byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
        return Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
    }

    public void actionLogin(View view) {
        MyLogger.getLogger("init").i("Login : ");
        CMImsManager.getInstance().loginIms();
    }

    /**
     * Removes the shared connection listener before logging out, so no login callbacks reach
     * handleError during logout.
     */
    public static void actionLogout(View view) {
        CMImsManager.getInstance().removeServerConnectListener(CleanService.listener);
        CMImsManager.getInstance().doLogoutIms();
    }

    /**
     * With digits entered, starts an outgoing audio call (type 0), saves the number in mOldNumber
     * and clears the buffer. With an empty buffer it refills the buffer from the last number, so
     * pressing again redials it.
     */
    public void actionHDAudio(View view) {
        if (mNumber.length() > 0) {
            Log.d(TAG, "number: " + mNumber.toString());
            CallHDActivity.startActivity(ImsActivity.this, mNumber.toString(), "", false, 0, 0);
            mOldNumber = mNumber.toString();
            mNumber.delete(0, mNumber.length());
            mNumberTextview.setText(mNumber.toString());
        } else if (!TextUtils.isEmpty(mOldNumber)) {
            mNumber = mNumber.append(mOldNumber);
            mNumberTextview.setText(mNumber.toString());
        }
    }

    /**
     * Same as actionHDAudio but starts a video call (type 1).
     */
    public void actionHDVideo(View view) {
        if (mNumber.length() > 0) {
            Log.d(TAG, "number: " + mNumber.toString());
            CallHDActivity.startActivity(ImsActivity.this, mNumber.toString(), "", false, 1, 0);
            mOldNumber = mNumber.toString();
            mNumber.delete(0, mNumber.length());
            mNumberTextview.setText(mNumber.toString());
        } else if (!TextUtils.isEmpty(mOldNumber)) {
            mNumber = mNumber.append(mOldNumber);
            mNumberTextview.setText(mNumber.toString());
        }
    }

    public void actionNumber1(View view) {
        appendDigit("1");
    }

    public void actionNumber2(View view) {
        appendDigit("2");
    }

    public void actionNumber3(View view) {
        appendDigit("3");
    }

    public void actionNumber4(View view) {
        appendDigit("4");
    }

    public void actionNumber5(View view) {
        appendDigit("5");
    }

    public void actionNumber6(View view) {
        appendDigit("6");
    }

    public void actionNumber7(View view) {
        appendDigit("7");
    }

    public void actionNumber8(View view) {
        appendDigit("8");
    }

    public void actionNumber9(View view) {
        appendDigit("9");
    }

    public void actionNumberzero(View view) {
        appendDigit("0");
    }

    public void actionNumbersharp(View view) {
        appendDigit("#");
    }

    public void actionNumberstar(View view) {
        appendDigit("*");
    }

    /**
     * Shared by the twelve key handlers; the display always shows the whole buffer after each
     * change.
     */
    private void appendDigit(String digit) {
        mNumber.append(digit);
        mNumberTextview.setText(mNumber.toString());

    }

    /**
     * Removes the last character; an empty buffer is left unchanged.
     */
    public void actionBackspace(View view) {
        if (mNumber.length() > 0) {
            mNumber.deleteCharAt(mNumber.length() - 1);
            mNumberTextview.setText(mNumber.toString());
        }
    }

    /**
     * Uploads the log folder that init configured for MyLogger; success shows a toast, failure is
     * only logged.
     */
    public void actionUpload(View view) {

        VoIP.CallBack cb = new VoIP.CallBack() {
            @Override
            public void onSuccess() {
                MyLogger.getLogger("actionUpload").d("onSuccess");
                postText("日志上传成功");
            }

            @Override
            public void onFailed(int code, String errorString) {
                MyLogger.getLogger("actionUpload").d("onFailed code:" + code);
            }
        };
        String path = Environment.getExternalStorageDirectory().getPath() + "/imsdemo";
        CMImsManager.getInstance().uploadLogcat(path, cb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.ims_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The login item calls actionLogin with a null view, which it does not read; the sync item
     * only logs. Always returns true to mark the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.login:
                Log.d(TAG, "do Login");
                actionLogin(null);
                break;
            case R.id.sync_contacts:
                Log.d(TAG, "sync_contacts");
                break;
            default:
                break;

        }
        return true;
    }


    /**
     * For MENU, a press under 500 ms after the previous one cancels any pending message and posts
     * message 2 at 510 ms; otherwise message 1 is posted. Example: presses at 0 and 300 ms give
     * clicktime 2, message 1 is removed and message 2 fires at 810 ms, opening MainActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown  keyCode " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                Log.d(TAG, "KEYCODE_MENU");
                mLastTime = mCurTime;
                mCurTime = System.currentTimeMillis();
                clicktime++;
                if (mCurTime - mLastTime < 500) {
                    mDoubleClickHandler.removeMessages(1);
                    mDoubleClickHandler.removeMessages(2);
                    mDoubleClickHandler.sendEmptyMessageDelayed(2, 500 + 10);
                } else {
                    mDoubleClickHandler.sendEmptyMessageDelayed(1, 500 + 10);//延迟发送单击消息
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns the installed version name of this package, or an empty string when it is null,
     * empty or the lookup throws.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    AlertDialog dialog;

    /**
     * Builds the single-press MENU dialog: the positive button shows firmware and app versions,
     * and the negative button opens MainActivity and closes this screen without clearing stored
     * settings.
     */
    private void requestSwitchDialog(int hd) {

        dialog = new AlertDialog.Builder(this, R.style.Dialog)
                .setTitle("请选择操作")
                .setPositiveButton("版本号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String versionInfo = "系统固件版本：" + MainActivity.getPropetyByName("ro.build.version.incremental") + "\n和家固话app版本： " + getAppVersionName(ImsActivity.this);
                        Toast.makeText(ImsActivity.this, versionInfo, Toast.LENGTH_LONG).show();

                    }
                })
                .setNegativeButton("解绑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.setClassName(ImsActivity.this, "cmcc.mitv.com.tvcleantools.MainActivity");
                        startActivity(intent);
                        finish();
                    }
                }).create();
        dialog.show();
    }

}
