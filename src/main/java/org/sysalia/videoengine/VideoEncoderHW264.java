/*
 * Runs an Android MediaCodec H.264 encoder and passes its output to native callbacks.
 * HW264EncoderInit configures and starts the codec, loads four canned NAL blobs from assets chosen
 * by frame height, and starts a send thread. That thread drains encoder output, splits SPS/PPS
 * from frames, strips the 4-byte start code and calls ProvideEncodedData. Raw frames reach the
 * codec in one of three ways: through byteBuffer via HW264EncoderStart, through the input Surface,
 * or through UnEncodeDataList, which a second thread feeds to the codec. HW264EncoderStop only
 * clears flags; the send thread then releases the codec and clears the shared state itself.
 */
package org.sysalia.videoengine;

import android.content.Context;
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
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoEncoderHW264 {
	private MediaCodec mediaCodec;// 编码器
	private int width_;// 宽
	private int height_;// 高
	/**
	 * Holds one raw frame sized by CreateByteBuffer; HW264EncoderStart copies it into a codec
	 * input buffer and then rewinds it.
	 */
	private ByteBuffer byteBuffer = null;// 每帧数据的缓存
	private ByteBuffer metaDataBuffer = null;//缓存
	private boolean isKeyFrame = false;// 标识是否是关键帧
	/**
	 * A synchronized queue filled by TransportDataToEncoder and drained head-first by the metadata
	 * thread; the send thread sets it to null when it exits.
	 */
	private List<ByteBuffer> UnEncodeDataList;
	/**
	 * The last SPS and PPS without start codes, taken from codec-config output; they are re-sent
	 * to native code when canned mode is switched off.
	 */
	private byte[] msps;
	private byte[] mpps;
	private int objectOfCLevel_ = 0;// 标识此类对应的编码类型,做回调函数使用
	private String TAG = "HW264Encoder";
	private Surface inputSurface = null;// 编码输入surface
	/**
	 * Set by SendKeyFrame and consumed by the send thread; it is cleared only when the request is
	 * actually issued on API above 18.
	 */
	private boolean keyFrameSent = false;// 关键帧请求,标识是否关键帧请求消息
	private Lock keyFrameLock = new ReentrantLock();
	/**
	 * Counts dequeued output buffers; used to force extra sync frames early in the stream.
	 */
	private int frameCnt = 0;
	/**
	 * Loop flag for the send thread; it is cleared under encodedDataSendLock so no frame is sent
	 * after stop.
	 */
	private boolean startSent = true; // 标识发送线程的运行标志，默认为true
	private Lock encodedDataSendLock = new ReentrantLock(); //发送线程的锁
	private Lock metaDataEncodeLock = new ReentrantLock(); //MetaData编码线程的锁
	private MediaCodec.BufferInfo bufferInfo;
	private boolean isStopLocalVideoAndInforRemote = false;
	/**
	 * Its parity selects the canned IDR or P frame; it is never reset.
	 */
	int frameCntCloseCame = 0;
	private static final MyLogger sLogger = MyLogger.getLogger("MediaEngine-VideoEncoderHW264");
	
	private Context hwEncoderContext = null;

	/******************* 本地摄像头关闭后的各级数据  ********************************/
	private byte[] spsForCloseCame = null;
	private byte[] ppsForCloseCame = null;
	private byte[] idrDataForCloseCame = null;
	private byte[] pDataForCloseCame = null;
	private int len = 0;
	private boolean isMetaDataThreadRunning = false;	//MetaData编码线程运行标志
	private Thread sendThread = null;	//发送线程

	/******************* 本地摄像头关闭后的各级数据  ********************************/

	private static native Context GetHWEncoderContext();
	
	/**
	 * 创建帧数据的ByteBuffer
	 * 
	 * @return
	 */
	public ByteBuffer CreateByteBuffer() {
		// A fresh direct buffer is always allocated, sized for 4:2:0 data: 640x480 gives
		// 640*480*3/2 = 460800 bytes. Call it after HW264EncoderInit has set the dimensions, or
		// the size is 0.
		if (byteBuffer != null)
			byteBuffer = null;

		if (byteBuffer == null) {
			byteBuffer = ByteBuffer.allocateDirect(width_ * height_ * 3 / 2);
		}
		return byteBuffer;
	}
	
	private static String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/test1.h264";  

	public void EncodedDataSentThreadStart() {
		// The single consumer of encoder output; it also tears the codec down once startSent turns
		// false.
		sendThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (startSent) {
					try {

						// 收到关键帧请求时，请求编码器立即编码I帧
						if (keyFrameSent) {
							// setParameters needs API 19 or later; on older levels keyFrameSent
							// stays true and no request is made.
							if(Build.VERSION.SDK_INT > 18){
								Bundle params = new Bundle();
								params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
								mediaCodec.setParameters(params);
								keyFrameSent = false;
							}
						}

						ByteBuffer[] codedOutputBuffers = mediaCodec
								.getOutputBuffers();
						// A timeout of 0 makes this non-blocking; any negative status, such as no
						// output yet, falls to the 5 ms sleep.
						int encoderStatus = mediaCodec.dequeueOutputBuffer(
								bufferInfo, 0);

						if (encoderStatus >= 0) {

							// True for frameCnt 0, 2, 4, 6, 10, 20, 30, 40 and 50, so sync frames
							// are requested often at the start and never after 50 outputs.
							if (((frameCnt % 10 == 0 && frameCnt <= 50) || (frameCnt % 2 == 0 && frameCnt <= 6)) && Build.VERSION.SDK_INT > 18) {
								Bundle params = new Bundle();
								params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
								mediaCodec.setParameters(params);
							}
							
							frameCnt++;

							ByteBuffer codedBuffer = codedOutputBuffers[encoderStatus];

							// Copies bufferInfo.size bytes from the buffer's current position; pts
							// comes from the same bufferInfo.
							byte[] outData = new byte[bufferInfo.size];

							codedBuffer.get(outData);

							int flag = 0;

							long pts = bufferInfo.presentationTimeUs;

							// 判断输出数据类型：SPS/PPS、IDR帧或其他帧
							if (outData[0] == 0x00 && outData[1] == 0x00
									&& outData[2] == 0x00 && outData[3] == 0x01
									&& (outData[4] & 0x1f) == 0x07) {
								// This is codec-config output (NAL type 7). The loop counts bytes
								// from the SPS start code up to the PPS start code into npos1, and
								// from there to the end into npos2. Each count includes a 4-byte
								// start code, which is then subtracted. Example: an 11-byte SPS
								// and a 5-byte PPS give size 24, npos1=15 and npos2=9. msps then
								// takes 11 bytes from offset 4 and mpps takes 5 bytes from offset
								// 19. The split relies on the SPS coming before the PPS.
								boolean bsps = false;
								boolean bpps = false;
								int npos1 = 0;
								int npos2 = 0;
								for (int i = 0; i < bufferInfo.size; i++) {
									if (outData[i] == 0x00 && outData[i + 1] == 0x00
											&& outData[i + 2] == 0x00
											&& outData[i + 3] == 0x01
											&& ((outData[i + 4] & 0x1f) == 0x07)) {
										bsps = true;
										bpps = false;
									} else if ((outData[i] == 0x00
											&& outData[i + 1] == 0x00
											&& outData[i + 2] == 0x00
											&& outData[i + 3] == 0x01 && ((outData[i + 4] & 0x1f) == 0x08))) {
										bsps = false;
										bpps = true;
									}

									if (bsps) {
										npos1++;
									}

									if (bpps) {
										npos2++;
									}
								}

								msps = new byte[npos1 - 4];
								mpps = new byte[npos2 - 4];

								System.arraycopy(outData, 4, msps, 0,
										msps.length);

								System.arraycopy(outData, 4 + npos1, mpps, 0,
										mpps.length);

								ProvideHW264SPS(msps, msps.length);
								ProvideHW264PPS(mpps, mpps.length);

								// flag 1 marks config data, which goes only to the SPS/PPS
								// callbacks and never to ProvideEncodedData.
								flag = 1;

							} else if (outData[0] == 0x00 && outData[1] == 0x00
									&& outData[2] == 0x00 && outData[3] == 0x01
									&& (outData[4] & 0x1f) == 0x05) {

								// For an IDR (NAL type 5), the 4-byte start code is stripped and
								// the frame is marked as key.
								byte[] data = new byte[outData.length - 4];

								System.arraycopy(outData, 4, data, 0,
										outData.length - 4);

								isKeyFrame = true;

								flag = 0;

								outData = data;

							} else {

								// Any other output also loses its first four bytes and is marked
								// non-key.
								byte[] data = new byte[outData.length - 4];

								System.arraycopy(outData, 4, data, 0,
										outData.length - 4);

								isKeyFrame = false;

								flag = 0;

								outData = data;
							}

							// Taking the same lock as HW264EncoderStop means a send in progress
							// finishes before stop returns, and none starts after.
							encodedDataSendLock.lock();
							if (flag == 0 && outData.length > 0 && startSent) {
								
								// In canned mode the real output is discarded and canned IDR and P
								// frames alternate by parity: counter 0 sends IDR, 1 sends P, 2
								// sends IDR. Each keeps the real frame's pts.
								if(!isStopLocalVideoAndInforRemote){
								ProvideEncodedData(outData, outData.length,
										isKeyFrame, pts, objectOfCLevel_);
								}
								else{
									if((frameCntCloseCame % 2) == 0)
									{
										ProvideEncodedData(idrDataForCloseCame, idrDataForCloseCame.length,
												true, pts, objectOfCLevel_);
									}
									else
									{
										ProvideEncodedData(pDataForCloseCame, pDataForCloseCame.length,
												false, pts, objectOfCLevel_);
									}
									frameCntCloseCame++;
								}
									
							}
							encodedDataSendLock.unlock();

							// Every dequeued buffer is released after copying so the codec can
							// reuse it.
							mediaCodec.releaseOutputBuffer(encoderStatus,
									false);
						} else {
							// 暂无编码输出数据
							Thread.sleep(5);
						}

					} catch (Exception e) {
						// Exceptions are printed and the loop continues; it ends only when
						// startSent is false.
						e.printStackTrace();
					}

				}

				// Teardown runs on this thread after the last output is handled. It stops and
				// releases the codec, releases the surface, and drops the buffers and blobs.
				if (mediaCodec != null) {
					mediaCodec.stop();
					mediaCodec.release();
					mediaCodec = null;
					byteBuffer = null;
					if (inputSurface != null) {
						inputSurface.release();
						inputSurface = null;
					}

					spsForCloseCame = null;
					ppsForCloseCame = null;
					idrDataForCloseCame = null;
					pDataForCloseCame = null;
					
					// Clears the static registrations; HW264EncoderInit registers the instance
					// again after joining this thread.
					VideoCaptureAndroid.setVideoH264Object(null);
					VoIPEngine.setVideoEncoderHW264(null);
					
					if (UnEncodeDataList != null) {
						UnEncodeDataList.clear();
						UnEncodeDataList = null;
					}
					msps = null;
					mpps = null;
				}

			}

		});
		sendThread.start();
	}

	/**
	 * 构造函数
	 * 
	 * @param objectOfCLevel
	 */
	VideoEncoderHW264(int objectOfCLevel) {
		
		sLogger.d("VideoEncoderHW264");
		
		objectOfCLevel_ = objectOfCLevel;
		
		// The native-supplied context is used later to open the canned assets.
		hwEncoderContext = VideoEncoderHW264.GetHWEncoderContext();
		// Registration with the capture and engine statics happens only on TV devices.
		if(VoIPConstant.DEVICE_TYPE_TV){
		VideoCaptureAndroid.setVideoH264Object(this);
		VoIPEngine.setVideoEncoderHW264(this);
		}
	}

	/**
	 * 获取编码输入Surface
	 * 
	 * @return 编码器输入Surface
	 */
	public Surface GetInputSurface() {
		// Non-null only after HW264EncoderInit has run in Surface mode.
		if (inputSurface == null) {
			return null;
		} else {
			return inputSurface;
		}
	}

	/**
	 * H264编码器初始化
	 * 
	 * @param width
	 *            ：宽
	 * @param height
	 *            ：高
	 */
	public void HW264EncoderInit(int width, int height) {
		try {
			sLogger.d("HW264EncoderInit width :" + width + ", height:" + height);
			
			// On re-init the old thread is stopped and joined first, because it releases
			// mediaCodec and clears the registrations when it exits.
			if (mediaCodec != null) {
				HW264EncoderStop();
				// The old send thread releases its codec and clears the registrations when it ends,
				// so it is waited for and this instance is registered again.
				try {
					if (sendThread != null) {
						sendThread.join();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(VoIPConstant.DEVICE_TYPE_TV){
				VideoCaptureAndroid.setVideoH264Object(this);
				VoIPEngine.setVideoEncoderHW264(this);
				}
			}
			
			height_ = height;
			width_ = width;
			
			try {
				InputStream spsInput = null;
				InputStream ppsInput = null;
				InputStream idrInput = null;
				InputStream pInput = null;
				
				// Assets are chosen by height alone. For other heights the streams stay null and
				// the first reset below throws, which the catch only logs.
				if(height_ == 480)
				{
					spsInput = hwEncoderContext.getResources().getAssets().open("480p.sps");
					ppsInput = hwEncoderContext.getResources().getAssets().open("480p.pps");
					idrInput = hwEncoderContext.getResources().getAssets().open("480p.idr");
					pInput = hwEncoderContext.getResources().getAssets().open("480p.p");					
				}
				else if(height_ == 720)
				{
					spsInput = hwEncoderContext.getResources().getAssets().open("720p.sps");
					ppsInput = hwEncoderContext.getResources().getAssets().open("720p.pps");
					idrInput = hwEncoderContext.getResources().getAssets().open("720p.idr");
					pInput = hwEncoderContext.getResources().getAssets().open("720p.p");	
				}
				else if(height_ == 1080)
				{
					spsInput = hwEncoderContext.getResources().getAssets().open("1080p.sps");
					ppsInput = hwEncoderContext.getResources().getAssets().open("1080p.pps");
					idrInput = hwEncoderContext.getResources().getAssets().open("1080p.idr");
					pInput = hwEncoderContext.getResources().getAssets().open("1080p.p");	
				}
				
				// Each blob is read twice: once to count its length, then after reset() into an
				// array of exactly that size. This relies on reset() returning the stream to its
				// start.
				int spsLen = getLenOfSourceFile(spsInput);
				spsForCloseCame = new byte[spsLen];
				spsInput.reset();
				getByteDataFromSourceFile(spsInput, spsForCloseCame);
				
				int ppsLen = getLenOfSourceFile(ppsInput);
				ppsForCloseCame = new byte[ppsLen];
				ppsInput.reset();
				getByteDataFromSourceFile(ppsInput, ppsForCloseCame);
				
				int idrLen = getLenOfSourceFile(idrInput);
				idrDataForCloseCame = new byte[idrLen];
				idrInput.reset();
				getByteDataFromSourceFile(idrInput, idrDataForCloseCame);
				
				int pLen = getLenOfSourceFile(pInput);
				pDataForCloseCame = new byte[pLen];
				pInput.reset();
				getByteDataFromSourceFile(pInput, pDataForCloseCame);
				
			} catch (Exception e) {
				sLogger.d("lack close camera sources!");
			}
			
			// Set before the new send thread starts, or its loop would exit at once.
			startSent = true;
			
			MediaFormat format = MediaFormat.createVideoFormat("video/avc", width_,
					height_);
			// Surface input is used on TV when either call type is 1 and the Surface flag is set;
			// the semi-planar flag instead selects queued input. Otherwise VideoConfig.YUVFormat
			// is used, with 22 mapped to 22 - 3 = 19.
			if (VoIPConstant.DEVICE_TYPE_TV && (VoIPEngine.getInstance().GetCallOutType() == 1 || VoIPEngine.getInstance().GetPickUpType() == 1) && (VoIPConstant.HW264_ENCODE_SURFACE)) {
				sLogger.d("HW264EncoderInit HW264_ENCODE_SURFACE");
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
						MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			} else if (VoIPConstant.DEVICE_TYPE_TV && (VoIPEngine.getInstance().GetCallOutType() == 1 || VoIPEngine.getInstance().GetPickUpType() == 1) && (VoIPConstant.HW264_ENCODE_SEMIYUV)) {
				sLogger.d("HW264EncoderInit HW264_ENCODE_SEMIYUV");
				UnEncodeDataList = Collections.synchronizedList(new ArrayList<ByteBuffer>());
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
						MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			} else if (VideoConfig.YUVFormat == 22) {
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
						VideoConfig.YUVFormat - 3);
			} else {
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
						VideoConfig.YUVFormat);
			}

			// 视频编码的比特率 输出的编码速率
			format.setInteger(MediaFormat.KEY_BIT_RATE, width_ * height_ * 2);
			// 视频编码的码率控制模式
			format.setInteger(MediaFormat.KEY_BITRATE_MODE,
					MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
			
			// The bitrate above is width*height*2, so 1280x720 gives 1,843,200 bit/s in CBR mode
			// at 20 fps.
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);

			// I帧之间的帧数 表示两个 I 帧之间的间隔秒数
			if (Build.VERSION.SDK_INT > 18) {
				// API above 18 can request sync frames on demand, so it uses a 3-second interval;
				// older levels get a key frame every second.
				format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
			} else {
				format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			}

			// 输入大小KEY_MAX_INPUT_SIZE
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

			// createEncoderByType can throw IOException, which the outer catch prints.
			mediaCodec = MediaCodec.createEncoderByType("video/avc"); // 获取实例
			sLogger.d("HW264EncoderInit get mediaCodec :" + mediaCodec);

			mediaCodec.configure(format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE); // 设为编码器

			// sps数据buffer
			msps = new byte[0];

			// pps数据buffer
			mpps = new byte[0];

			// MediaCodec requires createInputSurface after configure and before start.
			if (VoIPConstant.DEVICE_TYPE_TV && (VoIPEngine.getInstance().GetCallOutType() == 1 || VoIPEngine.getInstance().GetPickUpType() == 1) && (VoIPConstant.HW264_ENCODE_SURFACE)) {
				inputSurface = mediaCodec.createInputSurface();
			}

			sLogger.d("HW264EncoderInit mediaCodec start");
			
			mediaCodec.start(); // 启动编码
			
			sLogger.d("HW264EncoderInit mediaCodec end");

			// Must exist before the send thread starts, since the thread reads it on every
			// dequeue.
			bufferInfo = new MediaCodec.BufferInfo();

			EncodedDataSentThreadStart();//编码完成数据发送线程的开启
			// The list is replaced before the feeder thread starts so the thread reads a fresh,
			// empty queue.
			if((VoIPConstant.HW264_ENCODE_SEMIYUV) && (VoIPEngine.getInstance().GetCallOutType() == 1 || VoIPEngine.getInstance().GetPickUpType() == 1))
			{
				UnEncodeDataList = Collections.synchronizedList(new ArrayList<ByteBuffer>());
				isMetaDataThreadRunning = true;
				HW264MetaDataEncoderThreadStart();//MetaData数据编码线程的开启
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		sLogger.d("HW264EncoderInit end");
	}
	
	/**
	 * 将帧缓存中的数据送入编码器
	 * 
	 * @param GetSPS
	 * @param ObjectIndex
	 * @param presentationTimeUs
	 * @param length
	 */
	public void HW264EncoderStart(boolean GetSPS, int ObjectIndex,
			long presentationTimeUs, int length) {
		try {			
			
			if (Build.VERSION.SDK_INT < 16) {
				sLogger.d("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
				return;
			}
			
			// Spins with a zero timeout until an input buffer is free, then copies all remaining
			// bytes of byteBuffer. The queued size is the position after that put.
			ByteBuffer[] codedInputBuffers = mediaCodec.getInputBuffers();
			int encoderStatus = -1;
			
			while (encoderStatus < 0) {
				encoderStatus = mediaCodec
						.dequeueInputBuffer(0);

			}
			
			if (encoderStatus >= 0) {
				codedInputBuffers[encoderStatus].clear();
				codedInputBuffers[encoderStatus].put(byteBuffer);
				byteBuffer.rewind();
				mediaCodec.queueInputBuffer(encoderStatus, 0,
						codedInputBuffers[encoderStatus].position(),
						presentationTimeUs, 0);
			} else {
				try {
					Thread.sleep(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// The stack trace is written into a string and also printed.
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			writer.toString();
			e.printStackTrace();
		}
	}

	/**
	 * H264编码器停止
	 * 
	 */
	public void HW264EncoderStop() {
		
		sLogger.d("HW264EncoderStop");

		// Returns without waiting for the send thread, so a caller needing the codec gone must
		// join sendThread, as HW264EncoderInit does.
		encodedDataSendLock.lock();
		startSent = false;
		encodedDataSendLock.unlock();
		
		isMetaDataThreadRunning = false;
		
	}
	
	/**
	 * 半平面数据传输开启
	 * 
	 */
	public void HW264MetaDataEncoderThreadStart() {
		
		if(Build.VERSION.SDK_INT < 16)
		{
			sLogger.d("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
			return;
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Input buffers are fetched once, when the thread starts.
				ByteBuffer[] codedInputBuffers = mediaCodec
						.getInputBuffers();
				
				while(isMetaDataThreadRunning)
				{
					ByteBuffer frame=null;
					
					try
					{
						// Polls every 10 ms while the queue is empty; otherwise takes the head
						// frame.
						if (UnEncodeDataList.isEmpty()) {
							try {
								Thread.sleep(10);
							} catch (Exception e) {
								e.printStackTrace();
							}
							continue;
						}						
						frame = UnEncodeDataList.get(0);
						UnEncodeDataList.remove(0);
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
					if(frame==null)
					{
						continue;
					}
					
					try {
						int encoderStatus = -1;
						// Waits up to 10 ms per attempt for a free buffer; pts is wall-clock
						// milliseconds times 1000.
						while (encoderStatus < 0) {
							encoderStatus = mediaCodec
									.dequeueInputBuffer(10000);
						}
						
						if (encoderStatus >= 0) {
							codedInputBuffers[encoderStatus].clear();
							codedInputBuffers[encoderStatus].put(frame);
							
							frame.rewind();
							mediaCodec.queueInputBuffer(encoderStatus, 0,
									codedInputBuffers[encoderStatus].position(),
									System.currentTimeMillis() * 1000, 0);
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			}
			
		}).start();
		
	}

	/**
	 * 面向JNI提供SPS
	 * 
	 * @param sps
	 * @param length
	 */
	public native void ProvideHW264SPS(byte[] sps, int length);

	/**
	 * 面向JNI提供PPS
	 * 
	 * @param pps
	 * @param length
	 */
	public native void ProvideHW264PPS(byte[] pps, int length);

	/**
	 * 面向JNI提供编码完成的数据
	 * 
	 * @param data
	 * @param length
	 * @param isKeyFrame
	 * @param ptsInUs_
	 * @param ObjectIndex
	 */
	public native void ProvideEncodedData(byte[] data, int length,
			boolean isKeyFrame, long ptsInUs_, int ObjectIndex);

	/**
	 * Consumed by the send thread on its next iteration.
	 */
	public void SendKeyFrame() {
		keyFrameSent = true;
	}
	
	// apply for close local camera interface
	public void SetLocalVideoSendAndInforRemote(boolean isStopLocalVideoAndInforRemote)
	{		
		// A no-op unless all four canned blobs were loaded.
		if(spsForCloseCame == null || ppsForCloseCame == null || idrDataForCloseCame == null || pDataForCloseCame == null)
		{
			return;
		}
		
		this.isStopLocalVideoAndInforRemote = isStopLocalVideoAndInforRemote;
		
		// Switching on sends the canned SPS/PPS to match the canned frames. Switching off restores
		// the real SPS/PPS and requests a sync frame so the real stream resumes from an IDR.
		if(this.isStopLocalVideoAndInforRemote)
		{
			// close local video send and information to remote
			ProvideHW264SPS(spsForCloseCame, spsForCloseCame.length);
			ProvideHW264PPS(ppsForCloseCame, ppsForCloseCame.length);
		}
		else
		{
			// normal local video send interface
			ProvideHW264SPS(msps, msps.length);
			ProvideHW264PPS(mpps, mpps.length);
			
			Bundle params = new Bundle();
			params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
			mediaCodec.setParameters(params);
		}
	}
	
	/**
	 * ByteBuffer.wrap shares the caller's array, so the array must not be reused until the feeder
	 * thread has consumed it. Reading the field once guards against the send thread nulling it
	 * between the check and the add.
	 */
	public void TransportDataToEncoder(byte[] data)
	{
		// The send thread drops the list when the encoder stops.
		List<ByteBuffer> list = UnEncodeDataList;
		if (list != null) {
			list.add(ByteBuffer.wrap(data));
		}
	}

	/**
	 * Consumes the whole stream, counting until read returns 0 or less. null gives 0; on an error
	 * the partial count is returned.
	 */
	public int getLenOfSourceFile(InputStream in) {
		
		int len = 0;
		
		if(in == null)
		{	
			return len;
		}
		
		byte[] buffer = new byte[1024];  	
        try {  				
		    int readLen;
		    while ( (readLen = in.read(buffer))>0 ) {            
		        len += readLen;
		    }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return len;		
	}
	
	/**
	 * Copies the stream into desData, which must be at least as long as the stream, or arraycopy
	 * throws and the catch prints it. The return value is always 0.
	 */
	public int getByteDataFromSourceFile(InputStream in, byte[] desData) {		
		
		byte[] buffer = new byte[1024];
		int len = 0;
		int startPos = 0;
		
		try {
			while ((len=in.read(buffer))>0) {     
			    System.arraycopy(buffer, 0, desData, startPos, len);
			    startPos += len;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
}
