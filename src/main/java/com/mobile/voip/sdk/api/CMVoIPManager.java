/*
 * Offers one lazily created facade that checks arguments and forwards calls for login, one-to-one
 * calls, conferences, live streaming and camera and audio control to the VoIPEngine singleton,
 * ConferenceUtil, LiveHttpUtil and VoIPConfig. It keeps little state of its own: the static
 * application context stored by init, a call-in-progress flag, and the account, app key and phone
 * model that doLogin writes into AccountSave, VoIPConfig and VoIPConstant statics. Login runs
 * doLogin, which checks the app key, clears conference events, optionally fetches server
 * configuration first and then calls loginToServer to register with the server. destroy undoes all
 * of this and disposes the engine last.
 */
package com.mobile.voip.sdk.api;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.mobile.voip.sdk.IVoiceExecute;
import com.mobile.voip.sdk.api.utils.ConferenceEventManager;
import com.mobile.voip.sdk.api.utils.ConferenceUtil;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.api.utils.VoIPUtil;
import com.mobile.voip.sdk.api.utils.asyncTask.GetVoIPConfigTask;
import com.mobile.voip.sdk.api.utils.asyncTask.LiveHttpUtil;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCameraStatusCallBack;
import com.mobile.voip.sdk.callback.VoIPCapturedVideoFrameCallback;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPConferenceDataCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceDataListCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceStateCallBack;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveCreateCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveListCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveStatusListener;
import com.mobile.voip.sdk.callback.VoIPLoginCallBack;
import com.mobile.voip.sdk.callback.VoIPMediaStaticsticCallBack;
import com.mobile.voip.sdk.callback.VoIPMessageCallBack;
import com.mobile.voip.sdk.callback.VoIPReservationConferenceCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.constants.VoIPConstant.CallType;
import com.mobile.voip.sdk.constants.VoIPConstant.VideoResolutionType;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.sysalia.videoengine.VideoCaptureAndroid;

/**
 * SDK 主类
 */
public class CMVoIPManager implements IVoiceExecute {

    /**
     * The single shared instance, created on first use by getInstance and never replaced
     * afterwards.
     */
    private static CMVoIPManager instance = null;
    private static final MyLogger sLogger = MyLogger.getLogger("CMVoIPManager");
    /**
     * Application context set by init and returned by getApplicationContext; it stays null until
     * init has run.
     */
    public static Context mAppContext;
    /**
     * Flag kept only for callers: this class reads and writes it solely through getCallState and
     * setCallState, and no call path here changes it.
     */
    private boolean callState = false;

    /**
     * Private so that getInstance is the only way to obtain the manager; constructing it only logs
     * the SDK version.
     */
    private CMVoIPManager() {
        sLogger.i("new VoIP engine, Version is " + getVersion());
    }

    /**
     * 单例模式
     */
    public static CMVoIPManager getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test under the class lock stops two threads that both passed the outer test from
        // each creating a manager.
        if (null == instance) {
            synchronized (CMVoIPManager.class) {
                if (null == instance) {
                    instance = new CMVoIPManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化CMVoIPManager
     *
     * @param context 应用上下文
     */
    public boolean init(Context context) {
        sLogger.e("init SDK");
        // A null context throws before anything is stored, so this method never sets mAppContext
        // to null.
        if (null == context) {
            throw new NullPointerException("context 为空");
        }
        mAppContext = context;
        // The return value is whatever the engine's own init reports; this method adds no result
        // of its own.
        return VoIPEngine.getInstance().init(context);
    }

    public void addServerConnectListener(VoIPServerConnectListener listener) {
        VoIPEngine.getInstance().addServerConnectListener(listener);
    }

    public void removeServerConnectListener(VoIPServerConnectListener listener) {
        VoIPEngine.getInstance().removeServerConnectListener(listener);
    }

    public Context getApplicationContext() {
        return mAppContext;
    }

    /*添加是否通话中判断*/
    public boolean getCallState() {
        return callState;
    }

    public void setCallState(boolean callState) {
        this.callState = callState;
    }

    /**
     * Tears down only the conference event manager; it is shared by release, called before each
     * login, and by destroy.
     */
    private void clear() {
        ConferenceEventManager.getInstance().destroy();
    }

    private void release() {
        clear();
    }

    /**
     * 执行登录动作
     */
    private void loginToServer(Context context, Map<String, String> map, VoIPLoginCallBack loginCallBack) {
        // Starts at 0, so only the explicit failure codes or the engine's register result decide
        // what is reported.
        int rst = 0;
        // The do-while(false) block lets the user-name check break out to the shared failure
        // reporting below instead of repeating the callback call.
        do {
            // The raw account is validated here, but the value actually registered has the app key
            // added by getStringWithAppkey; the context parameter is not used by this method.
            if (!StringUtils.checkUserName(map.get("account"))) {
                sLogger.e("用户名不合法");
                rst = VoIPConstant.VOIP_LOGIN_INVALID_USER;
                break;
            }
            sLogger.i("onLogin,server:" + VoIPConfig.getAddress1v1() + ", port: " + VoIPConfig.getPort());
            rst = VoIPEngine.getInstance().register2Server(VoIPConfig.getAddress1v1(), VoIPConfig.getPort(), StringUtils.getStringWithAppkey(map.get("account")), map.get("appkey"), map.get("accounttoken"));
            // Only a result of exactly 0 counts as success, and the early return keeps the failure
            // callback from also firing.
            if (0 == rst) {
                loginCallBack.onLoginSuccess();
                return;
            }
        } while (false);
        // An engine result of -1 is reported as VOIP_INIT_FAIL; any other non-zero code, or
        // VOIP_LOGIN_INVALID_USER from the check above, reaches onLoginFailed unchanged.
        if (-1 == rst) {
            rst = VoIPConstant.VOIP_INIT_FAIL;
        }
        loginCallBack.onLoginFailed(rst);
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public String getVersion() {
        return VoIPConstant.VOIP_SDK_VERSION;
    }

    /**
     * 执行登录
     *
     * @param loginCallBack 登录回调结果
     */
    public synchronized void doLogin(Map<String, String> params, VoIPLoginCallBack loginCallBack) {
        // Synchronized on the manager, so two doLogin calls cannot overlap while they write the
        // shared account statics; null params or callback throw before any of them are written.
        if (null == params || null == loginCallBack) {
            throw new NullPointerException("入参为空");
        }
        VoIPConstant.VOIP_PHONE_MODEL = "手机型号:" + Build.MODEL;
        // The account, app key and token are copied into AccountSave before the key is checked, so
        // these fields already hold the new values even when the check below throws.
        AccountSave.account = params.get("account");
        AccountSave.appkey = params.get("appkey");
        AccountSave.accountToken = params.get("accounttoken");
        sLogger.i("doLogin,model: " + VoIPConstant.VOIP_PHONE_MODEL + " ,account: " + AccountSave.account + " ,appkey: " + AccountSave.appkey);
        // The trimmed key must be exactly six digits followed by two letters: "123456ab" passes,
        // while "12345abc" or an empty key throws RuntimeException and no login is attempted.
        if (TextUtils.isEmpty(AccountSave.appkey) || !AccountSave.appkey.trim().matches("^\\d{6}[a-zA-Z]{2}$")) {
            throw new RuntimeException("app key 传入出错,应该为6位数字后加2位字母");
        }
        // The key is stored trimmed and lower-cased, so " 123456AB " becomes "123456ab" in
        // VoIPConfig.
        VoIPConfig.appkey = AccountSave.appkey.trim().toLowerCase();
        // Conference events left from an earlier session are destroyed before the new login
        // begins.
        release();
        // When a configuration server address is set, login waits for GetVoIPConfigTask and starts
        // only from its onSuccess; otherwise loginToServer runs directly on the calling thread.
        if (!TextUtils.isEmpty(VoIPConfig.getServerConfigAddress())) {
            /*先请求配置信息，成功后再登录。*/
            GetVoIPConfigTask mTask = new GetVoIPConfigTask(new VoIP.CallBack() {
                @Override
                public void onSuccess() {
                    sLogger.i("get voip config done");
                    // Uses the params and callback captured from doLogin, so the same account data
                    // is registered once the configuration has arrived.
                    loginToServer(mAppContext, params, loginCallBack);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    sLogger.e("voip登陆失败：" + msg);
                    // A configuration failure is reported with the task's own error code and no
                    // registration is attempted.
                    loginCallBack.onLoginFailed(errorCode);
                }
            });
            sLogger.d("GetVoIPConfigTask" + VoIPConfig.getServerConfigAddress());
            mTask.execute(VoIPConfig.getServerConfigAddress());
        } else {
            loginToServer(mAppContext, params, loginCallBack);
        }
    }

    /**
     * 执行登出
     */
    public boolean doLogout() {
        // Returns the engine's result for leaving the VoIP server; the IMS registration is left
        // alone here and is ended separately by doLogoutIms.
        return VoIPEngine.getInstance().deregisterUserFromServer();
    }

    /**
     * 执行注销ims的登录请求
     */
    public boolean doLogoutIms() {
        return VoIPEngine.getInstance().deregisterUserFromIms();
    }

    /**
     * 执行ims的登录请求
     *
     * @param subscribeTick  订阅过期时间
     * @param domain         ims服务器所属域
     * @param imsServerHost  服务器地址
     * @param account        账号
     * @param password       密码
     * @param imsProxyServer ims服务器端口
     */
    public int register2Ims(String account, String password, int imsProxyServer, String imsServerHost, String domain, String subscribeTick, String contactor) {
        // Every string argument must be non-null or NullPointerException is thrown; the proxy port
        // is a primitive and passes through unchecked.
        if (null == account || null == password || null == imsServerHost || null == domain || null == subscribeTick || null == contactor) {
            throw new NullPointerException("入参为空");
        }
        return VoIPEngine.getInstance().registerUser2ServerBySip(account, password, imsProxyServer, imsServerHost, domain, subscribeTick, contactor);
    }

    /**
     * 注册摄像头状态回调
     */
    public void registerCameraStatusListener(VoIPCameraStatusCallBack voIPCameraStatusCallBack) {
        VoIPEngine.getInstance().registerVoIPCameraStatusCallBack(voIPCameraStatusCallBack);
    }

    /**
     * 注销摄像头状态回调
     */
    public void unregisterCameraStatusListener() {
        VoIPEngine.getInstance().unregisterVoIPCameraStatusCallBack();
    }

    @Override
    public int callOut(String number, int type, VoIPDialCallBack callBack) {
        String dstNumber;
        // The whole number must be non-empty and consist only of digits, letters, '*', '#', '+'
        // and '_'; otherwise the callback, when present, gets error 1 and -1 is returned without
        // calling the engine.
        if (TextUtils.isEmpty(number) || !number.matches("[*#+0-9A-Za-z_]*$")) {
            if (null != callBack) {
                callBack.onHandleDialError(1);
            }
            return -1;
        }

        // IMS call types dial the number without the app key, while every other type dials it with
        // the app key added.
        if (CallType.CALLTYPE_1V1_AUDIO_IMS == type || CallType.CALLTYPE_1V1_VIDEO_IMS == type) {
            dstNumber = StringUtils.getStringWithOutAppKey(number);
        } else {
            dstNumber = StringUtils.getStringWithAppkey(number);
        }
        sLogger.e("voip call:" + dstNumber + ",type:" + type);
        int result = VoIPEngine.getInstance().callOut(dstNumber, type);
        // A non-negative engine result counts as success. With a null callback even a successful
        // result falls to the else branch, where it is only logged; the raw engine result is
        // returned in every case.
        if (result >= 0 && null != callBack) {
            callBack.onHandleDialSuccess(result);
        } else {
            sLogger.w("call failed:" + dstNumber + ",reason:" + result);
            if (null != callBack) {
                // Error 2 marks a failure reported by the engine, as distinct from error 1 for a
                // number rejected above.
                callBack.onHandleDialError(2);
            }
        }
        return result;
    }

    /**
     * 加入会议
     */
    public void joinConference(String number, int type, VoIPDialCallBack callBack) {
        sLogger.i("joinConference,number:" + number + ",type:" + type);
        // Goes through the same number check and app key handling as callOut, but the returned
        // session or error code is discarded, so callers learn the outcome only through the
        // callback.
        callOut(number, type, callBack);
    }

    @Override
    public void hangUpCall(int session) {
        // The engine result is only logged, so callers cannot tell here whether the hang-up
        // succeeded.
        int ret = VoIPEngine.getInstance().hangup(session);
        sLogger.i("hangUpCall done ，session is :" + session + " ,result:" + ret);
    }

    /**
     * Order matters: conference events are cleared, then the server and IMS logouts run through
     * the engine, and the engine is disposed only after both have used it.
     */
    public void destroy() {
        sLogger.e("destroy");
        clear();
        doLogout();
        doLogoutIms();
        VoIPEngine.getInstance().dispose();
    }

    /**
     * 同意切换到视频
     */
    public void agreeToVideo(int session) {
        sLogger.e("agreeToVideo");
        VoIPEngine.getInstance().agreeSwitchToVideo(session);
    }

    /**
     * 拒绝切换到视频
     */
    public void refuseToVideo(int session) {
        sLogger.i("refuseToVideo,session:" + session);
        VoIPEngine.getInstance().refuseSwitchToVideo(session);
    }

    public void switchToVideo(int session) {
        int ret = VoIPEngine.getInstance().switchToVideo(session);
        sLogger.i("switchToVideo,result:" + ret);
    }

    public void switchToAudio(int session) {
        int ret = VoIPEngine.getInstance().switchToAudio(session);
        sLogger.i("switchToAudio,result:" + ret);
    }

    /**
     * 接听电话
     */
    @Override
    public int pickUpCall(int session) {
        int ret = VoIPEngine.getInstance().pickup(session);
        sLogger.d("pickup result :" + ret + ",session:" + session);
        return ret;
    }

    /**
     * 切换摄像头状态
     *
     * @param status 0->后置摄像头 1->前置摄像头
     */
    public int switchCamera(int session, int status) {
        // Only 0 (back) and 1 (front) are accepted; any other value throws IllegalStateException
        // before the engine is asked to switch cameras.
        if (Camera.CameraInfo.CAMERA_FACING_BACK != status && Camera.CameraInfo.CAMERA_FACING_FRONT != status) {
            throw new IllegalStateException("Illegal camera index " + status + " , only " + "CameraInfo.CAMERA_FACING_BACK(0) or CameraInfo.CAMERA_FACING_FRONT(1)");
        }
        return VoIPEngine.getInstance().switchCameraDevice(session, status);
    }

    /**
     * 发送DTMF 号码
     */
    @Override
    public synchronized void sendDTMF(int session, int keyCode) {
        // Android key codes run from KEYCODE_0 (7) through KEYCODE_POUND (18), which covers the
        // ten digits, '*' and '#'; these are converted by ConferenceUtil.converToNum before
        // sending, and any other key is only logged.
        if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_POUND)) {
            int transformKey = ConferenceUtil.converToNum(keyCode);
            VoIPEngine.getInstance().sendDTMF(session, transformKey);
        } else {
            sLogger.e("keyCode is incorrect");
        }
    }

    /**
     * 获得本地预览SurfaceView视图
     */
    public SurfaceView getLocalPreviewSurfaceView(int session) {
        // Returns whatever preview view the engine holds for the session.
        return VoIPEngine.getInstance().getLocalCameraPreviewView(session);
    }

    /**
     * 获得远端的视频SurfaceView视图
     */
    public SurfaceView getRemoteRenderSurfaceView(int session) {
        // Always asks for remote render index 0 of the session.
        return VoIPEngine.getInstance().getRemoteRenderView(session, 0);
    }

    /**
     * 注册获取通话状态回调
     */
    public void addCallStateListener(VoIPCallStateCallBack callStateCallback) {
        // A null listener is rejected with NullPointerException; removeCallStateListener below
        // does no such check.
        if (null == callStateCallback) {
            throw new NullPointerException("回调接口不能为null");
        }
        VoIPEngine.getInstance().addVoIPCallStateCallBack(callStateCallback);
    }

    /**
     * 移除获取通话状态回调
     */
    public void removeCallStateListener(VoIPCallStateCallBack callStateCallback) {
        VoIPEngine.getInstance().removeCallStateListener(callStateCallback);
    }

    /**
     * 注册来电回调
     */
    public void addInComingCallListener(VoIPInComingCallListener inComingCallCallback) {
        if (null == inComingCallCallback) {
            throw new NullPointerException("回调接口不能为null");
        }
        // Unlike the call state listeners, the incoming call listener is passed to a setter on the
        // engine rather than an add method.
        VoIPEngine.getInstance().setVoIPReceiveCallCallBack(inComingCallCallback);
    }

    /**
     * 对指定通话设置麦克风静音状态。
     *
     * @param session   呼叫会话ID
     * @param isSilence 静音标识，true：静音，false：不静音
     */
    @Override
    public void setInputMute(int session, boolean isSilence) {
        // Mutes or unmutes the microphone for one session; the overload below takes no session and
        // applies to all calls.
        sLogger.e("setInputMute,session:" + session + ",ismute:" + isSilence);
        VoIPEngine.getInstance().setInputMute(session, isSilence);
    }

    /**
     * 对所有通话设置麦克风静音状态。
     *
     * @param isSilence 静音标识，true：静音，false：不静音
     */
    @Override
    public void setInputMute(boolean isSilence) {
        sLogger.e("setInputMute:" + isSilence);
        VoIPEngine.getInstance().setInputMute(isSilence);
    }

    /**
     * 打开摄像头
     *
     * @param resIndex 0->后置摄像头 ,1->前置摄像头
     */
    public int OpenCamera(int resIndex) {
        // Takes the same 0/1 camera index as switchCamera, but passes it to the engine without the
        // range check.
        return VoIPEngine.getInstance().OpenCamera(resIndex);
    }

    /**
     * 刷新摄像头信息
     *
     * @param resIndex 0->后置摄像头 ,1->前置摄像头
     */
    public int refreshCameraInfo(int resIndex) {
        return VoIPEngine.getInstance().RefreshCameraInfo(resIndex);
    }

    /**
     * 关闭摄像头
     *
     * @param resIndex 0->后置摄像头 ,1->前置摄像头
     */
    public int CloseCamera(int resIndex) {
        return VoIPEngine.getInstance().CloseCamera(resIndex);
    }

    /**
     * 获取摄像头是否可以使用
     */
    public int getCameraStatus(int resIndex) {
        return VoIPEngine.getInstance().getCamearaStatus(resIndex);
    }

    /**
     * 设置输出声音静音状态
     *
     * @param session   呼叫会话ID
     * @param isSilence 静音标识：ture 静音 false 不静音
     */
    @Override
    public void setOutputMute(int session, boolean isSilence) {
        // Output mute for one session; the single-argument overload below covers all calls.
        sLogger.e("setOutMute,session:" + session + ",ismute:" + isSilence);
        VoIPEngine.getInstance().setOutputMute(session, isSilence);
    }

    /**
     * 设置所有的输出声音静音状态
     *
     * @param isSilence 静音标识：ture 静音 false 不静音
     */
    @Override
    public void setOutputMute(boolean isSilence) {
        sLogger.e("setOutputMute:" + isSilence);
        VoIPEngine.getInstance().setOutputMute(isSilence);
    }

    /**
     * 判断是否可用摄像头
     */
    public boolean isCameraAvailable() {
        sLogger.i("isCameraAvailable");
        // Answered by VoIPUtil directly, not by the engine.
        return VoIPUtil.hasCamera();
    }

    /**
     * 判断是否可用麦克风
     */
    public boolean isMicAvailable() {
        sLogger.i("isMicAvailable");
        return VoIPUtil.isMicAvailable();
    }

    /**
     * 获取摄像头数量
     */
    public int getCameraNum() {
        return VoIPEngine.getInstance().getCameraNum();
    }

    /**
     * 设置扬声器类型
     */
    public void setAudioTrackStreamType(int audioTrackStreamType) {
        // Writes a global static without validation; the value is not sent to the engine at this
        // point.
        VoIPConstant.STREAM_TYPE = audioTrackStreamType;
    }

    /**
     * 开启音频回调
     */
    public void startAudioCallBack() {
        VoIPEngine.getInstance().startAudioCallBack();
    }

    /**
     * 关闭音频回调
     */
    public void stopAudioCallBack() {
        VoIPEngine.getInstance().stopAudioCallBack();
    }

    public int setCallForwardingFlag(boolean bEnable) {
        return VoIPEngine.getInstance().setCallForwardingFlag(bEnable);
    }

    public void setSDKVideoConfig() {
        VoIPEngine.getInstance().setSDKVideoConfig();
    }

    public boolean setAppName(String appName) {
        return VoIPEngine.getInstance().setAppName(appName);
    }

    public void setClientTypeAndroidPhone() {
        VoIPEngine.getInstance().SetClientTypeAndroidPhone();
    }

    public int SendUserDefineMessage(String userName, String data) {
        return VoIPEngine.getInstance().SendUserDefineMessage(userName, data);
    }

    public int SendUserDefineBroadcastMessage(int session, String data) {
        return VoIPEngine.getInstance().SendUserDefineBroadcastMessage(session, data);
    }

    public int SendConferenceTextMessage(int session, String target, String text, boolean flag) {
        return VoIPEngine.getInstance().SendConferenceTextMessage(session, target, text, flag);
    }

    public int registerVideoCodecObserver(VoIPCodecObserver voipCodecObserver) {
        return VoIPEngine.getInstance().RegisterVideoCodecObserver(voipCodecObserver);
    }

    public int deregisterVideoCodecObserver() {
        return VoIPEngine.getInstance().DeregisterVideoCodecObserver();
    }

    public int ExternalCapturedFrame(int session, byte[] sampleBuffer, int bufferSize,
                                     int frameBufferIndex, int rotateDegree, int flipFlag) {
        // All frame parameters go to the engine unchanged; buffer size and index are not checked
        // against the array.
        return VoIPEngine.getInstance().ExternalCapturedFrame(session, sampleBuffer, bufferSize, frameBufferIndex, rotateDegree, flipFlag);
    }

    public int SetVideoCaptureType(int capturedType) {
        return VoIPEngine.getInstance().SetVideoCaptureType(capturedType);
    }

    public int SetSeiFrame(int session, String data) {
        return VoIPEngine.getInstance().SetSeiFrame(session, data);
    }

    public int SetScreenRotationDegrees(int rotateDegrees) {
        return VoIPEngine.getInstance().SetScreenRotationDegrees(rotateDegrees);
    }

    public int StartTVLocalVideoAndInfoRemote() {
        return VoIPEngine.getInstance().StartTVLocalVideoAndInfoRemote();
    }

    public int StopTVLocalVideoAndInfoRemote() {
        return VoIPEngine.getInstance().StopTVLocalVideoAndInfoRemote();
    }

    /**
     * 设置心跳时间
     */
    public void SetHeartBeatTimePeriold(int timePeriod) {
        VoIPEngine.getInstance().SetHeartBeatTimePeriold(timePeriod);
    }

    /**
     * 设置变声模式
     *
     * @param enable 是否开启变声
     * @param type   变声模式
     */
    public int setVoiceChangeMode(boolean enable, int type) {
        sLogger.d("SetVoiceChangeStatus, enable:" + enable + " ,mode:" + type);
        return VoIPEngine.getInstance().SetVoiceChangeStatus(enable, type);
    }

    /**
     * 设置是否开启视频模块为横屏
     */
    public int setVideoRotationLandscape(boolean flag) {
        return VoIPEngine.getInstance().setVideoRotationLandscape(flag);
    }

    /**
     * 注册外部像素数据的回调
     */
    public void registerCapturedFrameCallback(VoIPCapturedVideoFrameCallback voIPCapturedVideoFrameCallback) {
        // The frame callback is set on VideoCaptureAndroid directly rather than through the
        // engine, and unregisterCapturedFrameCallback below clears it there.
        VideoCaptureAndroid.setVideoDataCallback(voIPCapturedVideoFrameCallback);
    }

    public void unregisterCapturedFrameCallback() {
        VideoCaptureAndroid.unregisterVideoDataCallback();
    }

    public int onExternalCaptureData(int width, int height, ByteBuffer byteBuffer, int format, int rotate,
                                     int remoteRenderId) {
        // The engine's outcome is not returned; this method always reports 0.
        VoIPEngine.getInstance().onExternalCaptureData(width, height, byteBuffer, format, rotate, remoteRenderId);
        return 0;
    }

    /**
     * 设置美颜相关参数
     *
     * @param enable      美颜是否开启。true：开启，false：关闭
     * @param faceEnhance 美颜参数
     */
    public void setFaceEnhanceParams(int session, boolean enable, float faceEnhance) {
        VoIPEngine.getInstance().setFaceEnhanceParams(session, enable, faceEnhance);
    }

    /**
     * 设置面部特效模式
     */
    public void setFacialSpecialEffectsMode(int session, int mode) {
        VoIPEngine.getInstance().setFacialSpecialEffectsMode(session, mode);
    }

    /**
     * 获取历史会议列表
     *
     * @param account 组会议用户名
     */
    public void requestConferenceList(String account, VoIPConferenceDataListCallBack callback) {
        sLogger.i("requestConferenceList");
        ConferenceUtil.getMyConferenceList(account, callback);
    }

    /**
     * 根据会议号和密码，获取会议基本信息
     */
    public void requestMeetingInfo(String meetingNum, String meetingPwd, VoIPConferenceDataCallBack callback) {
        sLogger.i("getMeetingInfo");
        ConferenceUtil.getMeetingInfo(meetingNum, meetingPwd, callback);
    }

    /**
     * 请求普通成员的会议信息：主持人等
     *
     * @param meetingNum 会议号
     * @param account    请求者
     */
    public void requestMemberConferenceInfo(String account, String meetingNum, VoIPConferenceDataCallBack callback) {
        sLogger.i("requestMemberConferenceInfo");
        ConferenceUtil.searchOtherConferenceInfo(account, meetingNum, callback);
    }


    /**
     * 创建即时会议
     */
    @Override
    public void createConference(VoIPInstantConferenceCallBack callBack, int type, String host, List<String> members) {
        sLogger.e("createInstantConference");
        // Instant conferences are created with CONFERENCE_TYPE_CALL and a start time of "0",
        // unlike the reservation path, which supplies a formatted time and a length.
        ConferenceUtil.createConference(callBack, type, VoIPConstant.CONFERENCE_TYPE_CALL, host, members, "0", null);
    }

    @Override
    public int callLive(String domain, int type) {
        // An empty or null address returns -1 without calling the engine. Unlike callOut, the
        // address is neither pattern-checked nor given the app key, and no callback is involved.
        if (TextUtils.isEmpty(domain)) {
            sLogger.e("live domain is empty");
            return -1;
        }
        sLogger.e("live domain: " + domain);
        return VoIPEngine.getInstance().callOut(domain, type);
    }

    /**
     * 创建预约会议
     *
     * @param callBack 创建回调
     * @param type     会议技术类型
     * @param map      定时参数：{"year":2016,"month":4,"day":10,"hour":9,"minute":30}
     */
    @Override
    public void createReservationConference(VoIPReservationConferenceCallBack callBack, int type, String host, List<String> members, Map<String, Integer> map, int length) {
        String startTime;
        // A null or empty map, or one lacking a date key, is reported through onError instead of an
        // exception. The callback itself is not null-checked.
        if (null == map || map.size() <= 0
                || !map.keySet().containsAll(Arrays.asList("year", "month", "day", "hour", "minute"))) {
            callBack.onError("输入map年月日时分属性值为空");
            return;
        }
        int year = map.get("year");
        int month = map.get("month");
        int day = map.get("day");
        int hour = map.get("hour");
        int minute = map.get("minute");
        // Years 2037 and later are rejected before the date is formatted or checked, and the
        // reason goes to onError.
        if (year >= 2037) {
            callBack.onError("预约年份不能是2037年或之后");
            return;
        }
        // Each part goes through single2Double and the parts are joined as year-month-day
        // hour:minute; checkValidDate then returns null for a date it rejects, which is reported
        // through onError.
        startTime = StringUtils.single2Double(year) + "-" + StringUtils.single2Double(month) + "-" + StringUtils.single2Double(day) + " " + StringUtils.single2Double(hour) + ":" + StringUtils.single2Double(minute);
        startTime = StringUtils.checkValidDate(startTime);
        if (null == startTime) {
            callBack.onError("输入map中年月日时分属性值有误");
            return;
        }
        sLogger.e("createReservationConference");
        // Passes the conference length, which the instant conference path has no parameter for.
        ConferenceUtil.createConference(callBack, type, VoIPConstant.CONFERENCE_TYPE_RESERVERATION, host, members, startTime, length, null);
    }


    /**
     * 用户负责的会议进行管理，包括锁会议、邀请、踢人、静音、结束会议。
     */

    /**
     * 预约会议邀请成员
     *
     * @param conferenceId 预约会议号
     * @param members      被邀请人
     */
    public void inviteConferenceMembers(String conferenceId, List<String> members, VoIP.CallBack callBack) {
        sLogger.e("inviteConferenceMembers");
        // Conference id, members and callback are passed through unchanged; failures arrive only
        // through the callback.
        ConferenceUtil.inviteMembersToConference(conferenceId, members, callBack);
    }

    /**
     * 锁定指定会议
     */
    public void lockConference(String conferenceId, String isLock, String account, VoIP.CallBack callBack) {
        sLogger.i("lockConference");
        // ConferenceUtil takes the account first and the lock flag last, a different order from
        // this method's parameters.
        ConferenceUtil.lockConference(account, conferenceId, isLock, callBack);
    }

    /**
     * 踢人
     */
    public void kickOutConferenceMember(String memberName, String manager, VoIP.CallBack callBack) {
        sLogger.e("kickMemberFromConference");
        // The manager goes first and the member second, the reverse of this method's parameter
        // order.
        ConferenceUtil.kickMemberFromConference(manager, memberName, callBack);
    }

    /**
     * 结束会议
     */
    public void closeConference(String conferenceId, String manager, VoIP.CallBack callBack) {
        sLogger.i("closeConference");
        // As with kicking, the manager is passed before the conference id.
        ConferenceUtil.closeConference(manager, conferenceId, callBack);
    }

    /**
     * 设置会议与会者静音或取消静音
     */
    public void setConferenceMemberMute(String isMute, String conferenceId, String account, String memberName, VoIP.CallBack callBack) {
        sLogger.i("setConferenceMemberMute");
        // The arguments are reordered to member, conference, account and mute flag; keep this
        // mapping when either signature changes.
        ConferenceUtil.setMemberMute(memberName, conferenceId, account, isMute, callBack);
    }

    /**
     * 设置VoIP服务器地址
     */
    public void setVoipServerAddress(String backupServerAddress, String mainServerAddress) {
        // Backup address comes first and main address second, in both this method and VoIPConfig.
        VoIPConfig.setVoipServerAddress(backupServerAddress, mainServerAddress);
    }

    /**
     * 设置适配服务器地址
     */
    public void setAdapterServerAddress(String adapterServerAddress) {
        VoIPConfig.setAdapterServerAddress(adapterServerAddress);
    }

    /**
     * 设置媒体统计结果回调接口
     */
    public void registerMediaStaitcsticCallback(VoIPMediaStaticsticCallBack voipMediaStaticsticCallBack) {
        VoIPEngine.getInstance().registerMediaStaitcsticCallback(voipMediaStaticsticCallBack);
    }

    public void deregisterMediaStaitcsticCallback() {
        VoIPEngine.getInstance().deregisterMediaStaitcsticCallback();
    }

    /**
     * 注册直播状态回调
     */
    public void registerLiveStatusListener(VoIPLiveStatusListener voIPLiveStatusListener) {
        VoIPEngine.getInstance().registerVoIPLiveStatusListener(voIPLiveStatusListener);
    }

    public void unregisterLiveStatusListener() {
        VoIPEngine.getInstance().unregisterVoIPLiveStatusListener();
    }

    /**
     * 根据应用不同的模式设定不同的采集参数
     *
     * @param nRenderID 渲染ID
     */
    public int setVideoResolutionType(int resolutionType, int nRenderID) {
        VoIPEngine.CamResolutionType type;
        // Values outside Basic..Super return -2 without calling the engine; the Basic default set
        // here is replaced by the chain below.
        if (resolutionType < VideoResolutionType.Basic || resolutionType > VideoResolutionType.Super) {
            return -2;
        } else {
            type = VoIPEngine.CamResolutionType.ResolutionTypeBasic;
        }
        if (VideoResolutionType.Basic == resolutionType) {
            type = VoIPEngine.CamResolutionType.ResolutionTypeBasic;
        } else if (VideoResolutionType.Standard == resolutionType) {
            type = VoIPEngine.CamResolutionType.ResolutionTypeStandard;
        } else if (VideoResolutionType.High == resolutionType) {
            type = VoIPEngine.CamResolutionType.ResolutionTypeHigh;
        } else {
            type = VoIPEngine.CamResolutionType.ResolutionTypeSuper;
        }
        return VoIPEngine.getInstance().setCameraResolutionDefaultType(type, nRenderID);
    }

    /**
     * 设置直播服务器地址
     */
    public void setLiveServerAddress(String serverAddress) {
        VoIPConfig.setLiveServerAddress(serverAddress);
    }

    /**
     * 打开或关闭直播摄像头
     */
    public int toggleLiveCamera(int session, boolean enable) {
        return VoIPEngine.getInstance().toggleLiveCamera(session, enable);
    }

    /**
     * 设置会议消息监听器
     */
    public void setRecvConferenceTextMessage(VoIPMessageCallBack Msgcallback) {
        VoIPEngine.getInstance().setRecvConferenceTextMessage(Msgcallback);
    }

    public int addConferenceStateListener(VoIPConferenceStateCallBack callBack) {
        VoIPEngine.getInstance().addConferenceStateListener(callBack);
        // Always returns 0 whatever the engine does, whereas removeConferenceStateListener returns
        // the engine's result.
        return 0;
    }

    public int removeConferenceStateListener(VoIPConferenceStateCallBack callBack) {
        return VoIPEngine.getInstance().removeConferenceStateListener(callBack);
    }

    /**
     * 注册实时会议相关监听
     *
     * @param conferenceId 会议号
     * @param type         监听类型
     */
    public void addConferenceInfoListener(String conferenceId, int type, VoIPConferenceInfoCallBack voIPConferenceInfo) {
        sLogger.i("addConferenceInfoListener");
        // Only the callback is checked for null; the conference id and type go to the engine as
        // given.
        if (null == voIPConferenceInfo) {
            throw new NullPointerException("回调接口不能为null");
        }
        VoIPEngine.getInstance().addConferenceInfoListener(conferenceId, type, voIPConferenceInfo);
    }

    public void removeConferenceInfoListener() {
        VoIPEngine.getInstance().removeConferenceInfoListener();
    }

    /**
     * 获取已上线直播列表
     *
     * @param start 开始查询的窗口号
     * @param last  单窗口查询结果数
     */
    public void queryOnlineLiveList(final int start, final int last, VoIPLiveListCallBack liveCallback) {
        sLogger.i("queryOnlineLiveList");
        // The window start and result count go to LiveHttpUtil unchanged, and results arrive
        // through the callback.
        LiveHttpUtil.queryOnlineLiveList(start, last, liveCallback);
    }

    /**
     * 通过直播appName,streamName,拼接user,password，加入直播
     *
     * @param appName
     * @param streamName 流名称
     * @param user       用户名
     * @param password   密码
     */
    public int joinLive(String appName, String streamName, String user, String password) {
        StringBuilder url = new StringBuilder();
        // The configured pull URL pattern is filled with appName, streamName, user and password in
        // that order.
        url.append(String.format(VoIPConfig.getRtmpPullUrl(), appName, streamName, user, password));
        // Joining goes through callLive as a viewer call, so an empty formatted URL returns -1
        // without reaching the engine; otherwise the engine's result is returned.
        int liveResult = callLive(url.toString(), CallType.CALLTYPE_LIVE_VIEWER);
        sLogger.e("join Live result :" + liveResult);
        return liveResult;
    }

    /**
     * 查询直播信息
     *
     * @param liveId               直播标识
     * @param voIPLiveInfoCallBack 直播信息回调接口
     */
    public void queryLiveInfo(String liveId, VoIPLiveInfoCallBack voIPLiveInfoCallBack) {
        sLogger.i("queryLiveInfo");
        // The request runs through LiveHttpUtil, and the result comes back only through the
        // callback.
        LiveHttpUtil.queryLiveInfo(liveId, voIPLiveInfoCallBack);
    }

    /**
     * 创建直播间
     *
     * @param modeId                 模板标识
     * @param coverKey               封面标识
     * @param liveName               直播间名称
     * @param voIPLiveCreateCallBack 直播创建回调接口
     */
    public void createLive(String modeId, String coverKey, String liveName, VoIPLiveCreateCallBack voIPLiveCreateCallBack) {
        sLogger.i("createLive");
        // The template id, cover key and room name go to LiveHttpUtil unchanged.
        LiveHttpUtil.createLive(modeId, coverKey, liveName, voIPLiveCreateCallBack);
    }

    /**
     * 删除直播
     *
     * @param liveId 直播标识
     */
    public void deleteLive(String liveId, VoIP.CallBack callBack) {
        sLogger.i("deleteLive");
        // Deletion is reported through the generic VoIP.CallBack rather than a live-specific
        // callback.
        LiveHttpUtil.deleteLive(liveId, callBack);
    }

    /**
     * 点赞操作
     *
     * @param liveId 直播标识
     */
    public void addPraiseLive(String liveId, VoIP.CallBack callBack) {
        sLogger.i("queryLiveInfo");
        // The liking request is sent through LiveHttpUtil, and its outcome reaches the caller only
        // through the callback.
        LiveHttpUtil.addPraiseLive(liveId, callBack);
    }

}
