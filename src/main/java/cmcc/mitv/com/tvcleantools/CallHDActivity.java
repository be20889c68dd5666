/*
 * Runs one voice or video call screen on top of a VoIP/IMS SDK, for both incoming and outgoing
 * calls. A caller starts it through one of the static startActivity helpers. onCreate checks that
 * a gateway is stored, then initView reads the intent extras and registers the SDK call-state,
 * codec and camera listeners, and initEvents either shows the ringing screen or dials. SDK
 * callbacks update shared fields such as callState, callType, stringBuffer and the video sizes,
 * and they hand view work to the UI thread. Answering swaps to the in-call layout and starts a
 * one-second timer on timeHandler, while buttons and the PICK_UP/HANG_UP broadcasts drive the SDK,
 * and onPause hangs up and writes one call-log entry.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.mitv.com.tvcleantools.calllog.VoipContact;

import com.cmri.tvdemo.utils.DisplayUtils;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.QueryContactCallBack;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCameraStatusCallBack;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CallHDActivity extends Activity implements VoIPCameraStatusCallBack {
    private static final String TAG =  CallHDActivity.class.getSimpleName();
    /**
     * Message codes handled by timeHandler: one for each tick of the call timer, and one that
     * times out an unanswered request to switch to video.
     */
    private final int EVENT_COUNT_UP = 1;
    private final int EVENT_DISMISS_DIALOG = 12345;
    /**
     * Seconds shown by the call timer; startCountUp resets it to 0, and each EVENT_COUNT_UP tick
     * formats it and then adds one.
     */
    protected int mCount = 3;
    private boolean isMute = false;//静音状态
    /**
     * Set by videoEncodeModeChanged; the next remote-resolution change in a video call re-adds the
     * local preview at its last size first and then clears this flag.
     */
    private boolean isComingEncodeErrorMsg = false;

    private RelativeLayout rlCameraLocal;
    private RelativeLayout rlCameraRemote;
    private RelativeLayout comingLayout;
    private RelativeLayout answerLayout;
    private LinearLayout callingPad;
    private RelativeLayout outgoingLayout;
    private RelativeLayout rlAudioBg;
    private TextView callingNumber;
    private LinearLayout llDuration;
    private RelativeLayout rlInfo;
    private RelativeLayout answerBtnLayout;
    private TextView tvComingType;
    private Button btnSwitch;
    private TextView tvStatus;
    private TextView tvCount;
    private TextView tvName, tvNumber;
    private RelativeLayout llSwtichType;
    private RelativeLayout llPickupVideo;
    private TextView btnSwitchText;
    private Button btnCamera;
    private TextView tvCamera;
    private RelativeLayout llBtnCamera;

    /**
     * Throughout this class 1 means a video call and 0 a voice call; the intent default is 1.
     */
    private int callType;
    /**
     * Last SDK call state seen: 1 on proceeding, 5 on alerting, 6 when alerting stops, 3 on answer
     * and 0 on hangup. Only the value 3 is read, by ShowLocalLayout.
     */
    private int callState;
    /**
     * SDK session id passed to every call control. It comes from the session extra when the first
     * startActivity overload is used, from onHandleDialSuccess after dialling, and otherwise stays
     * 0.
     */
    private int callSession;
    private String phone;
    private String mNickName;
    private String contactId;
    private boolean isHangup = false;
    private boolean incoming;
    private boolean localAddComplete = false;

    private TextView cameraErrorText ;

    /**
     * Preview and remote sizes in pixels, computed by the codec callbacks; 0 means not known yet,
     * and ShowLocalLayout and ShowRemoteLayout then fall back to default sizes.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    private int remoteWidth = 0;
    private int remoteHeight = 0;
    private int localWidth = 0;
    private int localHeight = 0;

    /**
     * Whether the local camera is on; showVideoAnswerView sets it when entering a video call, and
     * onCameraClick toggles it together with the button icon and label.
     */
    private boolean isOpenCamera = false;

    /**
     * True once the in-call view is shown; onPause uses it together with incoming to log an
     * incoming call that was never answered as missed.
     */
    private boolean answered = false;

    /**
     * Main-thread handler created in onCreate; it holds the delayed finish runnable and the
     * repeating speech runnable.
     */
    private Handler mHandler;
    private Timer timerUp;
    /**
     * Cleared in onPause, so the call log is written at most once per onCreate and ttsVoice stops
     * scheduling further repeats.
     */
    private boolean show = true;
    /**
     * Set only after the receiver is registered, so onDestroy skips unregistering when onCreate
     * returned early.
     */
    private boolean register = false;
    /**
     * Creation time of the screen, formatted into the call-log entry.
     */
    private long startTime;

    /**
     * Running text of SDK events that postShow copies into tvStatus; some callbacks replace it
     * with a new buffer to clear the earlier lines.
     */
    private StringBuffer stringBuffer;

    private VoIPCallStateCallBack voIPCallStateCallBack;
    private VoIPCodecObserver voIPCodecObserver;

    /**
     * Starts the call screen from any Context with the session id known. No name extra is put, so
     * the name comes only from the later contact lookup, and FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    public static void startActivity(Context context, String phone, String contactId, boolean isIncoming, int type, int session) {
        Intent intent = new Intent(context, CallHDActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("contactId", contactId);
        intent.putExtra("is_coming", isIncoming);
        intent.putExtra("callType", type);
        intent.putExtra("session", session);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the first helper but passes a display name instead of a session, so callSession
     * stays 0 until a dial succeeds.
     */
    public static void startActivity(Context context, String phone, String contactId, String name, boolean isIncoming, int type) {
        Intent intent = new Intent(context, CallHDActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("contactId", contactId);
        intent.putExtra("is_coming", isIncoming);
        intent.putExtra("callType", type);
        intent.putExtra("name", name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

   /**
    * Formats a millisecond timestamp with SimpleDateFormat in the default locale and time zone;
    * onPause uses the pattern month-day hour:minute for the log entry.
    */
   public String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Decides whether onPause hangs up; handleError clears it so that a failed dial closes without
     * calling hangUpCall.
     */
    boolean normalOut = true;
    @Override
    protected void onPause() {
        Log.d(TAG, "Calling onPause, need HangUp");
        super.onPause();

        // Any move out of the foreground runs the full hangup path, including the finish that
        // follows onRecvHangup or an error.
        if(normalOut) {
            onHangUpClick(null);
        }
        String logTime = getDateToString(startTime, "MM-dd HH:mm");
        VoipContact contact = new VoipContact(mNickName, phone, contactId, callType, logTime);
        // An incoming call that was never answered is logged as missed. Otherwise the duration
        // recorded is whatever tvCount holds at this moment.
        if(!answered && incoming) {
            contact.calltype = 0; //未接电话
        } else {
            contact.calltype = incoming ? 1 : 2; //接听、拨打
            contact.callTime = tvCount.getText().toString();
        }
        Log.d(TAG, "add calllog: " + contact.toString());
        // show is true only on the first onPause after onCreate, so a second pause does not add a
        // duplicate entry.
        if (show) {
            MicoModel.updateCallLog(this, contact);
        }
        show = false;
    }

    /**
     * Injects a key press through Instrumentation on a new thread, because sendKeyDownUpSync may
     * not run on the main thread and blocks until the event is handled. Any failure, such as
     * missing permission to inject events, is only printed.
     */
    private void sendKeyCode(final int keyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    Log.d(TAG, "sendKeyCode       : " + keyCode);
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns true when a non-empty mobile_gateway string is saved in the private "setting"
     * preferences; a missing key reads as empty and returns false.
     */
    private boolean checkGateway() {
        String gateway = this.getSharedPreferences("setting", Activity.MODE_PRIVATE).getString("mobile_gateway", "");
        Log.d(TAG, "mobile_gateway: " + gateway);
        return !TextUtils.isEmpty(gateway);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd_call);

        // Without a gateway the screen redirects and returns before any listener, receiver or
        // handler is set up.
        if (!checkGateway()) {
            postText("请先打开和家亲完成扫码绑定！");
            Intent intent = new Intent();
            intent.setClassName(this, "cmcc.mitv.com.tvcleantools.MainActivity");
            startActivity(intent);
            finish();
            return;
        }

        // Logs in to IMS only while the device service flag is unset; a successful video dial sets
        // that flag.
        if (!MicoDeviceService.enable) {
            Log.d(TAG, "loginIms");
            CMImsManager.getInstance().loginIms();
        }

        show = true;
        startTime = System.currentTimeMillis();
        mHandler = new Handler();

        // initView must run first: it reads the extras and views and registers the SDK listeners
        // that the dial results and call states started by initEvents rely on.
        initView();
        initEvents();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PICK_UP");
        intentFilter.addAction("HANG_UP");
        // From API 33 the receiver must declare its export state. It is registered as not
        // exported, so only this app's broadcasts reach it; below API 33 the app's signature
        // permission does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mIntentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mIntentReceiver, intentFilter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
        register = true;
        normalOut = true;
        // Keeps the display on for the whole call, which may run for a long time without user
        // input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 模拟按下菜单键
        sendKeyCode(KeyEvent.KEYCODE_MENU);
    }

    MediaPlayer player = null;
    /**
     * Plays a bundled sound: a name starting with call_failed picks that resource, and any other
     * name picks the ring tone. A current player is stopped before a new one is created. A
     * non-looping sound releases itself on completion, while a looping one plays until
     * stopPlayWavFile.
     */
    public void playWavFile(String fileName, boolean loop) {
        Log.i(TAG, "playWavFile " + fileName);
        int id = R.raw.call_ring;
        if(fileName.startsWith("call_failed")) {
            id = R.raw.call_failed;
        }
        try {
            if(player!=null) {
                player.stop();
            }
            AssetFileDescriptor afd = getResources().openRawResourceFd(id);
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(),
                                 afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    Log.i(TAG, "playWavFile onCompletion");
                }
            });
            player.setLooping(loop);
        } catch(IOException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Stops and releases the current player and clears the field so the next play starts fresh;
     * the name is used only for logging.
     */
    void stopPlayWavFile(String fileName) {
        if(player == null) return;
        Log.i(TAG, "stop playWavFile " + fileName);
        try {
            player.stop();
            player.release();
        } catch(Exception e) {
            e.printStackTrace();
        }
        player = null;
    }

    private void initView() {
        // When the extras are absent the values default to outgoing, video (1) and session 0.
        phone = getIntent().getStringExtra("phone");
        contactId = getIntent().getStringExtra("contactId");
        mNickName = getIntent().getStringExtra("name");
        incoming = getIntent().getBooleanExtra("is_coming", false);
        callType = getIntent().getIntExtra("callType", 1);
        callSession = getIntent().getIntExtra("session", 0);

        rlCameraLocal = (RelativeLayout) findViewById(R.id.rl_camera_local);
        rlCameraRemote = (RelativeLayout) findViewById(R.id.rl_camera_remote);

        comingLayout = (RelativeLayout) findViewById(R.id.coming_layout);
        answerLayout = (RelativeLayout) findViewById(R.id.answer_layout);
        callingPad = (LinearLayout) findViewById(R.id.calling_keypad);
        outgoingLayout = (RelativeLayout) findViewById(R.id.outgoing_layout);
        rlAudioBg = (RelativeLayout) findViewById(R.id.rl_audio_bg);
        callingNumber = (TextView) findViewById(R.id.rl_call_number);
        callingNumber.setText(phone);
        llDuration = (LinearLayout) findViewById(R.id.ll_duration);
        rlInfo = (RelativeLayout) findViewById(R.id.rl_info);
        answerBtnLayout = (RelativeLayout) findViewById(R.id.answer_btn_layout);

        btnSwitch = (Button) findViewById(R.id.btn_switch);
        btnSwitchText = (TextView) findViewById(R.id.btn_switch_text);

        tvComingType = (TextView) findViewById(R.id.tv_coming_type);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvCount = (TextView) findViewById(R.id.tv_count_up);

        llSwtichType = (RelativeLayout) findViewById(R.id.answer_btn_layout_two);
        llPickupVideo = (RelativeLayout) findViewById(R.id.btn_coming_pickup_video_parent);

        llBtnCamera = (RelativeLayout) findViewById(R.id.answer_btn_layout_five);

        btnCamera = (Button) findViewById(R.id.btn_answer_close_camera);
        tvCamera = (TextView) findViewById(R.id.tv_answer_camera);

        // Created before the callbacks below, which append to it or replace it; postShow always
        // shows its current text.
        stringBuffer = new StringBuffer();
        postShow();
        // SDK call-state listener. Each event records callState and adds to the status log, and
        // view changes go through postShow, runOnUiThread or showVideoAnswerView so the callbacks
        // work from any thread.
        voIPCallStateCallBack = new VoIPCallStateCallBack() {
            @Override
            public void onCallProceeding(int session) {
                callState = 1;
                stringBuffer.append("onCallProceeding：" + "\n");
                postShow();
            }

            @Override
            public void onCallAlerting(int session) {
                // The ring tone loops while the far end is alerting, and it stops on
                // onStopCallAlerting or onCallAnswered.
                callState = 5;
                Log.i(TAG, "onCallAlerting ");
                playWavFile("call_ring.wav", true);
                postShow();
            }

            @Override
            public void onStopCallAlerting(int session) {
                callState = 6;
                Log.i(TAG, "onStopCallAlerting ");
                stopPlayWavFile("call_ring.wav");
                postShow();
            }

            @Override
            public void onCallAnswered(int session, int type) {
                // The answered type replaces callType, so a call dialled as video but answered as
                // voice gets the voice layout.
                callState = 3;
                callType = type;
                Log.i(TAG, "onCallAnswered ");
                stringBuffer.append("onCallAnswered：" + session + " " + type + "\n");
                stopPlayWavFile("call_ring.wav");
                postShow();
                showVideoAnswerView(type);
            }

            @Override
            public void onCallForward(int session) {
                stringBuffer.append("onCallForward：" + session + "\n");
                postShow();
            }

            @Override
            public void onLogout() {
                stringBuffer.append("onLogout：" + "\n");
                postShow();
            }

            @Override
            public void onRecvHangup(int session, int code, String reason) {
                // Remote or final hangup: cancels the repeated announcement, plays the failure
                // sound once, clears the log to a call-ended line and closes the screen. onPause
                // then writes the call log.
                mHandler.removeCallbacks(ttsRunnable);
                Log.i(TAG, "onRecvHangup ");
                playWavFile("call_failed.wav", false);
                stopTtsVoice();
                callState = 0;
                stringBuffer = new StringBuffer();
                stringBuffer.append("通话结束" + "\n");
                postShow();

                finishSelf();

            }

            @Override
            public void onReceiveCallSwitch(int session) {
                // The far end asks to switch to video. A dialog asks the user, and if nothing is
                // chosen within 8 seconds, EVENT_DISMISS_DIALOG refuses the switch and closes the
                // dialog.
                stringBuffer.append("onReceiveCallSwitch：" + "\n");
                postShow();
                timeHandler.sendEmptyMessageDelayed(EVENT_DISMISS_DIALOG, 8000);
                postAgree(session);
            }

            @Override
            public void onCallReBuildResult(int session, int newCallType) {
                stringBuffer.append("onCallReBuildResult：" + session + "\n");
                postShow();
                // Applies a changed media type. Any nonzero new type is treated as video (1), and
                // the layout is redrawn only when the type really changed.
                if (newCallType != callType) {
                    if (newCallType == 0) {
                        callType = 0;
                        showVideoAnswerView(callType);
                    } else {
                        callType = 1;
                        showVideoAnswerView(callType);
                    }
                }
            }

            @Override
            public void onReceiveAudioData(byte[] data, int length) {
                stringBuffer.append("onReceiveAudioData：" + "\n");
                postShow();
            }
        };

        // Codec observer; only the resolution and encode-mode events are used, to size the remote
        // and local video views.
        voIPCodecObserver = new VoIPCodecObserver() {
            @Override
            public void incomingRate(int session, int media_type, int frame_rate, int bit_rate) {
            }

            @Override
            public void DecoderTiming(int decode_ms, int max_decode_ms, int current_delay_ms, int target_delay_ms, int jitter_buffer_ms, int min_playout_delay_ms, int render_delay_ms) {
            }

            @Override
            public void outgoingRate(int session, int media_type, int frame_rate, int bit_rate) {
            }

            @Override
            public void incomingCodecChanged(int session, int codec_type, int width, int height) {
                // 按远端视频的宽高比缩放到屏幕内
                MyLogger.getLogger(TAG).i("sdk returns remote resolution ：,width：" + width + ",height" + height);
                // A video relatively wider than the screen keeps the full screen width, and
                // otherwise the full height. With a 1920x1080 screen and 640x480 video, 0.75 is
                // not below 0.5625, so the width becomes 1080*640/480 = 1440, and ShowRemoteLayout
                // centres it with a 240-pixel left margin.
                int screenWidth = DisplayUtils.getDisplayWidth(CallHDActivity.this);
                int screenHeight = DisplayUtils.getDisplayRealHeight(CallHDActivity.this);
                remoteWidth = screenWidth;
                remoteHeight = screenHeight;
                // 远端视频的高宽比
                float remoteRatio = (float) height / width;
                // 屏幕的高宽比
                float screenRatio = (float) remoteHeight / remoteWidth;
                if (remoteRatio < screenRatio) {
                    remoteHeight = remoteWidth * height / width;
                } else {
                    remoteWidth = remoteHeight * width / height;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The remote view is drawn only in a video call; a pending encode-mode
                        // change first re-adds the local preview at its last size.
                        if (callType == 1) {
                            if (isComingEncodeErrorMsg) {
                                isComingEncodeErrorMsg = false;
                                ShowLocalLayout(localWidth, localHeight);
                            }

                            ShowRemoteLayout(remoteWidth, remoteHeight);
                        }
                    }
                });
            }

            @Override
            public void outgoingCodecChanged(int session, int codec_type, int width, int height) {

                // 本地视频相对大小占屏幕视频的比例
                final double ratio = 0.35;

                MyLogger.getLogger(TAG).i("sdk returns local resolution ：,width：" + width + ",height" + height);

                // The preview width is the video's long side over its short side times the height,
                // so portrait and landscape video both get a landscape-shaped box. With a
                // 1080-pixel screen and 640x480 video, the height is 378 and the width 378*640/480
                // = 504.
                localHeight = (int) (DisplayUtils.getDisplayRealHeight(CallHDActivity.this) * ratio);
                if (height < width) {
                    localWidth = localHeight * width / height;
                } else {
                    localWidth = localHeight * height / width;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowLocalLayout(localWidth, localHeight);
                    }
                });
            }

            @Override
            public void requestNewKeyFrame(int session, int priority) {
            }

            @Override
            public void suspendChange(int session, int video_channel, boolean is_suspended) {
            }

            @Override
            public void videoEncodeModeChanged(int session, boolean is_opengl) {
                // Only sets a flag; the next incomingCodecChanged acts on it.
                isComingEncodeErrorMsg = true;
            }
        };

        // Registered before initEvents dials, and removed again in finishSelf.
        CMImsManager.getInstance().addCallStateListener(voIPCallStateCallBack);
        CMImsManager.getInstance().registerVideoCodecObserver(voIPCodecObserver);
        CMImsManager.getInstance().registerCameraStatusListener(this);

        // Call audio plays on the music stream, and both the activity's volume keys and
        // actionVolumeUp/Down adjust that same stream.
        CMImsManager.getInstance().setAudioTrackStreamType(AudioManager.STREAM_MUSIC);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void initEvents() {
        // An incoming call only shows the ringing screen and waits for a pickup. An outgoing call
        // dials at once, as video when callType is 1 and otherwise as voice.
        if (incoming) {
            showInComingUI();
        } else {
            showGoingUI();
            MyLogger.getLogger(TAG).i("callOut " + phone);
            if(callType == 1) {
                CMImsManager.getInstance().videoCallOut(contactId, phone, new VoIPDialCallBack() {
                    @Override
                    public void onHandleDialSuccess(int session) {
                        // Stores the new session for later controls and shows the local preview at
                        // full display size while the call rings. The codec callback or
                        // showVideoAnswerView resizes it later.
                        stringBuffer = new StringBuffer();
                        stringBuffer.append("正在呼叫...\n");
                        callSession = session;
                        postShow();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowLocalLayout(DisplayUtils.getDisplayWidth(CallHDActivity.this), DisplayUtils.getDisplayRealHeight(CallHDActivity.this));
                            }
                        });
                        // Marks the device service as enabled, which also changes the wording
                        // handleError picks for code 110005.
                        MicoDeviceService.enable = true;
                    }

                    @Override
                    public void onHandleDialError(int errorCode) {
                        stringBuffer = new StringBuffer();
                        stringBuffer.append("呼叫失败：" + errorCode + "\n");
                        postShow();
                        handleError(errorCode);
                    }
                });
            } else {
                CMImsManager.getInstance().callOutId(contactId, phone, new VoIPDialCallBack() {
                    @Override
                    public void onHandleDialSuccess(int session) {
                        stringBuffer = new StringBuffer();
                        stringBuffer.append("正在呼叫...\n");
                        callSession = session;
                        postShow();
                    }

                    @Override
                    public void onHandleDialError(int errorCode) {
                        stringBuffer = new StringBuffer();
                        stringBuffer.append("呼叫失败：" + errorCode + "\n");
                        postShow();
                        handleError(errorCode);
                    }
                });
            }
        }
    }

    /**
     * Maps a dial error code to a message, shows it as a toast, asks the external speech service
     * to read it, and closes the screen 3 seconds later. Unknown codes get a generic call-failed
     * message.
     */
    private void handleError(int errorCode) {
        Log.d(TAG, "onHandleDialError " + errorCode);
        String ttsVoice = "";
        switch (errorCode) {
            case 200005:
                ttsVoice = "您的设备当前没有连接本地移动网络，请更换为本地移动网络或者拨打10086联系移动客服。";
                break;
            case 110002:
                ttsVoice = "网络请求异常,或平台数据异常";
                break;
            case 110005:
                ttsVoice = "和家固话未登录";
                Log.d(TAG, "device enable? " + MicoDeviceService.enable);
                if (!MicoDeviceService.enable) {
                    ttsVoice = "您还未启用和家固话服务，请在和家亲APP上启用后再进行呼叫。";
                }
                break;
            case 900001:
                ttsVoice = "服务异常,请稍后再试";
                break;
            case 100003:
                ttsVoice = "设备未绑定，请前往和家亲APP进行绑定，绑定后再进行呼叫。";
                break;
            case 100004:
                ttsVoice = "您还未启用和家固话服务，请在和家亲APP上启用后再进行呼叫。";
                break;
            case 100005:
                ttsVoice = "您还未开通和家固话业务，请前往营业厅或在和家亲APP开通业务。";
                break;
            case 100006:
                ttsVoice = "联系人已删除，请在和家亲APP查看。";
                break;
            case 110000:
                ttsVoice = "本地未初始化";
                break;

            default:
                ttsVoice = "呼叫失败";
                break;
        }
        postText(ttsVoice);

        Log.d(TAG, "ttsVoice: " + ttsVoice);
        Intent intent = new Intent("com.xiaomi.mitv.voice.STARTSPEAKING");
        intent.putExtra("toSpeak", ttsVoice);
        intent.setPackage("com.xiaomi.voicecontrol");
        startService(intent);

        // Clearing normalOut keeps onPause from hanging up a call that never started. Removing the
        // runnable before posting it leaves only one pending finish if errors repeat.
        normalOut = false;
        mHandler.removeCallbacks(finishRunnable);
        mHandler.postDelayed(finishRunnable, 3000);
    }

    /**
     * Calls finishSelf on a new thread once the delay after a dial error ends.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Runnable finish");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    finishSelf();
                }
            }).start();
        }
    };

    /**
     * Speaks mTtsVoice on a new thread, and ttsVoice posts this runnable again. The loop runs
     * until a pickup, a hangup or a remote hangup removes it, or until onPause clears show.
     */
    Runnable ttsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Runnable finish");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ttsVoice(mTtsVoice);
                }
            }).start();
        }
    };

    String mTtsVoice = "";
    /**
     * Sends the text to the speech service. The next repeat is posted only while show is true, so
     * no new repeats start after onPause.
     */
    private void ttsVoice(String toSpeak) {
        Log.d(TAG, "ttsVoice: " + toSpeak);
        Intent intent = new Intent("com.xiaomi.mitv.voice.STARTSPEAKING");
        intent.putExtra("toSpeak", toSpeak);
        intent.setPackage("com.xiaomi.voicecontrol");
        startService(intent);

        // 每5.5秒重复播报
        if (show) mHandler.postDelayed(ttsRunnable, 5500);
    }

    /**
     * Asks the speech service to stop any current speech; it is used whenever the call is picked
     * up or ends.
     */
    private void stopTtsVoice() {
        Log.d(TAG, "stop TtsVoice: ");
        Intent intent = new Intent("com.xiaomi.mitv.voice.STOPSPEAKING");
        intent.setPackage("com.xiaomi.voicecontrol");
        startService(intent);
    }

    /**
     * Shows the ringing screen with the raw number at once. The asynchronous contact lookup may
     * later replace it with the nickname and start the spoken announcement, and it announces the
     * number if the lookup fails. A successful lookup with an empty name changes nothing and does
     * not announce.
     */
    private void showInComingUI() {
        CMImsManager.getInstance().queryImsContact(phone, new QueryContactCallBack() {
            @Override
            public void onQueryFailed(int code) {
                mTtsVoice = "收到" + phone +
                        ((callType == 1) ? "的视频来电" : "的语音来电");
                ttsVoice(mTtsVoice);
            }

            @Override
            public void onQuerySuccess(String imsNickName) {
                if (!TextUtils.isEmpty(imsNickName)) {
                    mNickName = imsNickName;
                    String tvString = mNickName +
                            ((callType == 1) ? "邀请你视频聊天" : "邀请你语音聊天");
                    tvComingType.setText(tvString);
                    mTtsVoice = "收到" + imsNickName +
                            ((callType == 1) ? "的视频来电" : "的语音来电");
                    ttsVoice(mTtsVoice);
                    callingNumber.setText(mNickName);
                }
            }
        });

        String tvString = phone + " " +
                ((callType == 1) ? "邀请你视频聊天" : "邀请你语音聊天");
        tvComingType.setText(tvString);
        // The video pickup button appears only for video calls, and focus starts on the voice
        // pickup button.
        llPickupVideo.setVisibility(callType == 1 ? View.VISIBLE : View.GONE);
        comingLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_coming_pickup_audio).requestFocus();
        answerLayout.setVisibility(View.GONE);
        outgoingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the dialling screen. The name shows the intent name, or else the number, or else a
     * generic friend label, and a successful contact lookup replaces it; a failed lookup is
     * ignored. The local camera area is shown only for video calls.
     */
    private void showGoingUI() {
        CMImsManager.getInstance().queryImsContact(phone, new QueryContactCallBack() {
            @Override
            public void onQueryFailed(int code) {

            }

            @Override
            public void onQuerySuccess(String imsNickName) {
                if (!TextUtils.isEmpty(imsNickName)) {
                    mNickName = imsNickName;
                    tvName.setText(mNickName);
                    callingNumber.setText(mNickName);
                }
            }
        });
        outgoingLayout.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        comingLayout.setVisibility(View.GONE);
        rlCameraLocal.setVisibility(callType == 1 ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(mNickName)) {
            tvName.setText(TextUtils.isEmpty(phone) ? "好友" : phone);
        } else {
            tvName.setText(mNickName);
            callingNumber.setText(mNickName);
        }
        tvNumber.setText(phone);
    }

    /**
     * Switches to the in-call layout for the given type. Voice shows the audio background and
     * keypad, centres the buttons and hides both video areas; video shows the camera button and
     * the local preview. Each layout offers a switch to the other type. The timer and the answered
     * flag are set on the calling thread right away, while the view changes are posted to the UI
     * thread.
     */
    private void showVideoAnswerView(final int currentCallType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentCallType == 0) {
                    MyLogger.getLogger(TAG).i("AnswerView audio");
                    rlAudioBg.setVisibility(View.VISIBLE);
                    callingPad.setVisibility(View.VISIBLE);
                    rlCameraLocal.setVisibility(View.GONE);
                    rlCameraRemote.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) answerBtnLayout.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    answerBtnLayout.setLayoutParams(lp);
                    llBtnCamera.setVisibility(View.GONE);

                    rlInfo.setVisibility(View.VISIBLE);
                    llDuration.setVisibility(View.VISIBLE);
                    answerBtnLayout.setVisibility(View.VISIBLE);
                    rlCameraLocal.setVisibility(View.GONE);
                    findViewById(R.id.btn_answer_hangup).requestFocus();
                    btnSwitch.setBackground(getDrawable(R.drawable.swich_video));
                    btnSwitchText.setText("切视频");
                } else {
                    isOpenCamera = true;
                    llBtnCamera.setVisibility(View.VISIBLE);
                    btnSwitch.setBackground(getDrawable(R.drawable.swich_voice));
                    btnSwitchText.setText("切语音");
                    rlCameraLocal.setVisibility(View.VISIBLE);

                    callingPad.setVisibility(View.GONE);

                    ShowLocalLayout(localWidth, localHeight);
                }

                answerLayout.setVisibility(View.VISIBLE);
                outgoingLayout.setVisibility(View.GONE);
                comingLayout.setVisibility(View.GONE);
            }
        });
        startCountUp();
        answered = true;
    }

    /**
     * Restarts the call timer: any old Timer is cancelled, and a new one posts EVENT_COUNT_UP to
     * timeHandler at once and then every second. The Timer thread never touches views itself.
     */
    private void startCountUp() {
        //开始通话计时
        if (timerUp != null) {
            timerUp.cancel();
            timerUp = null;
        }
        timerUp = new Timer();
        timerUp.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = EVENT_COUNT_UP;
                timeHandler.sendMessage(msg);
            }
        }, 0, 1000);
        mCount = 0;
    }

    private void stopCountUp() {
        if (timerUp != null) {
            timerUp.cancel();
            timerUp = null;
        }
    }

    /**
     * Formats seconds as mm:ss, adding hh: only from one hour on, with each part padded to two
     * digits. For example, 65 gives 01:05 and 3725 gives 01:02:05.
     */
    private String converCountToTime(int count) {
        StringBuilder sb = new StringBuilder();
        int hor = count / 3600;
        int min = (count % 3600) / 60;
        int sec = count % 60;
        if (hor > 0) {
            if (hor <= 9) {
                sb.append("0");
            }
            sb.append(hor);
            sb.append(":");
        }
        if (min <= 9) {
            sb.append("0");
        }
        sb.append(min);
        sb.append(":");

        if (sec <= 9) {
            sb.append("0");
        }

        sb.append(sec);
        return sb.toString();
    }

    /**
     * Created in a field initializer, so it uses the main looper the activity is built on. It
     * draws timer ticks, and on the switch-request timeout it refuses video and dismisses the
     * dialog if the screen is not finishing.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_COUNT_UP:
                    tvCount.setText(converCountToTime(mCount++));
                    break;
                case EVENT_DISMISS_DIALOG:
                    CMImsManager.getInstance().refuseToVideo(callSession);
                    if (dialog != null && !CallHDActivity.this.isFinishing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the timer, and unregisters the receiver only if onCreate got far enough to
        // register it.
        super.onDestroy();
        stopCountUp();
        if (register) {
            this.unregisterReceiver(mIntentReceiver);
        }
    }

    /**
     * Lets other components answer or hang up by broadcast: PICK_UP answers by voice when callType
     * is 0 and by video otherwise, and HANG_UP ends the call.
     */
    BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "control intent " + intent.getAction());
            if ("PICK_UP".equals(intent.getAction())) { // 接听
                if (callType == 0) {
                    onPickUpAudioClick(null); // 语音接听
                } else {
                    onPickUpVideoClick(null);
                }
            } else if ("HANG_UP".equals(intent.getAction())) { // 挂断电话
                onHangUpClick(null);
            }
        }
    };

    public void onHangUpClick(View view) {
        // Stops announcements and ringing, hangs up the SDK session and stops the timer. It does
        // not finish the activity; this class finishes after a hangup in onRecvHangup.
        MyLogger.getLogger(TAG).i("onHangUpClick");
        mHandler.removeCallbacks(ttsRunnable);
        stopTtsVoice();
        stopPlayWavFile("call_ring.wav");
        isHangup = true;
        CMImsManager.getInstance().hangUpCall(callSession);
        callState = 0;
        stopCountUp();
    }

    public void onPickUpAudioClick(View view) {
        // Answers by voice; it differs from onPickUpVideoClick only in the pickup type passed to
        // the SDK. A nonzero result from pickUpCall shows a failure toast and closes the screen.
        // On success, the layout changes later in onCallAnswered.
        mHandler.removeCallbacks(ttsRunnable);
        stopTtsVoice();
        MyLogger.getLogger(TAG).i("onPickUpClick audio");

        CMImsManager.getInstance().SetPickupType(20);
        int ret = CMImsManager.getInstance().pickUpCall(callSession);
        if (ret != 0) {
            postText("接听失败");
            finishSelf();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onPickUpVideoClick(View view) {
        mHandler.removeCallbacks(ttsRunnable);
        stopTtsVoice();
        MyLogger.getLogger(TAG).i("onPickUpClick video");

        CMImsManager.getInstance().SetPickupType(21);
        int ret = CMImsManager.getInstance().pickUpCall(callSession);
        if (ret != 0) {
            postText("接听失败");
            finishSelf();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onSwitchClick(View view) {
        // Asks the SDK to change the media type; callType itself changes only when
        // onCallReBuildResult reports the new type.
        MyLogger.getLogger(TAG).i("onSwitchClick callType: " + this.callType);
        if (callType == 1) {
            CMVoIPManager.getInstance().switchToAudio(callSession);
        } else {
            CMVoIPManager.getInstance().switchToVideo(callSession);
        }
    }

    /**
     * 音量减小
     */
    public void actionVolumeDown(View view) {
        MyLogger.getLogger(TAG).i("actionVolumeDown");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Uses the music stream because initView routes the call audio there; FLAG_SHOW_UI shows
        // the system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    //音量增大
    public void actionVolumeUp(View view) {
        MyLogger.getLogger(TAG).i("actionVolumeUp");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void onMuteClick(View view) {
        MyLogger.getLogger(TAG).i("onMuteClick");
        // Toggles the microphone mute and keeps the toast and the button icon in step with the new
        // state.
        isMute = !isMute;
        CMImsManager.getInstance().setInputMute(isMute);
        if (isMute) {
            postText("静音开启");
            findViewById(R.id.btn_mute).setBackground(getDrawable(R.drawable.icon_mute_close));
        } else {
            postText("静音关闭");
            findViewById(R.id.btn_mute).setBackground(getDrawable(R.drawable.icon_mute));
        }
    }

    public void onCameraClick(View view) {
        // Toggles the local camera for the session and flips the button icon and label to the
        // opposite action; the SDK return values are only logged.
        if (isOpenCamera) {
            int ret = CMImsManager.getInstance().closeCamera(callSession);
            btnCamera.setBackground(getDrawable(R.drawable.swich_video));
            tvCamera.setText("打开摄像头");
            MyLogger.getLogger(TAG).i("closeCamera ret: " + ret);
            isOpenCamera = false;
        } else {
            int ret = CMImsManager.getInstance().openCamera(callSession);
            btnCamera.setBackground(getDrawable(R.drawable.close_camera));
            tvCamera.setText("关闭摄像头");
            MyLogger.getLogger(TAG).i("openCamera ret: " + ret);
            isOpenCamera = true;
        }
    }

    private void ShowRemoteLayout(int remoteWidth, int remoteHeight) {
        // Places the SDK's remote video view into rlCameraRemote at the given size, centred
        // horizontally by a left margin; zero sizes fall back to 720x1080.
        MyLogger.getLogger(TAG).e("ShowRemoteLayout ，remoteWidth:" + remoteWidth + ",remoteHeight:" + remoteHeight);
        SurfaceView sv_remote = CMImsManager.getInstance().getRemoteRenderSurfaceView(callSession);
        if (remoteWidth == 0 || remoteHeight == 0) {
            remoteWidth = 720;
            remoteHeight = 1080;
        }
        // A View can have only one parent, so the surface is detached from its old parent before
        // it is added again; removeAllViews also clears any other children of that parent.
        ViewGroup svRemoteParent = (ViewGroup) sv_remote.getParent();
        rlCameraRemote.removeAllViews();
        if (svRemoteParent != null) {
            svRemoteParent.removeAllViews();
        }
        rlCameraRemote.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(remoteWidth, remoteHeight);
        lp.setMargins((DisplayUtils.getDisplayWidth(this)  - remoteWidth) / 2, 0, 0, 0);

        this.rlCameraRemote.setLayoutParams(lp);
        rlCameraRemote.addView(sv_remote);
        // The remote surface stays below the local preview, which is set as a media overlay.
        sv_remote.setZOrderMediaOverlay(false);
    }

    private void ShowLocalLayout(int localWidth , int localHeight){
        // Places the SDK's local preview at the top-left of rlCameraLocal, and returns early if
        // the SDK has no preview yet. Before any size is known it uses 35% of the display in each
        // direction. Once the call is answered (callState 3), a top margin moves it to the
        // bottom-left corner; for example, a 378-pixel preview on a 1080-pixel screen gets a
        // 702-pixel margin.
        MyLogger.getLogger(TAG).e("ShowLocalLayout ，localWidth:" + localWidth + ",localHeight:" + localHeight + ",callState:" + callState);
        SurfaceView sv_local = CMImsManager.getInstance().getLocalPreviewSurfaceView(callSession);
        if (sv_local == null) {
            MyLogger.getLogger(TAG).e("ShowLocalLayout ，sv_local: null");
            return ;
        }
        if (localWidth == 0 || localHeight == 0) {
            localWidth = (int) (DisplayUtils.getDisplayWidth(this) * 0.35);
            localHeight =  (int) (DisplayUtils.getDisplayRealHeight(this) * 0.35);
        }
        ViewGroup svLocalParent = (ViewGroup) sv_local.getParent();
        rlCameraLocal.removeAllViews();
        if (svLocalParent != null) {
            svLocalParent.removeAllViews();
        }
        layoutParams = new RelativeLayout.LayoutParams(localWidth, localHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (callState == 3) {
            layoutParams.setMargins(0, DisplayUtils.getDisplayRealHeight(this) - localHeight, 0, 0);
        }

        MyLogger.getLogger(TAG).e("ShowLocalLayout ，addview ");
        rlCameraLocal.addView(sv_local, 0, layoutParams);
        sv_local.setZOrderMediaOverlay(true);
    }

    public void finishSelf() {
        // Removes the SDK listeners before finishing so that no later callback reaches this closed
        // screen.
        CMImsManager.getInstance().removeCallStateListener(voIPCallStateCallBack);
        CMImsManager.getInstance().unregisterCameraStatusListener();
        CMImsManager.getInstance().deregisterVideoCodecObserver();
        finish();
    }

    private void postShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The buffer is read when the runnable runs, so tvStatus shows the latest log even
                // if it was replaced in between.
                tvStatus.setText(stringBuffer.toString());
            }
        });
    }

    private void postText(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CallHDActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the switch-to-video dialog on the UI thread for the given session.
     */
    public void postAgree(final int session) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestSwitchDialog(session);
            }
        });
    }

    /**
     * Last switch-request dialog; the timeout message dismisses it if it is still showing.
     */
    AlertDialog dialog;

    @Override
    public void onOpenCameraError() {
        // Replaces the local preview with a black message box saying the camera is missing or
        // faulty, sized like the preview. It is built only the first time, so repeated errors add
        // nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraErrorText == null) {
                    cameraErrorText = new TextView(CallHDActivity.this);
                    cameraErrorText.setBackgroundColor(getResources().getColor(R.color.black));
                    cameraErrorText.setGravity(Gravity.CENTER);
                    cameraErrorText.setTextColor(getResources().getColor(R.color.white));
                    cameraErrorText.setTextSize(20);
                    cameraErrorText.setText("您的摄像头未安装或存在异常");
                    ViewGroup errorTextParent = (ViewGroup) cameraErrorText.getParent();
                    rlCameraLocal.removeAllViews();
                    if (errorTextParent != null) {
                        errorTextParent.removeAllViews();
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(localWidth, localHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    rlCameraLocal.addView(cameraErrorText, 0, layoutParams);
                    MyLogger.getLogger(TAG).e("onOpenCameraError ，add error tip");
                }
            }
        });
    }

    /* number listener */
    public void callingNumber1(View view) {
        sendDTMF(8);
    }

    public void callingNumber2(View view) {
        sendDTMF(9);
    }

    public void callingNumber3(View view) {
        sendDTMF(10);
    }

    public void callingNumber4(View view) {
        sendDTMF(11);
    }

    public void callingNumber5(View view) {
        sendDTMF(12);
    }

    public void callingNumber6(View view) {
        sendDTMF(13);
    }

    public void callingNumber7(View view) {
        sendDTMF(14);
    }

    public void callingNumber8(View view) {
        sendDTMF(15);
    }

    public void callingNumber9(View view) {
        sendDTMF(16);
    }

    public void callingNumberzero(View view) {
        sendDTMF(7);
    }

    public void callingNumbersharp(View view) {
        sendDTMF(18);
    }

    public void actionNumberstar(View view) {
        sendDTMF(17);
    }

    private void sendDTMF(int keycode) {
        // Sends the fixed code of the pressed keypad button for the current call session; each
        // button above passes its code through unchanged.
        Log.d(TAG, "sendDTMF keycode " + keycode);
        CMImsManager.getInstance().sendDTMF(callSession, keycode);
    }


    @Override
    public void onBackPressed() {
        Log.d(TAG, "Calling status cannot Back");
    }

    private void requestSwitchDialog(final int sessionId){
        // Non-cancelable dialog asking whether to allow the switch to video. Either button answers
        // the SDK for the session and removes the pending 8-second timeout so that it cannot
        // refuse again.
        dialog = new AlertDialog.Builder(this, R.style.Dialog)
                .setTitle("请求切换成视频")
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMImsManager.getInstance().refuseToVideo(sessionId);
                        timeHandler.removeMessages(EVENT_DISMISS_DIALOG);
                    }
                })
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMImsManager.getInstance().agreeToVideo(sessionId);
                        timeHandler.removeMessages(EVENT_DISMISS_DIALOG);
                    }
                })
                .setCancelable(false)
                .setMessage("是否允许？")
                .create();
        dialog.show();
    }
}
