/*
 * Public entry point for an IMS voice and video calling SDK, reached through a lazily created
 * singleton. init must come first: it stores the app key and context, sets IS_FOR_IMS and
 * initialises VoIPEngine; setDeviceId must also run before anything that sends appKey and deviceId
 * (loginIms, requestImsHost, addContactByVendor). Call, camera and video methods forward to the
 * VoIPEngine or CMVoIPManager singletons, while contact, top-up, fault-report and log methods
 * forward to ConferenceUtil. Shared state lives in static fields of ImsAccout and VoIPConstant and
 * in VoIPSharedPreferences, so every instance and caller sees the same settings.
 */
package com.mobile.voip.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobile.voip.sdk.api.utils.ConferenceUtil;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpVoipClient;
import com.mobile.voip.sdk.callback.AddContactByVendorCallBack;
import com.mobile.voip.sdk.callback.QueryContactCallBack;
import com.mobile.voip.sdk.callback.QueryTopUpStatusCallBack;
import com.mobile.voip.sdk.callback.QueryUserInfoCallBack;
import com.mobile.voip.sdk.callback.RequestImsHostCallBack;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCameraStatusCallBack;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPCommonTransactionCallBack;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.constants.VoIPConstant.CallType;
import com.mobile.voip.sdk.constants.VoIPConstant.ErrorCode;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;
import com.mobile.voip.sdk.model.ImsAccout;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.sysalia.voiceengine.RecordManager;
import org.sysalia.voiceengine.custom.api.InitBuffer;
import org.sysalia.voiceengine.custom.api.InitRecord;
import org.sysalia.voiceengine.custom.api.RecordAudio;
import org.sysalia.voiceengine.custom.api.StartRecording;
import org.sysalia.voiceengine.custom.api.StopRecording;

public class CMImsManager {

    /**
     * Assigned by init together with CMVoIPManager's own copy; stays null until init has run.
     */
    private static Context mAppContext;
    private static final MyLogger sLogger = MyLogger.getLogger("CMImsManager");
    /**
     * Public and static; false until init sets it to true, and nothing in this class resets it.
     */
    public static boolean IS_FOR_IMS = false;

    /**
     * Result of the last account check made by the loginIms callback: 0 when the HTTP request
     * succeeded, -1 when it failed; it keeps its previous value if neither handler runs.
     */
    private int checkResult = 0;

    /**
     * Created on first getInstance call and never replaced afterwards.
     */
    private static CMImsManager sInstance = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CMImsManager() {

    }

    /**
     * Counterpart of registerCommonTransactionCallback; doLogoutIms calls it before deregistering
     * the user.
     */
    private void deregisterCommonTransactionCallback() {
        VoIPEngine.getInstance().deregisterCommonTransactionCallback();
    }

    /**
     * 获取CMImsManager实例
     * @return
     */
    public static CMImsManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (CMImsManager.class) {
                if (sInstance == null) {
                    sInstance = new CMImsManager();
                }
            }
        }

        return sInstance;
    }

    private void registerCommonTransactionCallback(
            VoIPCommonTransactionCallBack callBack) {
        VoIPEngine.getInstance().registerCommonTransactionCallback(callBack);
    }

    /**
     * 提供外部摄像头回传数据接口
     * 注意：当外部摄像头调用时需要调用SetVideoCaptureType与SetPickupType
     * 同时外部摄像头数据格式必须为I420
     *
     * @param cameraid：          0：后置摄像头 1：前置摄像头
     * @param VideoFrame：        等于YUV数据，同時保證YUVLength＝ width＊height*3 / 2
     * @param YUVLength：		YUV数据长度
     * @param videowidth：		摄像头宽
     * @param videoheight：		摄像头高
     * @param screendirection：	0：竖屏 角度0度 1：右横屏 角度 90度 2：竖屏 角度180度  3：左横屏 角度270度
     * @return
     */
    public int ExternalCapturedFrame(int cameraid, byte[] VideoFrame,
                                     int YUVLength, int videowidth, int videoheight,
                                     int screendirection) {
        // Pure pass-through; for a 640x480 I420 frame, YUVLength must be 640*480*3/2 = 460800
        // bytes.
        return VoIPEngine.getInstance().ExternalCapturedFrame(cameraid,
                VideoFrame, YUVLength, videowidth, videoheight,
                screendirection);
    }

    /**
     * 设置本端音频播放设备，默认为听筒，通过此接口设置为免提
     *
     * @param type: 0 听筒(默认)  1 外放
     * @return 0:设置成功 1：设置失败
     */
    public int SetPickupType(int type) {
        return VoIPEngine.getInstance().SetPickupType(type);
    }

    /**
     * 设置版本信息参数，调用SDK时候，系统镜像版本号需要填充
     *
     * @param vender
     */
    public void SetSystemImageVersion(String vender) {
        // Stored in a static field with no validation, so null or empty values are accepted and
        // kept for all later requests.
        ImsAccout.vendorVersion = vender;
    }

    /**
     * 设置视频摄像头
     *
     * @param type ： 0：前置  1：后置
     * @return
     */
    public int SetVideoCaptureType(int type) {
        return VoIPEngine.getInstance().SetVideoCaptureType(type);
    }

    /**
     * 添加通知音视频通话状态回调
     *
     * @param listener
     */
    public void addCallStateListener(VoIPCallStateCallBack listener) {
        // Rejects null here, before anything reaches the engine.
        if (listener == null) {
            throw new NullPointerException("param listener error");
        }
        VoIPEngine.getInstance().addVoIPCallStateCallBack(listener);
    }

    /**
     * 添加联系人
     *
     * @param callName     用户名
     * @param contactPhone 联系人号码
     * @param callBack     添加联系人结果回调
     */
    public void addContactByVendor(final String callName, final String contactPhone, final AddContactByVendorCallBack callBack) {
        // Needs authAppKey and deviceId already set. callBack is used without a null check. An
        // error body that is not JSON is reported with empty code and description.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Sent as a POST body; the logged URL only renders the same parameters as a query string
        // for inspection.
        RequestParams params = new RequestParams();
        params.put("appKey", ImsAccout.authAppKey);
        params.put("deviceId", ImsAccout.deviceId);
        params.put("callName", callName);
        params.put("contactPhone", contactPhone);
        sLogger.i("httpClient url: " + SyncHttpClient.getUrlWithQueryString(false, VoIPConfig.getAddContactByVendorUrl(), params));
        httpClient.post(VoIPConfig.getAddContactByVendorUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sLogger.e("addContact onFailure: " + statusCode + " " + responseString);
                // With no response body there is nothing to parse, so empty code and description
                // are reported.
                if (responseString == null) {
                    callBack.OnAddFailed("", "");
                    return;
                }
                try {
                    // A JSON body missing "errorCode" or "desc" yields null for that value, which
                    // is passed on unchanged.
                    JSONObject jsonObject = JSON.parseObject(responseString);
                    String errCode = jsonObject.getString("errorCode");
                    String desc = jsonObject.getString("desc");
                    callBack.OnAddFailed(errCode, desc);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.OnAddFailed("", "");
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                sLogger.i("addContact onSuccess: " + statusCode + " " + responseString);
                // Any success status counts as added; the response body is only logged.
                callBack.OnAddSuccess();
            }
        });
    }

    /**
     * 添加服务器连接情况回调
     *
     * @param listener
     */
    public void addServerConnectListener(VoIPServerConnectListener listener) {
        if (listener == null) {
            throw new NullPointerException("param listener error");
        }
        VoIPEngine.getInstance().addServerConnectListener(listener);
    }

    /**
     * 同意视频会话
     *
     * @param session
     */
    public void agreeToVideo(int session) {
        CMVoIPManager.getInstance().agreeToVideo(session);
    }

    /**
     * 呼叫号码
     *
     * @param contactId 空间
     * @param phone     cid
     * @param callBack  呼叫相关回调
     */
    public void callOutId(String contactId, String phone, VoIPDialCallBack callBack) {
        // Logged at error level so the SDK version appears in every call log; the dial itself is
        // delegated with the 1-to-1 audio IMS call type.
        sLogger.e("callOutId! ims sdk version: " + getVersion());
        ConferenceUtil.getTelById(contactId, phone, CallType.CALLTYPE_1V1_AUDIO_IMS, callBack);
    }

    /**
     * 关闭摄像头接口
     *
     * @param cameraId 指定要关闭的摄像头Id
     */
    public int closeCamera(int cameraId) {
        sLogger.d("closeCamera");
        return VoIPEngine.getInstance().CloseCamera(cameraId);
    }

    /**
     * 反注册检验NDK层视频编解码器回调
     */
    public void deregisterVideoCodecObserver() {
        CMVoIPManager.getInstance().deregisterVideoCodecObserver();
    }

    /**
     * @deprecated 该函数已禁用，仅输出日志，请勿调用该函数
     */
    @Deprecated
    public void destroy() {
        // Does nothing beyond logging, so no engine or account state is released.
        sLogger.e("destroy");
    }

    /**
     * 注销用户
     */
    public boolean doLogoutIms() {
        // Drops the account-check callback first, then returns the engine's deregistration result.
        deregisterCommonTransactionCallback();
        return VoIPEngine.getInstance().deregisterUserFromIms();
    }

    /**
     * 获取本地SurfaceView,用于视频通话界面小屏幕上显示本地Video
     *
     * @param session
     * @return
     */
    public SurfaceView getLocalPreviewSurfaceView(int session) {
        return CMVoIPManager.getInstance().getLocalPreviewSurfaceView(session);
    }

    /**
     * 获取对端SurfaceView,用于视频通话界面大屏幕上显示对端Video
     *
     * @param session
     * @return
     */
    public SurfaceView getRemoteRenderSurfaceView(int session) {
        return CMVoIPManager.getInstance().getRemoteRenderSurfaceView(session);
    }

    /**
     * 获取IMS SDK当前最新版本号
     */
    public String getVersion() {
        // Fixed string, also written to the log by init and callOutId.
        return "V1.3.0";
    }

    /**
     * 挂断通话
     *
     * @param session
     */
    public void hangUpCall(int session) {
        // The engine's result is only logged; callers get no return value.
        int result = VoIPEngine.getInstance().hangup(session);
        sLogger.i("hangUpCall done ，session is :" + session + " ,result:" + result);
    }

    /**
     * 必须先调该接口初始化
     *
     * @param context
     * @param appkey  appkey，从后台获取
     */
    public void init(Context context, String appkey) {
        sLogger.e("init SDK");
        sLogger.e("ims sdk version: " + getVersion());
        // Both checks throw before any state changes, so a rejected call leaves earlier settings
        // intact; TextUtils.isEmpty treats null and "" alike.
        if (context == null) {
            throw new NullPointerException("param context error");
        }

        if (TextUtils.isEmpty(appkey)) {
            throw new NullPointerException("param appkey error");
        }
        ImsAccout.authAppKey = appkey;

        mAppContext = context;
        CMVoIPManager.mAppContext = context;

        // Calling init again overwrites the key, the context and the flag, then initialises the
        // engine again.
        IS_FOR_IMS = true;
        VoIPEngine.getInstance().init(context);
    }

    /**
     * 注册用户到IMS服务器
     */
    public void loginIms() {
        // The callback returns 0 to report the account as usable and -1 when the HTTP check
        // failed.
        registerCommonTransactionCallback(new VoIPCommonTransactionCallBack() {
            @Override
            public int onCheckUserAccountEnable() {
                sLogger.i("onCheckUserAccountEnable");
                // SyncHttpClient runs the request and its handler on the calling thread before get
                // returns, so checkResult read afterwards reflects this request.
                SyncHttpClient httpClient = new SyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("appKey", ImsAccout.authAppKey);
                params.put("deviceId", ImsAccout.deviceId);
                sLogger.i("httpClient url: " + SyncHttpClient.getUrlWithQueryString(false, VoIPConfig.getImsInfoUrl(), params));
                httpClient.get(VoIPConfig.getImsInfoUrl(), params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        sLogger.e("CheckUserAccountEnable onFailure: " + statusCode + " " + responseString);
                        checkResult = -1;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        sLogger.i("CheckUserAccountEnable onSuccess: " + statusCode + " " + responseString);
                        checkResult = 0;
                    }
                });

                return checkResult;
            }
        });

        sLogger.i("loginIms and request info");
        // The login itself is started by the engine's requestImsInfo once the callback is in
        // place.
        VoIPEngine.getInstance().requestImsInfo();
    }

    /**
     * 打开摄像头接口
     *
     * @param cameraId 指定要打开的摄像头Id
     * @return 是否成功打开
     */
    public int openCamera(int cameraId) {
        sLogger.d("openCamera");
        return VoIPEngine.getInstance().OpenCamera(cameraId);
    }

    /**
     * 接听语音通话
     *
     * @param session
     * @return
     */
    public int pickUpCall(int session) {
        // Returns the engine's pickup result unchanged and logs it together with the session.
        int result = VoIPEngine.getInstance().pickup(session);
        sLogger.d("pickup result :" + result + ",session:" + session);
        return result;
    }

    /**
     * 查询联系人
     *
     * @param hostNum
     * @param queryCallBack
     */
    public void queryImsContact(String hostNum, QueryContactCallBack queryCallBack) {
        // Only the callback is checked; hostNum is passed on as given.
        if (queryCallBack == null) {
            throw new NullPointerException("回调接口不能为null");
        }
        ConferenceUtil.queryContact(hostNum, queryCallBack);
    }

    /**
     * 查询充值状态
     *
     * @param phone
     * @param callBack
     */
    public void queryTopUpStatus(String phone, QueryTopUpStatusCallBack callBack) {
        ConferenceUtil.queryTopUpStatus(phone, callBack);
    }

    /**
     * 查询充值账户信息
     *
     * @param type     查询类型
     * @param phone    查询号码
     * @param callBack 查询回调
     */
    public void queryUserInfo(int type, String phone, QueryUserInfoCallBack callBack) {
        // The host number comes from the static ImsAccout.hostNum, not from the caller; phone is
        // only the number being queried.
        ConferenceUtil.queryUserInfo(ImsAccout.hostNum, type, phone, callBack);
    }

    /**
     * 拒绝视频会话
     *
     * @param session
     */
    public void refuseToVideo(int session) {
        CMVoIPManager.getInstance().refuseToVideo(session);
    }

    /**
     * 注册摄像头自动打开关闭状态监听器,监听到该回调时，可通过
     * CMVoIPManager.openCamera()/closeCamera()打开关闭
     *
     * @param statusCallBack
     */
    public void registerCameraStatusListener(VoIPCameraStatusCallBack statusCallBack) {
        CMVoIPManager.getInstance().registerCameraStatusListener(statusCallBack);
    }

    /**
     * 注册检测Android自带的编解码器回调
     *
     * @param mobeeCodecOb
     */
    public void registerVideoCodecObserver(VoIPCodecObserver mobeeCodecOb) {
        CMVoIPManager.getInstance().registerVideoCodecObserver(mobeeCodecOb);
    }

    /**
     * 删除通知音视频通话状态回调
     *
     * @param listener
     */
    public void removeCallStateListener(VoIPCallStateCallBack listener) {
        if (listener == null) {
            throw new NullPointerException("param listener error");
        }
        VoIPEngine.getInstance().removeCallStateListener(listener);
    }

    /**
     * 删除服务器连接情况回调
     *
     * @param listener
     */
    public void removeServerConnectListener(VoIPServerConnectListener listener) {
        if (listener == null) {
            throw new NullPointerException("param listener error");
        }
        VoIPEngine.getInstance().removeServerConnectListener(listener);
    }

    /**
     * 获取IMS服务器,升级服务器等信息
     *
     * @param callBack
     */
    public void requestImsHost(final RequestImsHostCallBack callBack) {
        // Missing key or device ID are reported through the callback rather than thrown, so
        // callBack must not be null.
        if (TextUtils.isEmpty(ImsAccout.authAppKey)) {
            sLogger.e("requestImsInfo authAppKey: null");
            callBack.onFailed(ErrorCode.ERROR_PARMA_ERROR, "参数异常");
            return;
        }

        if (TextUtils.isEmpty(ImsAccout.deviceId)) {
            sLogger.e("requestImsInfo deviceId: null");
            callBack.onFailed(ErrorCode.ERROR_PARMA_ERROR, "参数异常");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("appKey", ImsAccout.authAppKey);
        params.put("deviceId", ImsAccout.deviceId);

        sLogger.i("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false, VoIPConfig.getImsAdapterUrl(), params));
        // The request goes through HttpVoipClient and answers asynchronously via the handler
        // below.
        HttpVoipClient.get(VoIPConfig.getImsAdapterUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sLogger.e("get Ims Host onFailure: " + statusCode + " " + responseString);
                callBack.onFailed(statusCode, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                sLogger.i("get Ims Host onSuccess: " + statusCode + " " + responseString);
                // An empty body counts as failure and keeps the HTTP status code.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        // If "settings" is missing or the body is not JSON, it counts as a
                        // failure and keeps the HTTP status code.
                        org.json.JSONObject object = new org.json.JSONObject(responseString);
                        org.json.JSONObject settings = object.getJSONObject("settings");
                        // optString stores "" when a key is absent, so a settings object without
                        // these fields still leads to onSuccess.
                        VoIPSharedPreferences.putString("cmcc-ims-host", settings.optString("bizServer"));
                        VoIPSharedPreferences.putString("cmcc-ims-log", settings.optString("logServer"));

                        callBack.onSuccess();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailed(statusCode, responseString);
                    }
                } else {
                    callBack.onFailed(statusCode, responseString);
                }
            }
        });
    }

    /**
     * 向本端设备发生DTMF信号
     *
     * @param session
     * @param dtmfCode 按键码(7~18)
     */
    public synchronized void sendDTMF(int session, int dtmfCode) {
        // KEYCODE_0 is 7 and KEYCODE_POUND is 18, so digits, star and pound pass (e.g. KEYCODE_5 =
        // 12); other codes are logged and dropped. The method is synchronized on the instance, so
        // concurrent sends are serialised.
        if (dtmfCode >= KeyEvent.KEYCODE_0 && dtmfCode <= KeyEvent.KEYCODE_POUND) {
            dtmfCode = ConferenceUtil.converToNum(dtmfCode);
            VoIPEngine.getInstance().sendDTMF(session, dtmfCode);
        } else {
            sLogger.e("keyCode is incorrect");
        }
    }

    /**
     * 音频录制类型
     *
     * @param type
     */
    public void setAudioRecordInputType(int type) {
        // Written to a static field without a range check; the value is read elsewhere in the SDK.
        VoIPConstant.AUDIO_INPUT_TYPE = type;
    }

    /**
     * 音频播放类型
     *
     * @param type
     */
    public void setAudioTrackStreamType(int type) {
        VoIPConstant.STREAM_TYPE = type;
    }

    /**
     * 自定义RecordAudio接口
     *
     * @param recordAudio
     */
    public void setCumstomRecordAudio(RecordAudio recordAudio) {
        // Replaces a recording hook in the RecordManager singleton; the other setCustom/setCumstom
        // methods do the same for their hooks.
        RecordManager.getInstance().setRecordAudio(recordAudio);
    }

    /**
     * 自定义StartRecording接口
     *
     * @param startRecording
     */
    public void setCumstomStartRecording(StartRecording startRecording) {
        RecordManager.getInstance().setStartRecording(startRecording);
    }

    /**
     * 自定义StopRecording接口
     *
     * @param stopRecording
     */
    public void setCumstomStopRecording(StopRecording stopRecording) {
        RecordManager.getInstance().setStopRecording(stopRecording);
    }

    /**
     * 自定义InitBuffer接口
     *
     * @param inintBuffer
     */
    public void setCustomInitBuffer(InitBuffer inintBuffer) {
        RecordManager.getInstance().setInitBuffer(inintBuffer);
    }

    /**
     * 自定义InitRecord接口
     *
     * @param initRecord
     */
    public void setCustomInitRecord(InitRecord initRecord) {
        RecordManager.getInstance().setInitRecord(initRecord);
    }

    /**
     * 设置deviceId
     *
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        // Null or empty IDs throw; without a device ID, requestImsHost fails through its callback.
        if (TextUtils.isEmpty(deviceId)) {
            throw new NullPointerException("param deviceId error");
        }
        ImsAccout.deviceId = deviceId;
    }

    /**
     * 设置来电回调
     *
     * @param listener
     */
    public void setInComingCallListener(VoIPInComingCallListener listener) {
        if (listener == null) {
            throw new NullPointerException("param listener error");
        }
        // Only one incoming-call listener is set on the engine, unlike the add/remove lists used
        // for call state.
        VoIPEngine.getInstance().setVoIPReceiveCallCallBack(listener);
    }

    /**
     * 静音本地采集
     *
     * @param isSilence 是否静音本地采集
     */
    public void setInputMute(boolean isSilence) {
        CMVoIPManager.getInstance().setInputMute(isSilence);
    }

    /**
     * 将当前通道切换为语音
     *
     * @param session
     * @return
     */
    public int switchToAudio(int session) {
        // Returns the engine's result unchanged after logging it.
        int result = VoIPEngine.getInstance().switchToAudio(session);
        sLogger.i("switchToAudio,result:" + result);
        return result;
    }

    /**
     * 将当前通道切换为视频
     *
     * @param session
     * @return
     */
    public int switchToVideo(int session) {
        int result = VoIPEngine.getInstance().switchToVideo(session);
        sLogger.i("switchToVideo,result:" + result);
        return result;
    }

    /**
     * 账户充值
     *
     * @param callId   充值账户关联的cid
     * @param payType  支付类型
     * @param amount   充值金额
     * @param callBack 充值回调
     */
    public void topUpAccount(String callId, int payType, String amount, QueryTopUpStatusCallBack callBack) {
        // The amount is forwarded as a string with no parsing or checks.
        ConferenceUtil.topUpPhone(callId, payType, amount, callBack);
    }

    /**
     * 反注册摄像头状态回调接口
     */
    public void unregisterCameraStatusListener() {
        CMVoIPManager.getInstance().unregisterCameraStatusListener();
    }

    /**
     * 上传故障报表
     *
     * @param desc
     */
    public void uploadFaultReport(String desc) {
        // An empty description is only logged and nothing is sent.
        if (TextUtils.isEmpty(desc)) {
            sLogger.i("uploadFaultReport desc is empty");
            return;
        }
        // Apart from the account name and the description, the arguments are fixed values.
        ConferenceUtil.sendImsFaultReport(ImsAccout.authName, "-1", "0", "", desc, 1);
    }

    /**
     * 上传logcat
     *
     * @param filePath
     * @param callBack
     */
    public void uploadLogcat(final String filePath, final VoIP.CallBack callBack) {
        // When no IMS host is configured it is fetched first, and the upload runs only if that
        // lookup succeeds.
        if (TextUtils.isEmpty(VoIPConfig.getImsHost())) {
            requestImsHost(new RequestImsHostCallBack() {
                @Override
                public void onFailed(int statusCode, String responseString) {
                    // Every host lookup failure is reported as 110002, whatever the HTTP status
                    // was.
                    callBack.onFailed(ErrorCode.ERROR_HTTP_ERROR, responseString);
                }

                @Override
                public void onSuccess() {
                    ConferenceUtil.uploadLog(filePath, callBack);
                }
            });
        } else {
            ConferenceUtil.uploadLog(filePath, callBack);
        }
    }

    /**
     * 呼叫视频号码
     *
     * @param contactId 空间
     * @param phone     cid
     * @param callBack  呼叫相关回调
     */
    public void videoCallOut(String contactId, String phone, final VoIPDialCallBack callBack) {
        // Same path as callOutId but with the 1-to-1 video IMS call type and no version log.
        ConferenceUtil.getTelById(contactId, phone, CallType.CALLTYPE_1V1_VIDEO_IMS, callBack);
    }
}
