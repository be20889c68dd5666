/*
 * Tests the H.264 decoder and the H.264 and H.265 encoders against Robolectric's shadow
 * MediaCodec. Before each decoder is built, a shadow codec is registered whose input callback
 * copies each input buffer into decoded, so a test can read back exactly what reached the codec. A
 * frame is written into the buffer from CreateEncodedByteBuffer and handed over with
 * EncodedDataTransport, which returns 0 while the decoder runs and -1 once it has stopped. The
 * encoder test counts live threads running the encoder's inner classes.
 */
package org.sysalia.videoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

/** The hardware codecs driven as the native engine drives them: frames queued to a decoder, an encoder initialised again. */
@RunWith(RobolectricTestRunner.class)
public class HardwareCodecTest {

    /**
     * A thread-safe queue, since the codec's callback fills it while the test polls it with a
     * timeout.
     */
    private final LinkedBlockingQueue<byte[]> decoded = new LinkedBlockingQueue<>();

    /** An H.264 decoder whose input buffers take inputSize bytes; what it is fed goes to decoded. */
    private VideoDecoderHW264 decoder(int inputSize) {
        // inputSize caps the bytes one input buffer accepts, which is what the frame-drop test
        // relies on.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(inputSize, 64, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        }));
        return new VideoDecoderHW264(0);
    }

    /**
     * Fills size bytes of value into the encoded buffer, rewinds it and hands it over, returning
     * the transport's result.
     */
    private static int send(VideoDecoderHW264 decoder, int size, int value, int frameType) {
        ByteBuffer frame = decoder.CreateEncodedByteBuffer(size);
        for (int i = 0; i < size; i++) {
            frame.put((byte) value);
        }
        frame.rewind();
        return decoder.EncodedDataTransport(16, 16, frameType);
    }

    @Test
    public void framesQueuedBeforeTheDecoderRunsKeepTheirOwnBytes() throws Exception {
        // Both frames go through the same buffer before the decoder starts, and the second put
        // overwrites the first; getting {1,1,1,1} back proves the first frame was copied when it
        // was queued.
        VideoDecoderHW264 decoder = decoder(64);
        ByteBuffer frame = decoder.CreateEncodedByteBuffer(4);
        frame.put(new byte[] {1, 1, 1, 1}).rewind();
        decoder.EncodedDataTransport(16, 16, 0);
        frame.put(new byte[] {2, 2, 2, 2}).rewind();
        decoder.EncodedDataTransport(16, 16, 1);
        // Decoding starts only here, and the two queued frames must come out in order.
        decoder.HW264DecoderInit(16, 16);

        assertArrayEquals(new byte[] {1, 1, 1, 1}, decoded.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[] {2, 2, 2, 2}, decoded.poll(5, TimeUnit.SECONDS));
        decoder.surfaceDestroyed(null);
    }

    @Test
    public void aFrameTheCodecCannotTakeIsDroppedAndTheNextIsDecoded() throws Exception {
        // Input buffers hold 4 bytes here, so the 8-byte frame cannot fit and is dropped; the
        // 4-byte frame of 3s is then the first frame decoded.
        VideoDecoderHW264 decoder = decoder(4);
        decoder.HW264DecoderInit(16, 16);
        send(decoder, 8, 9, 0);
        // Sent from another thread with a 5 s limit, so a transport that blocks after the dropped
        // frame fails the test instead of hanging it.
        CompletableFuture.runAsync(() -> send(decoder, 4, 3, 1)).get(5, TimeUnit.SECONDS);

        assertArrayEquals(new byte[] {3, 3, 3, 3}, decoded.poll(5, TimeUnit.SECONDS));
        decoder.surfaceDestroyed(null);
    }

    @Test
    public void aStoppedDecoderRefusesTheNextFrame() throws Exception {
        VideoDecoderHW264 decoder = decoder(64);
        decoder.HW264DecoderInit(16, 16);
        ByteBuffer frame = decoder.CreateEncodedByteBuffer(4);
        assertEquals(0, decoder.EncodedDataTransport(16, 16, 0));
        decoder.surfaceDestroyed(null);

        frame.put(new byte[] {5, 5, 5, 5}).rewind();
        // The same call that returned 0 before surfaceDestroyed now returns -1.
        assertEquals(-1, decoder.EncodedDataTransport(16, 16, 0));
    }

    @Test
    public void anEncoderInitialisedAgainEndsItsFirstSendThread() throws Exception {
        // Threads are counted first so that only threads added by this test are measured.
        long before = sendThreads(VideoEncoderHW264.class);
        VideoEncoderHW264 h264 = new VideoEncoderHW264(0);
        h264.HW264EncoderInit(16, 16);
        // The second init must end the first init's send thread, leaving exactly one more thread
        // than before.
        h264.HW264EncoderInit(16, 16);
        assertTrue(within(() -> sendThreads(VideoEncoderHW264.class) == before + 1));
        h264.HW264EncoderStop();

        long before265 = sendThreads(VideoEncoderHW265.class);
        VideoEncoderHW265 h265 = new VideoEncoderHW265(0);
        h265.HW265EncoderInit(16, 16);
        h265.HW265EncoderInit(16, 16);
        assertTrue(within(() -> sendThreads(VideoEncoderHW265.class) == before265 + 1));
        h265.HW265EncoderStop();
    }

    /** Live threads running one of the encoder's own loops. */
    private static long sendThreads(Class<?> encoder) {
        // Keeps threads that have a frame from a class named after the encoder plus $ (its inner
        // or anonymous classes), counting each thread once.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(encoder.getName() + "$")))
                .count();
    }

    private static boolean within(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 s, and checks once more at the end, so a
        // condition that becomes true during the last sleep still counts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
