package standin.engine;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.sysalia.videoengine.VideoEncoderHW264;

/**
 * Stand-in for the native engine's side of VideoEncoderHW264 (libvoipengine): the application's
 * Context, and the sinks of what the encoder produces, which go to MediaEngine.
 */
@Implements(value = VideoEncoderHW264.class, isInAndroidSdk = false)
public class ShadowVideoEncoderHW264 {

    @RealObject private VideoEncoderHW264 encoder;

    @Implementation
    protected static Context GetHWEncoderContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Implementation
    protected void ProvideHW264SPS(byte[] sps, int length) {
        MediaEngine.parameterSet(encoder, 1, sps, length);
    }

    @Implementation
    protected void ProvideHW264PPS(byte[] pps, int length) {
        MediaEngine.parameterSet(encoder, 2, pps, length);
    }

    @Implementation
    protected void ProvideEncodedData(byte[] data, int length, boolean isKeyFrame, long ptsInUs, int objectIndex) {
        MediaEngine.encoded(encoder, data, length, isKeyFrame);
    }
}
