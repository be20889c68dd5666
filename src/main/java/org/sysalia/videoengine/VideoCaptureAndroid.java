package org.sysalia.videoengine;

import android.view.SurfaceHolder;

import com.mobile.voip.sdk.callback.VoIPCapturedVideoFrameCallback;

/**
 * The camera capture of the native engine, as the Java side sees it: it holds what the SDK hands
 * over for the capture that the native engine runs (the local preview, the TV's H.264 encoder that
 * the frames feed, and the app's callback for captured frames).
 */
public class VideoCaptureAndroid {

    private static SurfaceHolder localPreview = null;
    private static VideoEncoderHW264 videoH264Object = null;
    private static VoIPCapturedVideoFrameCallback videoDataCallback = null;

    public static void setLocalPreview(SurfaceHolder holder) {
        localPreview = holder;
    }

    public static void setVideoH264Object(VideoEncoderHW264 encoder) {
        videoH264Object = encoder;
    }

    public static void setVideoDataCallback(VoIPCapturedVideoFrameCallback callback) {
        videoDataCallback = callback;
    }

    public static void unregisterVideoDataCallback() {
        videoDataCallback = null;
    }
}
