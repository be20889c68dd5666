/*
 * Decodes HEVC frames for one channel with an Android MediaCodec that renders onto the channel's
 * remote SurfaceView. The producer fills the direct buffer from CreateEncodedByteBuffer and calls
 * EncodedDataTransport, which copies each frame into EncodedDataList under _lockDecoderBuffer.
 * HW265DecoderInit starts the codec, a feeding thread that moves queued frames into codec input
 * buffers, and a render thread that draws every output buffer. HW265DecodeStop clears a flag; the
 * feeding thread then ends the render thread, which releases the codec, nulls avcDecoder and drops
 * the buffer and queue. There is no key-frame gating and no restart on a resolution change.
 */
package org.sysalia.videoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class VideoDecoderHW265 implements SurfaceHolder.Callback 
{
	private static final MyLogger sLogger = MyLogger.getLogger("MediaEngine-VideoDecoderHW265");
	/**
	 * Volatile because the render thread nulls it on teardown while surfaceChanged polls it.
	 */
	private volatile MediaCodec avcDecoder = null;	
	private ByteBuffer encodedByteBuffer = null;
	private SurfaceHolder surfaceHolder = null;
	private long timeStampOfKeyFrameNeeded = 0;
	private boolean isKeyFrameNeed = false;
	private int widthOfFrame = 0;
    private int heightOfFrame = 0;
	private Surface remoteSurface = null;	
	private SurfaceView remoteSurfaceView = null;
	private int channelID = 0;	
	private boolean isDecodeThreadRunning = false;
    private boolean isDecodeRenderThreadRunning = false;
	final int TIMEOUT_USEC = 10000;
	final String TAG = "VideoDecoderHW265";
	private ReentrantLock _lockDecoderBuffer = new ReentrantLock();
	private boolean isEncodedDataListEmpty = true;
	private long timeOfLastFrame = 0;
	private int frameCnt = 0;
	private long timeOfLastSecond = 0;
	private int frameInterval = 0;
	private boolean isEncodedDataListClear = false;
	private long inputTime = 0;
	private long outputTime = 0;

	private ArrayList<ByteBuffer> EncodedDataList;


	VideoDecoderHW265(int channelID)
	{
		this.channelID = channelID;
		remoteSurfaceView = VoIPEngine.getInstance().getRemoteRenderViewDecoder(this.channelID);
		surfaceHolder = remoteSurfaceView.getHolder();	
		remoteSurface = surfaceHolder.getSurface();
		surfaceHolder.addCallback(this);
		EncodedDataList = new ArrayList<ByteBuffer>();
	}

	public ByteBuffer CreateEncodedByteBuffer(int buffersize)
	{		
		if(encodedByteBuffer != null)
		{
			encodedByteBuffer = null;
		}
		
		if(encodedByteBuffer == null)
		{
			encodedByteBuffer = ByteBuffer.allocateDirect(buffersize);
		}
		return encodedByteBuffer;
	}
	// return -1: queued data was dropped
	// return 0: data queued for decoding
	public int EncodedDataTransport(int widthOfFrame, int heightOfFrame)
	{	
		// Recorded on every call only for the aspect-ratio check in surfaceChanged.
		this.widthOfFrame = widthOfFrame;
		this.heightOfFrame = heightOfFrame;
		if (timeOfLastSecond == 0) {
			timeOfLastSecond = System.currentTimeMillis();
		}
		// Counts frames per one-second window; then frameInterval = 1000 / count, with counts
		// under 20 taken as 35. Frames refused below are counted too.
		if (System.currentTimeMillis() - timeOfLastSecond < 1000)
			frameCnt++;
		else {
			if (frameCnt < 20)
				frameCnt = 35;
			frameInterval = 1000 / frameCnt;
			timeOfLastSecond = 0;
			frameCnt = 0;
		}
		// A stopped decoder has dropped its buffer; the frame is refused until a new one is created.
		if (encodedByteBuffer == null) {
			return -1;
		}

		_lockDecoderBuffer.lock();
		try{
			// Copies the frame into its own heap buffer, flipped to read from 0, because the
			// direct buffer is reused.
			EncodedDataList.add(ByteBuffer.allocate(encodedByteBuffer.remaining()).put(encodedByteBuffer).flip());
			// More than 20 waiting frames are all dropped and -1 tells the caller data was lost.
			if (EncodedDataList.size() > 20) {
				EncodedDataList.clear();
				isEncodedDataListClear = true;
			}
		}finally{
			_lockDecoderBuffer.unlock();
		}
		// Puts the position back at 0 so the next frame is copied from its first byte.
		encodedByteBuffer.rewind();
		if (isEncodedDataListClear) {
			isEncodedDataListClear = false;
			return -1;
		}
		else {
			return 0;
		}
	}


	public void HW265DecodeStop()
	{		
		sLogger.d("VideoDecoderHW265,HW265DecodeStop"); 
		isDecodeThreadRunning = false;
	}

	void HW265DecodedFrameRenderThreadStart()
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				// The running flag is set inside the new thread, not before it starts.
				isDecodeRenderThreadRunning = true;
				while(isDecodeRenderThreadRunning)
				{
					if (frameInterval == 0) {
						frameInterval = 20;
					}
					int index = -1;
					// Waits up to 10 µs; the loop never sleeps, and every output buffer is drawn.
					index = avcDecoder.dequeueOutputBuffer(bufferInfo, 10);
					if (index >= 0) {
						outputTime = System.currentTimeMillis();
						avcDecoder.releaseOutputBuffer(index, true);
						timeOfLastFrame = System.currentTimeMillis();
					}

				}
					// Teardown here always drops the buffer and queue, so EncodedDataTransport
					// returns -1 until CreateEncodedByteBuffer is called again.
					avcDecoder.stop();
					avcDecoder.release();
					avcDecoder = null;
					encodedByteBuffer = null;
					EncodedDataList.clear();
			
			}	
		}).start();
	}

	public void HW265DecoderInit(int widthOfFrame, int heightOfFrame) 
	{			
		sLogger.d("VideoDecoderHW265,HW265DecoderInit");
		// Only IOException is caught; on it no threads start and the method returns.
		try {
			avcDecoder = MediaCodec.createDecoderByType("video/hevc");
			 			
			MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/hevc", widthOfFrame,
					heightOfFrame);
			
			// Configure flag 2 is passed on every device before API 30; from API 30 it selects the
			// block model, which the buffer-array calls below cannot use.
			avcDecoder.configure(mediaFormat, remoteSurface, null, Build.VERSION.SDK_INT < 30 ? 2 : 0);

			avcDecoder.start();
			
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		HW265DecoderThreadStart();
		HW265DecodedFrameRenderThreadStart();
	}

	public void HW265DecoderThreadStart()
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT < 16)
					return;

				isDecodeThreadRunning = true;

				ByteBuffer[] decoderInputBuffers = avcDecoder.getInputBuffers();

				while(isDecodeThreadRunning)
				{
					try {
						_lockDecoderBuffer.lock();
						if (EncodedDataList.isEmpty()) {
							_lockDecoderBuffer.unlock();
						}
						else {
							// Waits up to 10 µs with the queue lock held; if no input buffer is
							// free it retries at once.
							int inputBufIndex = avcDecoder.dequeueInputBuffer(10);
							if (inputBufIndex >= 0) {
								inputTime = System.currentTimeMillis();
								ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
								inputBuf.clear();
								inputBuf.put(EncodedDataList.remove(0));
								_lockDecoderBuffer.unlock();
								long pts = System.nanoTime() / 1000;
								// The size is the position after put, the frame length; pts is the
								// monotonic clock in microseconds.
								avcDecoder.queueInputBuffer(inputBufIndex, 0, inputBuf.position(), pts, 0);
								continue;
							} else {
								_lockDecoderBuffer.unlock();
								continue;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						// The failed frame is dropped and the producer may queue again.
						if (_lockDecoderBuffer.isHeldByCurrentThread()) {
							_lockDecoderBuffer.unlock();
						}
						continue;
					}
					try {
						// Sleeps 1 ms only when the queue is empty.
						Thread.sleep(1);
					} catch (Exception e) {
					}
				}
				// stopping decoding also stops the render thread
				isDecodeRenderThreadRunning = false;
			}
    	}).start();
	}

	/**
	 * Restarts the decoder only when the surface's aspect ratio equals the frame's exactly; zero
	 * heights return early.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		sLogger.d("VideoDecoderHW265,surfaceChanged"); 

		if (height == 0 || heightOfFrame == 0)
			return;

		float proportionOfSurface = (float) width / height;
		float proportionOfFrame = (float) widthOfFrame / heightOfFrame;

		if (proportionOfFrame != proportionOfSurface) {
			return;
		}
		if(avcDecoder != null)
		{
			HW265DecodeStop();
		}
		while(avcDecoder != null)
		{
			try{
				Thread.sleep(5);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		HW265DecoderInit(widthOfFrame,heightOfFrame);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		sLogger.d("VideoDecoderHW265,surfaceCreated");
	}

	/**
	 * Only signals the stop; unlike surfaceChanged it returns without waiting for the codec's
	 * release.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		sLogger.d("VideoDecoderHW265,surfaceDestroyed,"); 
		if(avcDecoder != null)
		{
			HW265DecodeStop();
		}
	}
}
