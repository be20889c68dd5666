/*
 * Binds the Java side to the native VoIP engine through JNI. Every method is declared native, so
 * each call crosses into the loaded libraries, and the Java side holds no state of its own. The
 * static initializer runs on first use of the class and loads openh264 before voipengine. If
 * either library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class
 * fails to initialize. Observers and callbacks are handed to the engine through the Register*
 * methods, and matching Deregister* methods detach them. Call-control methods pick their session
 * through an int sequence argument.
 */
package com.mobile.voip.sdk.voipengine;

import android.content.Context;
import android.view.SurfaceView;

import com.mobile.voip.sdk.callback.VoIPTraceCallBack;

import java.nio.ByteBuffer;

public class NativeEngineInterface
{
    static
    {
        // Loaded first so that it is already in the process when voipengine loads.
        System.loadLibrary("openh264");
        System.loadLibrary("voipengine");
    }
    
    public native int AgreeSwitchToVideo(int callSeq);
    public native int CallOutWithCallPriority(int callType, String calleeNumber, int callSeq, String caller);
    public native int Callout(int callSeq, String calleeNumber, int callType);
    public native int CloseCamera(int cameraId);
    public native int CloseLiveCamera(int liveSeq, boolean isFront);
    /**
     * Takes an untyped Object as the adapter; the native side decides what it accepts.
     */
    public native int Create(Object engineAdapter);
    /**
     * Returns a SurfaceView built by native code for the given size and Context.
     */
    public native SurfaceView CreateRendererWindow(int width, int height, Context context);
    public native int DeregisterCommonTransactionCallback();
    public native int DeregisterMediaStatisticsObserver();
    public native int DeregisterSignalingObserver();
    public native int DeregisterTraceCallback();
    public native int DeregisterUserFromIms();
    public native int DeregisterUserFromServer();
    public native int DeregisterVideoCodecObserver();
    /**
     * Returns nothing, so a failure here cannot be seen as a status code.
     */
    public native void Dispose();
    public native int EnableAudioCodecType(int codec, boolean enable);
    /**
     * Passes a frame as a byte array with explicit length, size and rotation;
     * OnExternalCaptureData below passes one as a ByteBuffer with a stream number and timestamp.
     */
    public native int ExternalCapturedFrame(int videoSourceId, byte[] video_frame, int video_frame_length, int width, int height, int rotation);
    public native int GetAvailableSessionSeq();
    public native float GetCameraWidthHeightRatio(int liveSeq);
    public native boolean GetInputMute(int callSeq);
    public native int GetLiveAvailableSessionSeq();
    public native boolean GetOutputMute(int callSeq);
    public native String GetUserPasswordEncrypted();
    public native String GetVersion();
    public native int Hangup(int callSeq);
    public native int OnExternalCaptureData(int width, int height, ByteBuffer captureByteBuffer, int frameLength, int streamSeq, int timestamp);
    public native int OpenCamera(int cameraId);
    public native int PauseVideoRender(int callSeq);
    public native int PauseVideoSend(int callSeq);
    public native int Pickup(int callSeq);
    public native int RefreshCameraInfo(int cameraId);
    public native int RefuseSwitchToVideo(int callSeq);
    /**
     * Hands over a CommonTransaction implementation; DeregisterCommonTransactionCallback is its
     * counterpart.
     */
    public native int RegisterCommonTransactionCallback(CommonTransaction userAccountEnable);
    public native int RegisterMediaStatisticsObserver(MediaStatisticsObserver observer);
    /**
     * Registers the package's SignalingObserver; DeregisterSignalingObserver detaches it.
     */
    public native int RegisterSignalingObserver(SignalingObserver observer);
    public native int RegisterTraceCallback(VoIPTraceCallBack traceCallBack);
    /**
     * SIP registration takes domain, SBC address and port plus credentials, while the
     * RegisterUserToServer variants take an account and server type; RegisterUserToServer2 adds a
     * domain.
     */
    public native int RegisterUser2ServerBySip(String domain, String sbc, int port, String userName, String displayName, String authName, String password);
    public native int RegisterUserToServer(String account, int serverType, String specificAccount, String serverAddress);
    public native int RegisterUserToServer2(String account, int serverType, String specificAccount, String serverAddress, String domain);
    public native int RegisterVideoCodecObserver(VideoCodecObserver observer);
	public native int RestartCamera(int index);
    /**
     * Takes a local and a remote view, such as those that CallSession.getLocalPreviewSurfaceView
     * and getRemoteRenderSurfaceView return.
     */
    public native int ResumeVideoRender(int callSeq, SurfaceView localRenderView, SurfaceView remoteRenderView);
    public native int ResumeVideoSend(int callSeq);
    public native int SendConferenceTextMessage(int callSeq, String from, String msg, boolean sipFlag);
    public native int SendDtmf(int callSeq, int dtmfEvent);
    public native int SendUserDefineBroadcastMessage(int callSeq, String msg);
    public native int SendUserDefineMessage(String toUser, String userDefineMsg);
    public native int SetAndroidHW264Param(int yuvFormat, int uvFormat, boolean encodeSurface, boolean encodeSemiYuv);
    public native int SetAppName(String appName);
    public native int SetAutoAnswer(int sessionSeq, int type);
    public native int SetCallForwardingFlag(boolean isCallForwardingRegister);
    public native int SetCameraDevice(int cameraId);
    public native int SetClientTypeAndroidPhone();
    public native int SetClientTypeAndroidTV();
    public native int SetDefaultAudioCodecType(int codecType);
	public native int SetDefaultCameraDevice(int cameraId);
    public native int SetDefaultVideoCodecType(int codecType);
	/**
	 * One of two methods here returning void, so it reports no status.
	 */
	public native void SetFaceEnhanceParams(int videoSeq, boolean enable, float strength);
    public native void SetFacialSpecialEffectsMode(int videoSourceId, int mode);
    public native int SetFrameRenderScaleMode(int scaleMode, int surfaceType, int width, int height);
    public native int SetHeartBeatTimePeriold(int period);
    /**
     * Per-session mute flags; GetInputMute and GetOutputMute read them back, while CallSession
     * keeps its own copies in inputMute and outputMute.
     */
    public native int SetInputMute(int callSeq, boolean inputMute);
    public native int SetLiveLocalCameraRendererWindow(int liveSeq, SurfaceView localView);
    public native int SetLiveRendererWindow(int liveSeq, int cameraId, SurfaceView remoteView);
    public native int SetLiveServerUrl(String serverUrl);
    public native int SetLocalCameraRendererWindow(int callSeq, SurfaceView newSurfaceView);
    public native int SetLogLevel(int logLevel);
    public native int SetLogcatOutput(int logcat);
    public native int SetNetWorkingFlag(boolean isGPRS);
    public native int SetOutputMute(int callSeq, boolean outputMute);
    public native int SetPickupType(int callSeq, int pickupType);
    public native int SetProvinceCodeAndImsAccount(int provinceCode, String imsAccount);
    /**
     * Attaches a view to a session and camera; SetLocalCameraRendererWindow sets only the local
     * preview view of a session.
     */
    public native int SetRendererWindow(int callSeq, int cameraId, SurfaceView surfaceView);
    public native int SetScreenRotationDegrees(int degrees);
    public native int SetSeiFrame(int callSeq, String sei);
    public native int SetSendAudioLevelIndicationStatus(int callSeq, boolean enable);
    public native int SetTraceFile(String filePath, boolean isAddTime);
    public native int SetTraceFilter(int log_level);
    public native int SetVideoCallType(int videoCallType);
    public native int SetVideoCaptureType(int videoCaptureType);
    public native int SetVideoCodecDefaultBitrate(int width, int bitrate);
    public native int SetVideoCodecH264Type(int encoderType, int decoderType);
    public native int SetVideoResolutionDefaultType(int resolutionType, int callType);
    public native int SetVideoResolutionRatio(int widthRatio, int heightRatio);
    public native int SetVideoRotationLandscape(boolean islandscape);
    public native int SetVoiceChangeStatus(boolean enable, int voiceType);
    /**
     * Live methods take a live sequence number, which GetLiveAvailableSessionSeq can provide, in
     * place of a call sequence.
     */
    public native int StartLiveHost(int liveSeq, boolean isVideo);
    public native int StartLiveView(int liveSeq);
    public native int StartTVLocalVideoAndInfoRemote();
    public native int StopLiveHost(int liveSeq);
    public native int StopLiveView(int liveSeq);
    public native int StopTVLocalVideoAndInfoRemote();
    /**
     * Takes both a camera id and a camera index.
     */
    public native int SwitchCameraDevice(int cameraId, int cameraIndex);
    public native int SwitchToAudio(int callSeq);
    public native int SwitchToVideo(int callSeq);
}
