package standin.engine;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

/**
 * Stand-in for the TV's hardware H.264 / H.265 codecs, behind Robolectric's MediaCodec: buffers the
 * size of a frame, an encoder whose first output is the parameter sets and whose every later output
 * is one Annex-B NAL unit carrying the raw frame (an IDR every I-frame interval, else a non-IDR
 * slice), and a decoder that, once it has the parameter sets, outputs the frame a slice carries.
 * The last frame a decoder put out is what the remote view shows (Robolectric's surfaces draw nothing).
 */
public final class VideoCodecs {

    private static final byte[] START = {0, 0, 0, 1};
    private static volatile byte[] shown;
    private static volatile MediaFormat encoderFormat;

    private VideoCodecs() {}

    /** The format the last encoder was configured with, or null. */
    public static MediaFormat encoderFormat() {
        return encoderFormat;
    }

    /** The last frame a decoder put out, or null. */
    public static byte[] remoteFrame() {
        return shown;
    }

    static void install(int width, int height) {
        int frame = width * height * 3 / 2;
        int packet = frame + 64;
        shown = null;
        encoderFormat = null;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(frame, packet, new Encoder(false)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_HEVC, new CodecConfig(frame, packet, new Encoder(true)));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(packet, frame, new Decoder(false)));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC, new CodecConfig(packet, frame, new Decoder(true)));
    }

    private static final class Encoder implements CodecConfig.Codec {
        private final byte[] parameterSets;
        private final byte[] idr;
        private final byte[] slice;
        private int frames;
        private int keyInterval;

        Encoder(boolean hevc) {
            // VPS, SPS, PPS (H.265) or SPS, PPS (H.264): baseline / main profile headers.
            parameterSets = hevc
                    ? new byte[] {0, 0, 0, 1, 0x40, 1, 0x0c, 1, (byte) 0xff, (byte) 0xff, 1, 0x60, 0x5d,
                            0, 0, 0, 1, 0x42, 1, 1, 1, 0x60, 0x5d, (byte) 0xa0,
                            0, 0, 0, 1, 0x44, 1, (byte) 0xc1, 0x73, (byte) 0xd1, (byte) 0x89}
                    : new byte[] {0, 0, 0, 1, 0x67, 0x42, (byte) 0x80, 0x1f, (byte) 0xda, 1, 0x40, 0x16, (byte) 0xe8,
                            0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
            idr = hevc ? new byte[] {0x26, 1} : new byte[] {0x65};
            slice = hevc ? new byte[] {0x02, 1} : new byte[] {0x41};
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            frames = -1;
            encoderFormat = format;
            keyInterval = Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE)
                    * format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            int frame = frames++;
            if (frame < 0) {
                out.put(parameterSets);
                return;
            }
            out.put(START).put(frame % keyInterval == 0 ? idr : slice).put(in);
        }
    }

    private static final class Decoder implements CodecConfig.Codec {
        private final boolean hevc;
        private boolean haveParameterSets;

        Decoder(boolean hevc) {
            this.hevc = hevc;
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            haveParameterSets = false;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            while (in.remaining() > START.length) {
                in.position(in.position() + START.length);
                int header = in.get(in.position());
                int type = hevc ? (header >> 1) & 0x3f : header & 0x1f;
                if (hevc ? type >= 32 && type <= 34 : type == 7 || type == 8) {
                    haveParameterSets |= type == (hevc ? 34 : 8);
                    while (in.remaining() > START.length && !startsHere(in)) {
                        in.get();
                    }
                    continue;
                }
                if (haveParameterSets) {
                    in.position(in.position() + (hevc ? 2 : 1));
                    out.put(in);
                    byte[] frame = new byte[out.position()];
                    out.duplicate().flip().get(frame);
                    shown = frame;
                }
                return;
            }
        }

        private static boolean startsHere(ByteBuffer in) {
            int p = in.position();
            return in.get(p) == 0 && in.get(p + 1) == 0 && in.get(p + 2) == 0 && in.get(p + 3) == 1;
        }
    }
}
