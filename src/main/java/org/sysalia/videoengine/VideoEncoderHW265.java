/*
 * Wraps an Android MediaCodec HEVC encoder whose input is raw frames that the caller writes into a
 * direct buffer, or an input surface in one TV configuration, and whose output goes to native
 * code. HW265EncoderInit configures and starts the codec, then launches a drain thread. That
 * thread polls output buffers and splits the parameter-set buffer into VPS, SPS and PPS pieces. It
 * strips the 4-byte start code from each frame and hands the frame on with a key-frame flag.
 * Callers fill the buffer from CreateByteBuffer and call HW265EncoderStart once per frame.
 * HW265EncoderStop clears startSent and waits for the drain thread, which owns releasing the
 * codec.
 */
package org.sysalia.videoengine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;

import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoEncoderHW265 {

    private static final MyLogger sLogger = MyLogger
            .getLogger("MediaEngine-VideoEncoderHW265");

    /**
     * Volatile because the drain thread nulls it during teardown while HW265EncoderStop polls it
     * from another thread.
     */
    private volatile MediaCodec mediaCodec;
    private MediaCodec.BufferInfo bufferInfo;
    private int width_, height_;
    private ByteBuffer byteBuffer = null;
    /**
     * Set by the drain thread for each output buffer and passed with that frame to native code.
     */
    private boolean isKeyFrame = false;
    private byte[] mvps;
    private byte[] msps;
    private byte[] mpps;
    /**
     * Passed unchanged as the engine argument of every ProvideH265EncodedData call.
     */
    private int objectOfCLevel_ = 0;
    private String TAG = "HW265Encoder";
    private volatile Surface inputSurface = null;
    /**
     * A pending sync-frame request: SendKeyFrame sets it and the drain thread clears it after
     * asking the codec.
     */
    private boolean keyFrameSent = false;
    private Lock keyFrameLock = new ReentrantLock();
    /**
     * Counts the sync-frame requests made for the first output buffers, capped at four.
     */
    private int frameCnt = 0;
    /**
     * The drain loop's run condition, true from HW265EncoderInit until HW265EncoderStop clears it.
     */
    private volatile boolean startSent = true;
    private Thread sendThread = null;
    /**
     * Held by the drain thread around its check of startSent and the native hand-off, and by
     * HW265EncoderStop while it clears startSent, so no frame is handed off after stop releases
     * this lock.
     */
    private Lock encodedDataSendLock = new ReentrantLock();

    private static String path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/test1.h265";

    /**
     * The level is stored for the native frame calls.
     */
    VideoEncoderHW265(int objectOfCLevel) {
        sLogger.d("VideoEncoderHW265");
        objectOfCLevel_ = objectOfCLevel;
    }

    /**
     * Receives frame data without its 4-byte start code, plus the key-frame flag and the codec's
     * presentation time in microseconds.
     */
    public native void ProvideH265EncodedData(byte[] data, int size,
                                              boolean bIskeyFrame, long timeStamp, int engine);

    public native void ProvideHW265VPS(byte[] vps, int vpsSize);

    public native void ProvideHW265SPS(byte[] sps, int spsSize);

    public native void ProvideHW265PPS(byte[] pps, int ppsSize);

    /**
     * Only records the request; the drain thread turns it into a codec call on its next pass, and
     * only above API 18, else the flag stays set.
     */
    public void SendKeyFrame() {
        keyFrameSent = true;
    }

    /**
     * Allocates a new direct buffer of width*height*3/2 bytes, one 4:2:0 YUV frame, e.g. 640x480
     * gives 460800. It must run after HW265EncoderInit sets the size, and callers must write into
     * the returned buffer since any older one is no longer read.
     */
    public ByteBuffer CreateByteBuffer() {
        if (byteBuffer != null) {
            byteBuffer = null;
        }
        if (byteBuffer == null) {
            byteBuffer = ByteBuffer.allocateDirect(width_ * height_ * 3 / 2);
        }
        return byteBuffer;
    }

    public void EncodedDataSentThreadStart() {
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (startSent) {

                    try {
                        // On API 18 or lower the request is neither sent nor cleared.
                        if (keyFrameSent) {
                            if (Build.VERSION.SDK_INT > 18) {
                                Bundle params = new Bundle();
                                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                                mediaCodec.setParameters(params);
                                keyFrameSent = false;
                            }
                        }
                        // The array is fetched on each pass so the index from dequeueOutputBuffer
                        // maps into the current buffers.
                        ByteBuffer[] outPutByteBuffers = mediaCodec.getOutputBuffers();
                        // A zero timeout returns at once; every negative result, including format
                        // or buffer change codes, just sleeps 20 ms.
                        int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                        if (index < 0) {
                            Thread.sleep(20);
                        } else {
                            // Each of the first four output buffers asks for another sync frame,
                            // so the receiver gets several key frames early.
                            if (frameCnt < 4) {
                                if (Build.VERSION.SDK_INT > 18) {
                                    Bundle params = new Bundle();
                                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                                    mediaCodec.setParameters(params);
                                    frameCnt++;
                                }
                            }
                            ByteBuffer outPutByteBuffer = outPutByteBuffers[index];
                            // Copies bufferInfo.size bytes starting at the buffer's current
                            // position.
                            byte[] outData = new byte[bufferInfo.size];
                            outPutByteBuffer.get(outData);
                            long timestamp = bufferInfo.presentationTimeUs;
                            boolean isCfgData = false;
                            // The NAL type is (second header byte >> 1) & 0x3f: 0x40 gives 32
                            // (VPS, marking a config buffer), 0x26 gives 19 (an IDR key frame),
                            // 0x42 and 0x44 give 33 and 34.
                            if (outData[0] == 0 && outData[1] == 0 && outData[2] == 0 && outData[3] == 1
                                    && (outData[4] >> 1 & 0x3f) == 32) {
                                isCfgData = true;
                            } else if (outData[0] == 0 && outData[1] == 0 && outData[2] == 0 && outData[3] == 1
                                    && (outData[4] >> 1 & 0x3f) == 19) {
                                isCfgData = false;
                                // Drops the 4-byte start code so native code gets the bare NAL
                                // unit.
                                byte[] tmp = new byte[outData.length - 4];
                                System.arraycopy(outData, 4, tmp, 0, outData.length - 4);
                                outData = tmp;
                                isKeyFrame = true;
                            } else {
                                isCfgData = false;
                                byte[] tmp = new byte[outData.length - 4];
                                System.arraycopy(outData, 4, tmp, 0, outData.length - 4);
                                outData = tmp;
                                isKeyFrame = false;
                            }
                            if (isCfgData) {
                                int pos = 0;
                                int vps_pos = 0;
                                int vps_size = 0;
                                int sps_pos = 0;
                                int sps_size = 0;
                                int pps_pos = 0;
                                int pps_size = 0;
                                boolean bVPSSign = false;
                                boolean bSPSSign = false;
                                boolean bPPSSign = false;
                                // Each counter grows by one for every byte after its marker until
                                // the next marker, so it ends as that unit's length including its
                                // start code. With VPS 24, SPS 40 and PPS 8 in 72 bytes, mvps gets
                                // 20 bytes from offset 4, msps 36 from 28 and mpps 4 from 68,
                                // assuming VPS, SPS, PPS order.
                                while (pos < bufferInfo.size) {
                                    if (outData[pos] == 0 && outData[pos + 1] == 0
                                            && outData[pos + 2] == 0 && outData[pos + 3] == 1
                                            && (outData[pos + 4] >> 1 & 0x3f) == 32) {//VPS
                                        bVPSSign = true;
                                        bSPSSign = false;
                                        bPPSSign = false;
                                    } else if (outData[pos] == 0 && outData[pos + 1] == 0
                                            && outData[pos + 2] == 0 && outData[pos + 3] == 1
                                            && (outData[pos + 4] >> 1 & 0x3f) == 33) {//SPS
                                        bVPSSign = false;
                                        bSPSSign = true;
                                        bPPSSign = false;
                                    } else if (outData[pos] == 0 && outData[pos + 1] == 0
                                            && outData[pos + 2] == 0 && outData[pos + 3] == 1
                                            && (outData[pos + 4] >> 1 & 0x3f) == 34) {//PPS
                                        bVPSSign = false;
                                        bSPSSign = false;
                                        bPPSSign = true;
                                    }
                                    if (bVPSSign) {
                                        vps_pos++;
                                    }
                                    if (bSPSSign) {
                                        sps_pos++;
                                    }
                                    if (bPPSSign) {
                                        pps_pos++;
                                    }
                                    pos++;
                                }
                                vps_size = vps_pos;
                                sps_size = sps_pos;
                                pps_size = pps_pos;
                                mvps = new byte[vps_size - 4];
                                msps = new byte[sps_size - 4];
                                mpps = new byte[pps_size - 4];
                                System.arraycopy(outData, 4, mvps, 0, vps_size - 4);
                                System.arraycopy(outData, vps_pos + 4, msps, 0, sps_size - 4);
                                System.arraycopy(outData, vps_pos + sps_pos + 4, mpps, 0, pps_size - 4);
                                ProvideHW265VPS(mvps, vps_size - 4);
                                ProvideHW265SPS(msps, sps_size - 4);
                                ProvideHW265PPS(mpps, pps_size - 4);
                            }
                            encodedDataSendLock.lock();
                            // Config buffers are not forwarded as frames, since their parameter
                            // sets already went out through the three calls above.
                            if (!isCfgData && outData.length > 0 && startSent) {
                                ProvideH265EncodedData(outData, outData.length, isKeyFrame,
                                        timestamp, objectOfCLevel_);
                            }
                            encodedDataSendLock.unlock();
                            // Returns the buffer to the codec without rendering; it must follow
                            // the copy into outData.
                            mediaCodec.releaseOutputBuffer(index, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The drain thread owns teardown. After stop clears startSent it stops and
                // releases the codec. Clearing mediaCodec and inputSurface is the signal
                // HW265EncoderStop waits for.
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    mediaCodec.release();
                    mediaCodec = null;
                    byteBuffer = null;
                    if (inputSurface != null) {
                        inputSurface.release();
                        inputSurface = null;
                    }
                }
            }
        });
        sendThread.start();
    }

    /**
     * Non-null only in the TV surface configuration and only until teardown releases the surface.
     */
    public Surface GetInputSurface() {
        if (inputSurface != null) {
            return inputSurface;
        } else {
            return null;
        }
    }


    /**
     * Any running encoder is stopped first so each codec has one drain thread. startSent must be
     * true again before the new thread starts, or its loop would exit at once.
     */
    public void HW265EncoderInit(int width, int height) {
        try {

            sLogger.d("HW265EncoderInit");

            if (mediaCodec != null) {
                HW265EncoderStop();
            }

            width_ = width;
            height_ = height;

            startSent = true;

            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC,
                    width_, height_);

            if (VoIPConstant.DEVICE_TYPE_TV
                    && (VoIPEngine.getInstance().GetCallOutType() == 1 || VoIPEngine
                    .getInstance().GetPickUpType() == 1)
                    && VoIPConstant.HW264_ENCODE_SURFACE) {
                format.setInteger(
                        MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            } else {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        VideoConfig.YUVFormat);
            }

            // Bitrate in bits per second equals width*height*3/2, e.g. 1280x720 gives 1382400.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width_ * height_ * 3 / 2);

            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            if (Build.VERSION.SDK_INT > 18) {
                // Interval in seconds: 10 here, where sync frames can also be requested on demand,
                // and 1 on older APIs.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
            } else {
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            }

            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            mediaCodec.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            msps = new byte[]{};
            mpps = new byte[]{};
            if (VoIPConstant.DEVICE_TYPE_TV
                    && (VoIPEngine.getInstance().GetCallOutType() == 1 || VoIPEngine
                    .getInstance().GetPickUpType() == 1)
                    && VoIPConstant.HW264_ENCODE_SURFACE) {
                // MediaCodec requires createInputSurface after configure and before start.
                inputSurface = mediaCodec.createInputSurface();
            }
            mediaCodec.start();
            // Created before the drain thread starts because that thread passes it to
            // dequeueOutputBuffer on its first pass.
            bufferInfo = new MediaCodec.BufferInfo();

            EncodedDataSentThreadStart();

        } catch (IOException e) {
            // On failure no drain thread is started.
            e.printStackTrace();
        }
    }

    /**
     * Copies the bytes between byteBuffer's position and limit into a free input buffer and queues
     * them with ptsInUs; below API 16 it only logs and returns.
     */
    public void HW265EncoderStart(boolean donotEnc, int nEncodeFrameIndex,
                                  long ptsInUs, int intervalInUs) {
        try {
            if (Build.VERSION.SDK_INT < 16) {
                sLogger.d("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                return;
            }
            ByteBuffer[] inputByteBuffers = mediaCodec.getInputBuffers();
            int inputBufferIndex = -1;

            // Spins on the caller's thread until the codec frees an input buffer.
            while (inputBufferIndex < 0) {
                inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            }

            if (inputBufferIndex >= 0) {
                inputByteBuffers[inputBufferIndex].clear();
                // put advances byteBuffer to its limit; rewind resets it so the caller can refill
                // it and the next frame's put copies it again. The queued size is the input
                // buffer's position after put.
                inputByteBuffers[inputBufferIndex].put(byteBuffer);
                byteBuffer.rewind();
                mediaCodec.queueInputBuffer(inputBufferIndex, 0,
                        inputByteBuffers[inputBufferIndex].position(), ptsInUs, 0);
            }
        } catch (Exception e) {
            // The trace is formatted and printed, and the frame is dropped.
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            writer.toString();

            e.printStackTrace();
        }
    }

    public void HW265EncoderStop() {
        sLogger.d("HW265EncoderStop");
        encodedDataSendLock.lock();
        // Clearing the flag under the lock waits for any hand-off in progress to finish first.
        startSent = false;
        encodedDataSendLock.unlock();
        // This waits for the drain thread, while it runs, to release the codec and the surface, if
        // there is one.
        while ((mediaCodec != null || inputSurface != null) && sendThread != null && sendThread.isAlive()) {
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared here; HW265EncoderInit creates fresh empty arrays.
        msps = null;
        mpps = null;
    }
}
