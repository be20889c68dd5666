package org.sysalia.voiceengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

import org.sysalia.voiceengine.custom.socket.business.preprocess.IReceiverPcmListener;
import org.sysalia.voiceengine.custom.socket.business.preprocess.PcmClientManager;

public class WebRtcAudioRecord {
    /**
     * Direct buffer that each read path rewinds and refills with one frame of PCM; its size is
     * chosen in initBuffer by vendor code, or taken from the custom initializer, which is also
     * handed this buffer when a custom recorder is registered.
     */
    private ByteBuffer   _recBuffer;
    private byte[]       _tempBufRec;


    /**
     * Mono scratch array for the NV500 path, holding one channel picked out of the stereo bytes in
     * _tempBufRec.
     */
    private byte[]       _tempBufRec2;

    private AudioRecord  _audioRecord = null;


    private Context _context;
    /**
     * Guards _audioRecord between the read paths and defaultStopRecording; both sides use tryLock,
     * so neither ever blocks and a contended call returns -1 instead.
     */
    private final ReentrantLock _recLock = new ReentrantLock();




    /**
     * Set so the first read after init or stop raises the calling thread to urgent-audio priority
     * once; stop paths set it back to true so the next session does it again.
     */
    private boolean _doRecInit = true;
    private boolean       _isRecording = false;
    /**
     * Set by defaultStopRecording before it tries the lock, so that if a read holds the lock at
     * that moment the read itself stops and releases the AudioRecord when it finishes.
     */
    private boolean       _isStopRecorded = false;

    /**
     * Value returned by a successful default or NV500 read, set in InitRecording to sampleRate /
     * 200, e.g. 16000 Hz gives 80.
     */
    private int _bufferedRecSamples = 0;

    final String logTag = "MediaEngine-Java";

    private static final int VENDOR_TYPE_DEFAULT = 0;
    private static final int VENDOR_TYPE_NV500 = 1;
    private static final int VENDOR_TYPE_LOTUS_SE = 2;
    private static final int VENDOR_TYPE_SBOXC244A = 3;
    private static final int VENDOR_TYPE_A20 = 4;
    /**
     * Stays VENDOR_TYPE_DEFAULT unless initVendorCode matches the device model; it selects the
     * buffer sizes, read, start and stop paths.
     */
    private int vendorCode = VENDOR_TYPE_DEFAULT;

    // save data to file.
    private final boolean _saveToFile = false;
    private FileOutputStream _outputFile = null;

    private DatagramSocket socket = null;
    private DatagramPacket datagramPacket = null;
    private byte[] datagramBuf;
    /**
     * Bytes still wanted to finish the current 320-byte frame in the A20 path; 256 or more means
     * tempBuf is empty and the next 256-byte packet starts a new frame.
     */
    private int tempNeedLen = 256;
    private byte[] tempBuf;
    /**
     * Set to 320 when a full frame has been copied into _tempBufRec, which ends the receive loop;
     * A20RecordAudio resets it to 0 after publishing.
     */
    private int tempBufLen = 0;
    /**
     * Bytes of a partial frame carried over in tempBuf from the previous packet.
     */
    private int tempBufCurLen = 0;

    /**
     * Stream handed over by the PCM client's callback once its socket connects; the LotusSE read
     * path reads frames from it.
     */
    private DataInputStream mDataReader;
    private PcmClientManager mPcmClientManager;
    public WebRtcAudioRecord() {
        DoLog("WebRtcAudioRecord public");
        initVendorCode();
        initBuffer();
    }

    /**
     * Checks Build.MODEL for each known substring in turn, so the first match wins and a model
     * matching none keeps the default code.
     */
    private void initVendorCode() {
        if (android.os.Build.MODEL.contains("NV500")) {
            vendorCode = VENDOR_TYPE_NV500;
        } else if (android.os.Build.MODEL.contains("Lotus SE")) {
            vendorCode = VENDOR_TYPE_LOTUS_SE;
        } else if (android.os.Build.MODEL.contains("SboxC244A")) {
            vendorCode = VENDOR_TYPE_SBOXC244A;
        } else if (android.os.Build.MODEL.contains("A20c")) {
            vendorCode = VENDOR_TYPE_A20;
        }
        DoLog("vendorCode : " + vendorCode);
    }

    /**
     * A custom initializer from RecordManager takes priority and only _recBuffer is allocated,
     * skipping the vendor buffers and the _isStopRecorded reset. Otherwise the default case serves
     * DEFAULT, LOTUS_SE and SBOXC244A with 960-byte buffers. NV500 reads a stereo frame twice as
     * large as it returns, and A20 adds 256-byte packet and 320-byte assembly buffers.
     */
    private void initBuffer() {
        DoLog("initBuffer");
        if (RecordManager.getInstance().getInitBuffer() != null) {
            int initBufferSize = RecordManager.getInstance().getInitBuffer().initBufferSize();
            try {
                DoLog("Custom initBuffer size: " + initBufferSize);
                _recBuffer = ByteBuffer.allocateDirect(initBufferSize);
            } catch (Exception e) {
                DoLog(e.getMessage());
            }
            return;
        }
        switch (vendorCode) {
            default:
                try {
                    _recBuffer = ByteBuffer.allocateDirect(960);
                } catch (Exception e) {
                    DoLog(e.getMessage());
                }
                _tempBufRec = new byte[960];
                break;
            case VENDOR_TYPE_NV500:
                try {
                    DoLog("initBuffer default");
                    _recBuffer = ByteBuffer.allocateDirect(320);
                } catch (Exception e) {
                    DoLog(e.getMessage());
                }
                _tempBufRec = new byte[640];
                _tempBufRec2 = new byte[320];
                break;
            case VENDOR_TYPE_A20:
                try {
                    _recBuffer = ByteBuffer.allocateDirect(320);
                } catch (Exception e) {
                    DoLog(e.getMessage());
                }
                _tempBufRec = new byte[320];
                datagramBuf = new byte[256];
                tempBuf = new byte[320];
                break;
        }
        _isStopRecorded = false;
    }

    /**
     * Reassembles 320-byte frames from 256-byte UDP packets, leaving the receive loop as soon as
     * one frame completes and keeping leftover bytes for the next call. Trace from a fresh start:
     * packet one fills 256 bytes and wants 64; packet two completes the frame and leaves 192;
     * later calls leave 128, then 64, then 0, after which the next call needs two packets again.
     * So five packets yield four frames.
     */
    private int A20RecordAudio(int lengthInBytes) {
        int bufferedSamples = 0;
        while (true) {
            try {
                if (socket != null) {
                    socket.receive(datagramPacket);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            byte[] data = datagramPacket.getData();
            // A need of 256 or more only happens when no bytes are carried over, so the packet is
            // copied in whole and cannot yet complete a frame.
            if (tempNeedLen >= 256) {
                System.arraycopy(data, 0, tempBuf, 0, 256);
                tempBufCurLen = 256;
                tempNeedLen = 320 - tempBufCurLen;
            } else {
                // Recomputed from the carried-over count, because the stored need is only compared
                // against 256 and may be stale.
                tempNeedLen = 320 - tempBufCurLen;
                System.arraycopy(data, 0, tempBuf, tempBufCurLen, tempNeedLen);
                // The completed frame is copied out before tempBuf is overwritten with the
                // packet's remaining bytes.
                System.arraycopy(tempBuf, 0, _tempBufRec, 0, tempBuf.length);
                System.arraycopy(data, tempNeedLen, tempBuf, 0, 256 - tempNeedLen);
                tempBufCurLen = 256 - tempNeedLen;
                tempBufLen = 320;
            }
            if (tempBufLen == 320)
                break;
        }
        if (tempBufLen == 320) {
            _recBuffer.rewind();
            _recBuffer.put(_tempBufRec);
            tempBufLen = 0;
            // Success reports the caller's requested length rather than the 320 bytes copied.
            bufferedSamples = lengthInBytes;
        }
        return bufferedSamples;
    }

    private void A20StopRecording() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Reads up to lengthInBytes from the PCM stream into the scratch array and copies that whole
     * array into _recBuffer. A short read returns the byte count actually read, and an exception,
     * including a stream not yet connected, returns -1.
     */
    private int LotusSERecordAudio(int lengthInBytes) {
        try {
            _recBuffer.rewind();
            int len = mDataReader.read(_tempBufRec, 0, lengthInBytes);
            _recBuffer.put(_tempBufRec);
            if (len != lengthInBytes) {
                DoLog("Could not read all data from sc (read = " + len + ", length = " + lengthInBytes + ")");
                return len;
            }

        } catch (Exception e) {
            DoLogErr("LotusSE RecordAudio try failed: " + e.getMessage());
            return -1;
        }
        return lengthInBytes;
    }

    /**
     * Returns -1 when the lock is busy, -2 after the recorder was released, -3 when it is not
     * recording, the negated byte count on a short read, and otherwise the value from
     * InitRecording. Each frame is also sent to VoIPEngine before the length check, so a short
     * frame is still sent.
     */
    private int defaultRecordAudio(int lengthInBytes) {
        // Lock before acquiring the mutex to ensure stopRecording has priority.
        if (!_recLock.tryLock()) {
            return -1;
        }
        try {
            if (_audioRecord == null) {
                return -2; // We have probably called stop, this has cleared _audioRecord.
            }
            if (_doRecInit) {
                // Ensure that the thread running this call is given the highest available priority.
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                } catch (Exception e) {
                    DoLog("Set rec thread priority failed: " + e.getMessage());
                }
                _doRecInit = false;
            }

            if (_audioRecord != null && _audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                // Recording was stopped or never started.
                return -3;
            }

            // Always start with empty buffer.
            _recBuffer.rewind();
            int readSize = _audioRecord.read(_tempBufRec, 0, lengthInBytes);
            // The whole scratch array is copied, not just readSize bytes, and the buffer was
            // rewound just before, so it always starts at position 0.
            _recBuffer.put(_tempBufRec);
            VoIPEngine.getInstance().sendAudioData(_tempBufRec, lengthInBytes);

            if (readSize != lengthInBytes) {
                return -readSize;
            }
            // If we have initiated a stop command during the call to read we
            // shall nuke the audioRecord instance.
            if (_isStopRecorded) {
                _audioRecord.stop();
                _audioRecord.release();
                _audioRecord = null;
            }
        } catch (Exception e) {
            DoLogErr("default RecordAudio try failed: " + e.getMessage());
            return -1;
        } finally {
            // Ensure we always unlock the mutex.
            _recLock.unlock();
        }
        return _bufferedRecSamples;
    }

    /**
     * Captures in stereo, reading twice the requested length, then keeps one channel before
     * publishing and sending. With lengthInBytes 320, 640 bytes are read and i = 0, 2, 4 copy
     * source bytes 0, 4, 8 (two bytes each) to 0, 2, 4, so the first 16-bit sample of every 4-byte
     * stereo frame survives.
     */
    private int NV500RecordAudio(int lengthInBytes) {
        // Lock before acquiring the mutex to ensure stopRecording has priority.
        if (!_recLock.tryLock()) {
            DoLog("StopRecording, tryLock");
            return -1;
        }
        try {
            if (_audioRecord == null) {
                return -2; // We have probably called stop, this has cleared _audioRecord.
            }
            if (_doRecInit) {
                // Ensure that the thread running this call is given the highest available priority.
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                } catch (Exception e) {
                    DoLog("Set rec thread priority failed: " + e.getMessage());
                }
                _doRecInit = false;
            }

            if (_audioRecord != null && _audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                // Recording was stopped or never started.
                return -3;
            }

            // Always start with empty buffer.
            _recBuffer.rewind();
            int readSize = _audioRecord.read(_tempBufRec, 0, lengthInBytes * 2);
            for (int i = 0; i < lengthInBytes; i += 2) {
                System.arraycopy(_tempBufRec, i << 1, _tempBufRec2, i, 2);
            }
            _recBuffer.put(_tempBufRec2, 0, lengthInBytes);
            VoIPEngine.getInstance().sendAudioData(_tempBufRec2, lengthInBytes);

            // The short-read check compares against the doubled stereo length, while the frame
            // built from it has already been sent.
            if (readSize != (lengthInBytes * 2)) {
                return -readSize;
            }
            // If we have initiated a stop command during the call to read we
            // shall nuke the audioRecord instance.
            if (_isStopRecorded) {
                _audioRecord.stop();
                _audioRecord.release();
                _audioRecord = null;
            }
        } catch (Exception e) {
            DoLogErr("RecordAudio try failed: " + e.getMessage());
            return -1;
        } finally {
            // Ensure we always unlock the mutex.
            _recLock.unlock();
        }
        return _bufferedRecSamples;
    }

    /**
     * A recorder registered with RecordManager replaces every vendor path and gets _recBuffer to
     * fill; SBOXC244A shares the LotusSE stream reader.
     */
    public int RecordAudio(int lengthInBytes) {
        if (RecordManager.getInstance().getRecordAudio() != null) {
            return RecordManager.getInstance().getRecordAudio().recordAudio(lengthInBytes, _recBuffer);
        }
        switch (vendorCode) {
            case VENDOR_TYPE_DEFAULT:
                return defaultRecordAudio(lengthInBytes);
            case VENDOR_TYPE_NV500:
                return NV500RecordAudio(lengthInBytes);
            case VENDOR_TYPE_LOTUS_SE:
                return LotusSERecordAudio(lengthInBytes);
            case VENDOR_TYPE_SBOXC244A:
                return LotusSERecordAudio(lengthInBytes);
            case VENDOR_TYPE_A20:
                return A20RecordAudio(lengthInBytes);
            default:
                return defaultRecordAudio(lengthInBytes);
        }
    }

    @SuppressLint("NewApi")
    public int InitRecording(int audioSource, int sampleRate) {
        DoLog("InitRecording,sampleRate:" + sampleRate);
        if (RecordManager.getInstance().getInitRecord() != null) {
            DoLog("Custom InitRecording");
            return RecordManager.getInstance().getInitRecord().initRecord(audioSource, sampleRate);
        }
        // Matches the model string directly, which gives the same result as testing vendorCode for
        // LOTUS_SE.
        if (android.os.Build.MODEL.contains("Lotus SE")) {
            _bufferedRecSamples = sampleRate / 200;
            return _bufferedRecSamples;
        }
        if (vendorCode == VENDOR_TYPE_SBOXC244A) {
            _bufferedRecSamples = sampleRate / 200;
            return _bufferedRecSamples;
        }
        if (vendorCode == VENDOR_TYPE_A20) {
            try {
                socket = new DatagramSocket(65500);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return 0;
        }
        int channelConfig;
        if (android.os.Build.MODEL.contains("NV500")) {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        } else {
            channelConfig = AudioFormat.CHANNEL_IN_MONO;
        }
        int inputBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT) * 2;
        _bufferedRecSamples = sampleRate / 200;
        int defaultAudioSource = VoIPConstant.AUDIO_INPUT_TYPE;

        if (android.os.Build.MODEL.equals("iS-S10")) {
            defaultAudioSource = AudioSource.CAMCORDER;
        }
        if (Build.MODEL.contains("CHM-TL00H")) {
            defaultAudioSource = MediaRecorder.AudioSource.VOICE_CALL;
        }
        if (android.os.Build.MODEL.contains("NV500")) {
            defaultAudioSource = MediaRecorder.AudioSource.MIC;
        }

        // Try a sequence of fallback audio sources until one initializes.
        int tryCount = 0;
        // Each failed attempt, whether a constructor exception or an uninitialized state, advances
        // the source: start value, then VOICE_CALL, MIC, VOICE_RECOGNITION, VOICE_DOWNLINK and
        // VOICE_UPLINK. The sixth failure releases the recorder and leaves the loop, so there are
        // at most six attempts.
        while(true){
            tryCount++;
            // Releases the instance from the previous failed attempt, or from an earlier init,
            // before building a new one.
            if (_audioRecord != null) {
                _audioRecord.release();
                _audioRecord = null;
            }

            try{
                _audioRecord = new AudioRecord(defaultAudioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, inputBufSize);
            }catch (Exception e){
                DoLogErr("new audiorecord error:" + e.getMessage());
                if (1 == tryCount) {
                    defaultAudioSource = AudioSource.VOICE_CALL;
                } else if (2 == tryCount) {
                    defaultAudioSource = AudioSource.MIC;
                }else if (3 == tryCount) {
                    defaultAudioSource = AudioSource.VOICE_RECOGNITION;
                }else if (4 == tryCount) {
                    defaultAudioSource = AudioSource.VOICE_DOWNLINK;
                } else if (5 == tryCount) {
                    defaultAudioSource = AudioSource.VOICE_UPLINK;
                } else {
                    if (_audioRecord != null){
                        _audioRecord.release();
                        _audioRecord = null;
                    }
                    break;
                }
                continue;
            }

            if(_audioRecord.getState() != AudioRecord.STATE_INITIALIZED){
                DoLogErr("new audiorecord error,not inititalzed");
                if (1 == tryCount) {
                    defaultAudioSource = AudioSource.VOICE_CALL;
                } else if (2 == tryCount) {
                    defaultAudioSource = AudioSource.MIC;
                }else if (3 == tryCount) {
                    defaultAudioSource = AudioSource.VOICE_RECOGNITION;
                }else if (4 == tryCount) {
                    defaultAudioSource = AudioSource.VOICE_DOWNLINK;
                } else if (5 == tryCount) {
                    defaultAudioSource = AudioSource.VOICE_UPLINK;
                } else{
                    if (_audioRecord != null){
                        _audioRecord.release();
                        _audioRecord = null;
                    }
                    break;
                }
                continue;
            }
            break;
        }

        // Catches the case where the fallback loop gave up and left _audioRecord null.
        if ( (_audioRecord == null) || (_audioRecord.getState() != AudioRecord.STATE_INITIALIZED)) {
            DoLogErr("rec not initialized " + sampleRate);
            return -1;
        }

        DoLog("rec sample rate set to " + sampleRate);
        return _bufferedRecSamples;
    }

    /**
     * Each vendor path needs its matching InitRecording step first. Device paths start the
     * AudioRecord and clear the stop flag, the LotusSE and SBOXC244A paths start the PCM client,
     * and A20 only builds the packet wrapper that the receive loop fills. A device path with no
     * AudioRecord still returns 0 and marks recording as started.
     */
    public int StartRecording() {
        DoLog("StartRecording");
        if (RecordManager.getInstance().getStartRecording() != null) {
            DoLog("Custom StartRecording");
            return RecordManager.getInstance().getStartRecording().startRecording();
        }
        switch (vendorCode) {
            case VENDOR_TYPE_DEFAULT:
                // fall down
            case VENDOR_TYPE_NV500:
                try {
                    if (_audioRecord != null) {
                        _audioRecord.startRecording();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return -1;
                }
                _isRecording = true;
                _isStopRecorded = false;
                return 0;
            case VENDOR_TYPE_LOTUS_SE:
                // fall down
            case VENDOR_TYPE_SBOXC244A:
                startGetPcm();
                return 0;
            case VENDOR_TYPE_A20:
                datagramPacket = new DatagramPacket(datagramBuf, datagramBuf.length);
                return 0;
        }
        return 0;
    }

    /**
     * SBOXC244A and LOTUS_SE tear down the PCM client and re-arm the priority step; A20 closes its
     * socket, which makes a blocked receive throw so that A20RecordAudio returns -1.
     */
    public int StopRecording() {
        if (RecordManager.getInstance().getStopRecording() != null) {
            DoLog("Custom StopRecording");
            return RecordManager.getInstance().getStopRecording().stopRecording();
        }
        switch (vendorCode) {
            case VENDOR_TYPE_DEFAULT:
                return defaultStopRecording();
            case VENDOR_TYPE_NV500:
                return defaultStopRecording();
            case VENDOR_TYPE_LOTUS_SE:
                // fall down
            case VENDOR_TYPE_SBOXC244A:
                stopGetPcm();
                _doRecInit = true;
                return 0;
            case VENDOR_TYPE_A20:
                A20StopRecording();
                return 0;
        }
        return 0;
    }

    /**
     * The stop flag is raised before tryLock so that a read holding the lock finishes the teardown
     * itself, while this call returns -1. Otherwise it stops a recording AudioRecord, returning -2
     * if stop throws, and releases it. The finally block unlocks and re-arms the priority step
     * even on that -2 path.
     */
    private int defaultStopRecording() {
        _isStopRecorded = true;
        if (!_recLock.tryLock()) {
            DoLog("StopRecording, tryLock");
            return -1;
        }
        try {
            if (_audioRecord != null && _audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    _audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return -2;
                }
            }
            if (_audioRecord != null) {
                _audioRecord.release();
                _audioRecord = null;
            }
        } finally {
            _doRecInit = true;
            DoLog("StopRecording unlock");
            _recLock.unlock(); // Ensure we always unlock the mutex.
        }
        _isRecording = false;
        return 0;
    }

    private void DoLog(String msg) {
        Log.d(logTag, msg);
    }

    private void DoLogErr(String msg) {
        Log.e(logTag, msg);
    }

    /**
     * Gate for the AcousticEchoCanceler API, which the platform only provides from Jelly Bean (API
     * 16) on.
     */
    private static boolean runningOnJellyBeanOrHigher() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    @SuppressLint("NewApi")
    public static boolean BuiltInAECIsAvailable() {
        // AcousticEchoCanceler was added in API level 16 (Jelly Bean).
        if (!runningOnJellyBeanOrHigher()) {
            return false;
        }
        return AcousticEchoCanceler.isAvailable();
    }

    @SuppressLint("NewApi")
    private int EnableBuiltInAEC(boolean enable) {
        // AcousticEchoCanceler was added in API level 16 (Jelly Bean).
        DoLog("BuiltInAEC is not enable");
        if (!runningOnJellyBeanOrHigher()) {
            return -1;
        }
        return -2;
    }


    /**
     * Starts the PCM client on port 30017 with mPcmReceiver, whose stream callback supplies
     * mDataReader for later reads.
     */
    private void startGetPcm() {

        mPcmClientManager = new PcmClientManager();
        if (mPcmClientManager != null) {
            mPcmClientManager.startSocket(null, mPcmReceiver, 30017);
            DoLog("<--startGetPcm-->");
        }
    }

    /**
     * Nulls the manager after destroying it, so a repeated stop does nothing; mDataReader keeps
     * the last stream.
     */
    private void stopGetPcm() {
        DoLog("<--stopGetPcm-->");
        if (mPcmClientManager != null) {
            mPcmClientManager.onDestroy();
            mPcmClientManager = null;
        }
    }

    /**
     * Raw PCM packets are ignored; only the stream callback is used, to capture the reader for the
     * LotusSE path.
     */
    private IReceiverPcmListener mPcmReceiver = new IReceiverPcmListener() {
        @Override
        public void onPcmReceive(int length, byte[] pcm) {

        }

        @Override
        public void onPcmStreamReceive(DataInputStream dataReader, DataOutputStream dataWriter) {
            mDataReader = dataReader;
        }
    };
}
