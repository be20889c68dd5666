/*
 * Passes encoder's VPS, SPS, PPS (tags 0, 1, 2) and frames to MediaEngine, dropping timestamp and
 * engine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.sysalia.videoengine.VideoEncoderHW265;

/**
 * Stand-in for the native engine's side of VideoEncoderHW265 (libvoipengine): the sinks of what the
 * encoder produces, which go to MediaEngine.
 */
@Implements(value = VideoEncoderHW265.class, isInAndroidSdk = false)
public class ShadowVideoEncoderHW265 {

    @RealObject private VideoEncoderHW265 encoder;

    @Implementation
    protected void ProvideHW265VPS(byte[] vps, int length) {
        MediaEngine.parameterSet(encoder, 0, vps, length);
    }

    @Implementation
    protected void ProvideHW265SPS(byte[] sps, int length) {
        MediaEngine.parameterSet(encoder, 1, sps, length);
    }

    @Implementation
    protected void ProvideHW265PPS(byte[] pps, int length) {
        MediaEngine.parameterSet(encoder, 2, pps, length);
    }

    @Implementation
    protected void ProvideH265EncodedData(byte[] data, int length, boolean isKeyFrame, long timeStamp, int engine) {
        MediaEngine.encoded(encoder, data, length, isKeyFrame);
    }
}
