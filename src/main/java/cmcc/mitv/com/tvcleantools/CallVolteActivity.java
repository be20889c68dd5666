/*
 * Runs one call screen on top of the CMImsManager SDK: an incoming call shows answer controls, and
 * an outgoing call starts a video dial at once. initView reads the intent extras, builds a
 * call-state callback and a codec observer, and registers them along with the activity itself as
 * camera listener; initEvents then takes the incoming or outgoing path. SDK callbacks append to a
 * shared log shown in tvStatus, record callState, and move to the UI thread to size and attach the
 * local and remote SurfaceViews. The codec callbacks store local and remote sizes in fields that
 * later layout calls reuse, and finishSelf and onDestroy both remove the listeners.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmri.tvdemo.utils.DisplayUtils;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCameraStatusCallBack;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;

import java.util.Timer;
import java.util.TimerTask;

public class CallVolteActivity extends Activity implements VoIPCameraStatusCallBack {
    private static final String TAG = CallVolteActivity.class.getSimpleName();
    private TextView tvName;
    private TextView tvNumber;
    private TextView tvStatus;
    private TextView tvCount;
    private StringBuffer stringBuffer;
    private RelativeLayout comingLayout;
    private RelativeLayout answerLayout;
    private RelativeLayout outgoingLayout;
    private RelativeLayout rlCameraLocal;
    private RelativeLayout rlCameraRemote;
    private RelativeLayout rlInfo;
    private LinearLayout llDuration;
    private RelativeLayout answerBtnLayout;
    private RelativeLayout rlAudioBg;


    /**
     * EVENT_COUNT_UP is one timer tick; EVENT_DISMISS_DIALOG carries a session in arg1 and refuses
     * a pending switch-to-video request when it fires.
     */
    private final int EVENT_COUNT_UP = 1;
    private final int EVENT_DISMISS_DIALOG = 12345;
    private Timer timerUp;
    /**
     * Seconds shown in tvCount; startCountUp sets it to 0 and each tick displays the value, then
     * increments it.
     */
    protected int mCount = 3;

    /**
     * SDK session used for hang-up, pick-up and surface lookup; an incoming call gets it from the
     * intent, an outgoing one from onHandleDialSuccess.
     */
    private int callSession;
    private int callType;
    /**
     * Set by the callbacks: 1 proceeding, 5 alerting, 6 alerting stopped, 3 answered, 0 released
     * or hung up; ShowLocalLayout checks for 3.
     */
    private int callState;
    private boolean incoming;
    private String phone;
    private String contactId;

    private VoIPCallStateCallBack voIPCallStateCallBack;
    private VoIPCodecObserver voIPCodecObserver;
    private boolean isMute = false;
    /**
     * Raised by videoEncodeModeChanged, so that the next remote size change in a video call also
     * re-lays the local preview and then clears it.
     */
    private boolean isComingEncodeErrorMsg = false;
    private boolean isHangup = false;
    private boolean localAddComplete = false;
    private RelativeLayout.LayoutParams layoutParams = null;

    /**
     * Fitted remote video size from incomingCodecChanged; both stay 0 until that runs, and
     * ShowRemoteLayout then uses 720x1080.
     */
    private int remoteWidth = 0;
    private int remoteHeight = 0;
    /**
     * Local preview size from outgoingCodecChanged; while either is 0, ShowLocalLayout falls back
     * to 35% of the screen.
     */
    private int localWidth = 0;
    private int localHeight = 0;
    private TextView cameraErrorText;
    /**
     * The switch-to-video dialog, kept so the timeout message can dismiss it.
     */
    AlertDialog dialog;
    /**
     * callType is read back in initView with a default of 1 when the extra is absent. is_coming
     * selects between the answer buttons and an immediate videoCallOut. session is the incoming
     * call's session; a call out takes the one its dial returns.
     */
    public static void startActivity(Context context, String phone, String contactId, boolean is_coming, int callType, int session) {
        Intent intent = new Intent(context, CallVolteActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("contactId", contactId);
        intent.putExtra("is_coming", is_coming);
        intent.putExtra("callType", callType);
        intent.putExtra("session", session);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volte_video);
        initView();
        initEvents();
    }

    /**
     * Must run before initEvents, which relies on the views, the extras and the registered
     * listeners set here. Missing extras give callType 1 and session 0.
     */
    private void initView() {
        phone = getIntent().getStringExtra("phone");
        contactId = getIntent().getStringExtra("contactId");
        incoming = getIntent().getBooleanExtra("is_coming", false);
        callType = getIntent().getIntExtra("callType", 1);
        callSession = getIntent().getIntExtra("session", 0);

        rlCameraLocal = (RelativeLayout) findViewById(R.id.rl_camera_local);
        rlCameraRemote = (RelativeLayout) findViewById(R.id.rl_camera_remote);
        comingLayout = (RelativeLayout) findViewById(R.id.coming_layout);
        answerLayout = (RelativeLayout) findViewById(R.id.answer_layout);
        outgoingLayout = (RelativeLayout) findViewById(R.id.outgoing_layout);
        rlAudioBg = (RelativeLayout) findViewById(R.id.rl_audio_bg);
        llDuration = (LinearLayout) findViewById(R.id.ll_duration);
        rlInfo = (RelativeLayout) findViewById(R.id.rl_info);
        answerBtnLayout = (RelativeLayout) findViewById(R.id.answer_btn_layout);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvCount = (TextView) findViewById(R.id.tv_count_up);

        // Every callback appends one line here and postShow redraws the whole text, so tvStatus
        // holds the full event log; StringBuffer's methods are synchronized.
        stringBuffer = new StringBuffer();
        postShow();

        // Each callback logs itself; only answer, release, switch request and rebuild also change
        // the screen.
        voIPCallStateCallBack = new VoIPCallStateCallBack() {
            @Override
            public void onCallProceeding(int session) {
                callState = 1;
                stringBuffer.append("onCallProceeding：\n");
                postShow();
            }


            @Override
            public void onCallAlerting(int session) {
                callState = 5;
                stringBuffer.append("onCallAlerting：" + session + "\n");
                postShow();
            }

            @Override
            public void onStopCallAlerting(int session) {
                callState = 6;
                stringBuffer.append("onStopCallAlerting：" + session + "\n");
                postShow();
            }

            @Override
            public void onCallAnswered(int session, int type) {
                callState = 3;
                stringBuffer.append("onCallAnswered：" + session + " " + type + "\n");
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
                stringBuffer.append("onLogout：\n");
                postShow();
            }

            /*release连接*/
            @Override
            public void onRecvHangup(int session, int cause, String reason) {
                callState = 0;
                stringBuffer.append("onCallReleased：" + session + " " + cause + " " + reason + "\n");
                postShow();
                finishSelf();
            }

            @Override
            public void onReceiveCallSwitch(int session) {
                stringBuffer.append("onReceiveCallSwitch：\n");
                postShow();
                // The timeout is queued before the dialog is shown: if neither button is pressed
                // within 8000 ms, timeHandler refuses the switch for this session and dismisses
                // the dialog.
                timeHandler.sendMessageDelayed(timeHandler.obtainMessage(EVENT_DISMISS_DIALOG, session, 0), 8000);
                postAgree(session);
            }

            //callType：0表示音频、1表示视频
            @Override
            public void onCallReBuildResult(int session, int newCallType) {
                stringBuffer.append("onCallReBuildResult：" + session + "\n");
                postShow();


                // Acts only when the type really changes; the field is updated so
                // incomingCodecChanged knows whether to lay out remote video. showVideoAnswerView
                // restarts the timer, so the shown duration returns to 00:00.
                if (newCallType != callType) {
                    if (newCallType == 0) {
                        callType = 0;
                        showVideoAnswerView(callType);


                    } else {
                        //当前处为音频通话，则把显示的UI切换成视频的UI.
                        callType = 1;
                        showVideoAnswerView(callType);


                    }
                }

            }

            @Override
            public void onReceiveAudioData(byte[] pData, int length) {
                stringBuffer.append("onReceiveAudioData：\n");
                postShow();
            }

        };


        voIPCodecObserver = new VoIPCodecObserver() {
            @Override
            public void incomingRate(int session, int videoChannel, int framerate, int bitrate) {

            }

            @Override
            public void DecoderTiming(int decode_ms, int max_decode_ms, int current_delay_ms, int target_delay_ms,
                    int jitter_buffer_ms, int min_playout_delay_ms, int render_delay_ms) {

            }

            //编解码码流大小,width、height ,session 视频通道，videoChannel
            @Override
            public void incomingCodecChanged(int session, int videoChannel, int width, int height) {
                // Fits the remote stream inside the screen keeping its aspect. Example: screen
                // 1920x1080, stream 640x480: remote ratio 0.75 is not below 0.5625, so width
                // becomes 1080*640/480 = 1440 and height stays 1080; a 1280x720 stream fills
                // 1920x1080 exactly.
                MyLogger.getLogger(TAG).i("sdk returns remote resolution ：,width：" + width + ",height" + height);
                int screenWidth = DisplayUtils.getDisplayWidth(CallVolteActivity.this);
                int screenHeight = DisplayUtils.getDisplayRealHeight(CallVolteActivity.this);
                remoteWidth = screenWidth;
                remoteHeight = screenHeight;
                float remoteRatio = (float) height / width;
                float screenRatio = (float) remoteHeight / remoteWidth;
                if (remoteRatio < screenRatio) {
                    remoteHeight = (remoteWidth * height / width);
                } else {
                    remoteWidth = (remoteHeight * width / height);
                }
                // Views must be changed on the UI thread; in an audio call (callType 0) the sizes
                // are stored but nothing is laid out.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callType == 1) {
                            //编码方式有变化，需要重新调整本地窗口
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
            public void requestNewKeyFrame(int session, int videoChannel) {

            }

            @Override
            public void outgoingRate(int session, int videoChannel, int framerate, int bitrate) {

            }

            @Override
            public void suspendChange(int session, int videoChannel, boolean is_suspended) {

            }

            /*编码编码流大小,width、height*/
            @Override
            public void outgoingCodecChanged(int session, int videoChannel, int width, int height) {
                MyLogger.getLogger(TAG).i("sdk returns local resolution ：,width：" + width + ",height" + height);
                // Preview height is 35% of the screen height and width is scaled by the long side
                // over the short side, so the box is always landscape. Example: screen height 1080
                // gives 378; a 640x480 or 480x640 stream both give 378*640/480 = 504.
                localHeight = (int) (DisplayUtils.getDisplayRealHeight(CallVolteActivity.this) * 0.35);
                if (height < width) {
                    localWidth = (localHeight * width / height);
                } else {
                    localWidth = (localHeight * height / width);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowLocalLayout(localWidth, localHeight);
                    }
                });

            }

            /*编码播放库变化*/
            @Override
            public void videoEncodeModeChanged(int session, boolean is_opengl) {
                // Only sets the flag; the re-layout waits for the next incomingCodecChanged.
                isComingEncodeErrorMsg = true;
            }

        };

        //添加电话状态监听
        CMImsManager.getInstance().addCallStateListener(voIPCallStateCallBack);
        /*注册编解码码流大小回调*/
        CMImsManager.getInstance().registerVideoCodecObserver(voIPCodecObserver);
        /*注册摄像头状态回调*/
        CMImsManager.getInstance().registerCameraStatusListener(this);
    }

    /**
     * Incoming calls wait for onPickUpClick; outgoing calls dial now. A dial error is only logged
     * and the screen stays open.
     */
    private void initEvents() {
        if (incoming) {
            showInComingUI();
        } else {
            showGoingUI();
            MyLogger.getLogger(TAG).i("callOut " + phone);
            // 发起视频呼叫
            CMImsManager.getInstance().videoCallOut(contactId, phone, new VoIPDialCallBack() {

                @Override
                public void onHandleDialSuccess(int session) {
                    stringBuffer.append("onHandleDialSuccess：session" + session + "\n");
                    callSession = session;
                    postShow();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Before an answer the local preview is given the full screen size;
                            // showVideoAnswerView later shrinks it.
                            ShowLocalLayout(DisplayUtils.getDisplayWidth(CallVolteActivity.this), DisplayUtils.getDisplayRealHeight(CallVolteActivity.this));
                        }
                    });
                }

                @Override
                public void onHandleDialError(int errorCode) {
                    stringBuffer.append("onHandleDialError：" + errorCode + "\n");
                    postShow();
                }
            });
        }
    }

    private void showInComingUI() {
        comingLayout.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        outgoingLayout.setVisibility(View.GONE);
    }

    private void showGoingUI() {
        outgoingLayout.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        comingLayout.setVisibility(View.GONE);
        rlCameraLocal.setVisibility(View.VISIBLE);
        tvName.setText(TextUtils.isEmpty(phone) ? "好友" : phone);
        tvNumber.setText(phone);
    }

    /**
     * The parameter shadows the callType field. Audio (0) hides both cameras, centers the buttons
     * and shows a toast; every case shows the answer layout and re-lays the local preview from
     * localWidth and localHeight.
     */
    private void showVideoAnswerView(final int callType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callType == 0) {
                    MyLogger.getLogger(TAG).i("AnswerView audio");
                    rlAudioBg.setVisibility(View.VISIBLE);
                    rlCameraLocal.setVisibility(View.GONE);
                    rlCameraRemote.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) answerBtnLayout.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    answerBtnLayout.setLayoutParams(layoutParams);
                    rlInfo.setVisibility(View.VISIBLE);
                    llDuration.setVisibility(View.VISIBLE);
                    answerBtnLayout.setVisibility(View.VISIBLE);
                    postText("切换成语音接听");
                }
                answerLayout.setVisibility(View.VISIBLE);
                outgoingLayout.setVisibility(View.GONE);
                comingLayout.setVisibility(View.GONE);
                rlCameraLocal.setVisibility(callType == 0 ? View.GONE : View.VISIBLE);

                ShowLocalLayout(localWidth, localHeight);
            }
        });

        // Runs on the calling thread right after the UI work is posted, not inside it.
        startCountUp();
    }

    /**
     * Cancels any running timer first, so only one ever ticks. The task fires at once and then
     * every second, and only posts to timeHandler, which changes the view on its own thread.
     */
    private void startCountUp() {
        if (timerUp != null) {
            timerUp.cancel();
            timerUp = null;
        }
        timerUp = new Timer();
        timerUp.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = EVENT_COUNT_UP;
                timeHandler.sendMessage(message);
            }
        }, 0, 1000);  //0s后启动任务，每1s执行一次
        mCount = 0;
    }

    private void stopCountUp() {
        if (timerUp != null) {
            timerUp.cancel();
            timerUp = null;
        }
    }

    /**
     * Hours appear only when nonzero; each part is padded to two digits. Example: 3725 gives 1 h,
     * 2 min, 5 s, so "01:02:05"; 125 gives "02:05".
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
     * Created while the activity is built, so it handles messages on the main thread, where
     * touching tvCount and the dialog is allowed.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_COUNT_UP:
                    tvCount.setText(converCountToTime(mCount++));
                    break;
                case EVENT_DISMISS_DIALOG:
                    // arg1 is the session queued in onReceiveCallSwitch; the dialog is dismissed
                    // only while the activity is not finishing.
                    CMImsManager.getInstance().refuseToVideo(msg.arg1);
                    if(dialog!=null&&!CallVolteActivity.this.isFinishing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK listeners are removed here too, for a screen closed without finishSelf (back
        // key, or the system destroying it).
        stopCountUp();
        CMImsManager.getInstance().removeCallStateListener(voIPCallStateCallBack);
        CMImsManager.getInstance().unregisterCameraStatusListener();
        CMImsManager.getInstance().deregisterVideoCodecObserver();
    }

    /**
     * Asks the SDK to end the call but does not close the screen; in this code, finishSelf is
     * reached from onRecvHangup or a failed pick-up.
     */
    public void onHangUpClick(View view) {
        MyLogger.getLogger(TAG).i("onHangUpClick");
        isHangup = true;
        CMImsManager.getInstance().hangUpCall(callSession);
        callState = 0;
    }

    public void onPickUpClick(View view) {
        MyLogger.getLogger(TAG).i("onPickUpClick");
        // Any result other than 0 counts as failure: a toast, then the screen closes.
        int resultCode = CMImsManager.getInstance().pickUpCall(callSession);
        if (resultCode != 0) {
            postText("接听失败");
            finishSelf();
        }
        // Volume keys then adjust the call stream instead of the default one.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }


    public void onMuteClick(View view) {
        MyLogger.getLogger(TAG).i("onMuteClick");
        // The new state goes straight to the SDK microphone mute, then a toast reports it.
        isMute = !isMute;
        CMImsManager.getInstance().setInputMute(isMute);
        if(isMute) {
            postText("静音开启");
        } else {
            postText("静音关闭");
        }
    }

    /**
     * Moves the SDK's remote surface into rlCameraRemote; a view may have only one parent, so it
     * is detached from any earlier one before addView.
     */
    private void ShowRemoteLayout(final int remoteWidth, final int remoteHeight) {
        MyLogger.getLogger(TAG).e("ShowRemoteLayout ，remoteWidth:" + remoteWidth + ",remoteHeight:" + remoteHeight);
        SurfaceView sv_remote = CMImsManager.getInstance().getRemoteRenderSurfaceView(callSession);
        int width = remoteWidth;
        int height = remoteHeight;
        if (width == 0 || height == 0) {
            width = 720;
            height = 1080;
        }
        ViewGroup svRemoteParent = ((ViewGroup) sv_remote.getParent());
        rlCameraRemote.removeAllViews();
        if (svRemoteParent != null) {
            svRemoteParent.removeAllViews();
        }
        rlCameraRemote.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // The left margin centers the box horizontally. Example: screen 1920 wide, box 1440 gives
        // (1920-1440)/2 = 240.
        lp.setMargins((DisplayUtils.getDisplayWidth(this) - width) / 2, 0, 0, 0);
        rlCameraRemote.setLayoutParams(lp);
        rlCameraRemote.addView(sv_remote);

        // Kept beneath media overlays, so the local preview, set to true, draws on top of it.
        sv_remote.setZOrderMediaOverlay(false);
    }

    /**
     * Returns without changes when the SDK has no preview surface yet for callSession.
     */
    private void ShowLocalLayout(int localWidth, int localHeight) {
        MyLogger.getLogger(TAG).e("ShowLocalLayout ，localWidth:" + localWidth + ",localHeight:" + localHeight + ",callState:" + callState);
        SurfaceView sv_local = CMImsManager.getInstance().getLocalPreviewSurfaceView(callSession);
        if (sv_local == null) {
            MyLogger.getLogger(TAG).e("ShowLocalLayout ，sv_local: null");
            return;
        }
        int width = localWidth;
        int height = localHeight;
        if (width == 0 || height == 0) {
            width = (int) (DisplayUtils.getDisplayWidth(this) * 0.35);
            height = (int) (DisplayUtils.getDisplayRealHeight(this) * 0.35);
        }
        // Same detach-before-add as ShowRemoteLayout, since the SDK hands back a surface that may
        // already sit in a layout.
        ViewGroup svLocalParent = ((ViewGroup) sv_local.getParent());
        rlCameraLocal.removeAllViews();
        if (svLocalParent != null) {
            svLocalParent.removeAllViews();
        }

        layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Once answered, the top margin puts the preview at the bottom-left; before that it sits
        // at the top-left.
        if (callState == 3) {
            layoutParams.setMargins(0, (DisplayUtils.getDisplayRealHeight(this) - height), 0, 0);
        }
        MyLogger.getLogger(TAG).e("ShowLocalLayout ，addview ");

        // Index 0 puts the preview below any other child of rlCameraLocal.
        rlCameraLocal.addView(sv_local, 0, layoutParams);
        sv_local.setZOrderMediaOverlay(true);
    }

    /**
     * The listeners are removed before finish so no callback reaches a closing screen; onDestroy
     * removes them again.
     */
    public void finishSelf() {
        CMImsManager.getInstance().removeCallStateListener(voIPCallStateCallBack);
        CMImsManager.getInstance().unregisterCameraStatusListener();
        CMImsManager.getInstance().deregisterVideoCodecObserver();

        finish();
    }

    /**
     * Can be called from any thread, because the text is set through runOnUiThread.
     */
    private void postShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(stringBuffer.toString());
            }
        });
    }

    /**
     * Toasts are shown from the UI thread for the same reason.
     */
    private void postText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CallVolteActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * SDK callbacks call this, and the dialog must be built on the UI thread.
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
     * The hint is built only on the first error and takes the place of whatever rlCameraLocal
     * held, sized to the current localWidth and localHeight.
     */
    @Override
    public void onOpenCameraError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraErrorText == null) {
                    cameraErrorText = new TextView(CallVolteActivity.this);
                    cameraErrorText.setBackgroundColor(getResources().getColor(R.color.black));
                    cameraErrorText.setGravity(Gravity.CENTER);
                    cameraErrorText.setTextColor(getResources().getColor(R.color.white));
                    cameraErrorText.setTextSize(20);
                    cameraErrorText.setText("您的摄像头未安装或存在异常");
                    ViewGroup errorTextParent = ((ViewGroup) cameraErrorText.getParent());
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

    /**
     * Both buttons send the user's choice to the SDK and drop the pending timeout, so it does not
     * also refuse later; the dialog cannot be cancelled with back, so an answer or the timeout
     * must close it.
     */
    private void requestSwitchDialog(final int session) {
        dialog = new AlertDialog.Builder(this)
                .setTitle("请求切换成视频")
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMImsManager.getInstance().refuseToVideo(session);
                        timeHandler.removeMessages(EVENT_DISMISS_DIALOG);
                    }
                })
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMImsManager.getInstance().agreeToVideo(session);
                        timeHandler.removeMessages(EVENT_DISMISS_DIALOG);

                    }
                })
                .setCancelable(false)
                .setMessage("是否允许？")
                .create();
        dialog.show();

    }

}
