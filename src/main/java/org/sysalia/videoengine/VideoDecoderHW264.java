/*
 * Decodes H.264 frames for one channel with an Android MediaCodec that renders straight onto the
 * channel's remote SurfaceView. A producer writes each encoded frame into the direct buffer from
 * CreateEncodedByteBuffer, then calls EncodedDataTransport, which copies it into EncodedDataList
 * under _lockDecoderBuffer. HW264DecoderInit starts the codec and two threads: one moves queued
 * frames into codec input buffers, the other releases output buffers to the surface.
 * HW264DecodeStop only clears a flag; the feeding thread then ends the render thread, which stops
 * and releases the codec and sets avcDecoder to null, and callers poll that field before
 * initialising again.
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoDecoderHW264 implements SurfaceHolder.Callback 
{
	private static final MyLogger sLogger = MyLogger.getLogger("MediaEngine-VideoDecoderHW264");
	/**
	 * Volatile because the render thread nulls it on teardown while other threads poll it; null
	 * means no codec is running.
	 */
	private volatile MediaCodec avcDecoder = null;	
	private ByteBuffer encodedByteBuffer = null;
	private SurfaceHolder surfaceHolder = null;
	private long timeStampOfKeyFrameNeeded = 0;
	/**
	 * While set after a re-init, non-key frames are refused so the new codec starts from a key
	 * frame.
	 */
	private boolean isKeyFrameNeed = false;
	private int widthOfFrame = 0;
    private int heightOfFrame = 0;
	private Surface remoteSurface = null;	
	private SurfaceView remoteSurfaceView = null;
	private int channelID = 0;	
	private boolean isDecodeThreadRunning = false;
    private boolean isDecodeRenderThreadRunning = false;
	final int TIMEOUT_USEC = 10000;
	final String TAG = "VideoDecoderHW264";
	private ReentrantLock _lockDecoderBuffer = new ReentrantLock();
	/**
	 * Counts successful inits; key-frame gating applies only from the second init on.
	 */
	private int decoderInitCount = 0;
	private long timeOfLastFrame = 0;
	private int frameCnt = 0;
	private long timeOfLastSecond = 0;
	private int frameInterval = 0;
	private boolean isEncodedDataListClear = false;
	/**
	 * Set on a width change and cleared by init; it keeps the queue from being trimmed or
	 * discarded while the codec is swapped.
	 */
	private boolean isResolutionChanged = false;
	private int renderCnt = 0;
	private Lock _lockDecoderInit = new ReentrantLock();
	private boolean isDecodedFrameNoShow = false;
	/**
	 * Only ever set to true, so after one reset every later init skips the key-frame wait.
	 */
	private boolean isDecoderReseted = false;
	private Lock _lockRender = new ReentrantLock();

	/**
	 * Guarded by _lockDecoderBuffer. Entries are copies of the buffer from CreateEncodedByteBuffer,
	 * taken when each frame is queued.
	 */
	private ArrayList<ByteBuffer> EncodedDataList;


	/**
	 * With no view for the channel, the surface stays null and no surface callbacks are
	 * registered.
	 */
	VideoDecoderHW264(int channelID)
	{
		this.channelID = channelID;

		EncodedDataList = new ArrayList<ByteBuffer>();
		remoteSurfaceView = VoIPEngine.getInstance().getRemoteRenderViewDecoder(this.channelID);
		if(remoteSurfaceView == null) {
			return ;
		}
		surfaceHolder = remoteSurfaceView.getHolder();	
		remoteSurface = surfaceHolder.getSurface();
		surfaceHolder.addCallback(this);
	}

	/**
	 * Each call replaces the previous buffer; EncodedDataTransport copies from its position to its
	 * limit, so the frame must lie there when that method is called.
	 */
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

	public void EncodedDataShow(boolean decodedFrameNoShow)
	{
		_lockRender.lock();
		isDecodedFrameNoShow = decodedFrameNoShow;
		_lockRender.unlock();
	}
	// return -1: need key frame
	// return 0: no need key frame but data need to transport
	public int EncodedDataTransport(int widthOfFrame, int heightOfFrame, int frame_type)
	{
		// A width change after the first frame tears the codec down and waits for its release
		// while holding _lockDecoderInit, so HW264DecoderInit cannot overlap it; a change of
		// height alone does not.
		if(widthOfFrame != this.widthOfFrame && this.widthOfFrame != 0) {
			_lockDecoderInit.lock();
			isResolutionChanged = true;
			this.widthOfFrame = widthOfFrame;
			this.heightOfFrame = heightOfFrame;
			if (avcDecoder != null) {
				HW264DecodeStop();
			}
			while(avcDecoder != null)
			{
				try{
					Thread.sleep(5);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					_lockDecoderInit.unlock();
				}
			}
			_lockDecoderInit.unlock();
		}
		this.widthOfFrame = widthOfFrame;
		this.heightOfFrame = heightOfFrame;
		// A stopped decoder has dropped its buffer; the frame is refused until a new one is created.
		if (encodedByteBuffer == null) {
			return -1;
		}
		if (timeOfLastSecond == 0) {
			timeOfLastSecond = System.currentTimeMillis();
		}
		// Counts frames per one-second window; then frameInterval = 1000 / count, with counts
		// under 20 taken as 35 (30 frames give 33 ms, 10 frames give 28 ms).
		if (System.currentTimeMillis() - timeOfLastSecond < 1000)
			frameCnt++;
		else {
			if (frameCnt < 20)
				frameCnt = 35;
			frameInterval = 1000 / frameCnt;
			timeOfLastSecond = 0;
			frameCnt = 0;
		}

		_lockDecoderBuffer.lock();
		try{
				// After the first init, a waiting decoder accepts only frame_type 0 and drops
				// everything queued; on the first init any frame ends the wait.
				if(isKeyFrameNeed && (frame_type != 0) && decoderInitCount > 1) {
					EncodedDataList.clear();
					renderCnt = 0;
					return -1;
				}
				else {
					isKeyFrameNeed = false;
					// The frame is copied into its own heap buffer and flipped to read from 0,
					// because the direct buffer is reused for the next frame.
					EncodedDataList.add(ByteBuffer.allocate(encodedByteBuffer.remaining()).put(encodedByteBuffer).flip());
			}
			// More than 20 waiting frames are all dropped and -1 is returned so the sender
			// supplies a key frame.
			if ( EncodedDataList.size() > 20 && !isResolutionChanged) {
				EncodedDataList.clear();
				isEncodedDataListClear = true;
				sLogger.i("VideoDecoderHW264,EncodedDataList Size:" + EncodedDataList.size()); 
			}
		}finally{
			_lockDecoderBuffer.unlock();
		}
		// Puts the position back at 0 so the next frame is copied from its first byte.
		encodedByteBuffer.rewind();
		if (isEncodedDataListClear || isKeyFrameNeed) {
			isEncodedDataListClear = false;
			return -1;
		}
		else {
			return 0;
		}
	}
	
	public void HW264DecodeReset()
	{
		sLogger.i("VideoDecoderHW264,HW264DecodeReset"); 
		// Lowering both sizes by one makes the next frame's width differ (640 becomes 639),
		// sending it through the teardown path in EncodedDataTransport.
		widthOfFrame = widthOfFrame - 1;
		heightOfFrame = heightOfFrame - 1;
		isDecoderReseted = true;
	}



	public void HW264DecodeStop()
	{		
		sLogger.i("VideoDecoderHW264,HW264DecodeStop"); 
		isDecodeThreadRunning = false;
	}

	void HW264DecodedFrameRenderThreadStart()
	{
		isDecodeRenderThreadRunning = true;
		new Thread(new Runnable(){
			@Override
			public void run() {
				MediaCodec.BufferInfo bufferInfo = new  MediaCodec.BufferInfo();
				while(isDecodeRenderThreadRunning)
				{
					if (frameInterval == 0) {
						frameInterval = 20;
					}
					int index = -1;
					// Polls without waiting; any negative result, including format-change codes,
					// leads to a 5 ms sleep.
					index = avcDecoder.dequeueOutputBuffer(bufferInfo,0);	    	  
					if (index >= 0) {
						boolean render = false;
						// the first frames are not rendered on B860AV1.1 devices
						if (renderCnt < 30 && Build.MODEL.equals("B860AV1.1")) {
							render = false;
							avcDecoder.releaseOutputBuffer(index, render);
						}
						else {
							render = !isDecodedFrameNoShow;
							avcDecoder.releaseOutputBuffer(index, render);
						}
						// renderCnt counts shown frames and is reset when a non-key frame is
						// refused during the key-frame wait.
						if (!isDecodedFrameNoShow) {
							renderCnt = renderCnt + 1;
							timeOfLastFrame = System.currentTimeMillis();
						}

					} else {
						try {
							Thread.sleep(5);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
					// This thread owns teardown; nulling avcDecoder is what releases the callers
					// waiting for the stop.
					avcDecoder.stop();
					avcDecoder.release();
					avcDecoder = null;

					// On a resolution change the buffer and queued frames are kept for the next
					// codec; otherwise EncodedDataTransport returns -1 until
					// CreateEncodedByteBuffer is called again.
					if (!isResolutionChanged) {
						encodedByteBuffer = null;
						EncodedDataList.clear();
					}
			}	
		}).start();
	}

	public void HW264DecoderInit(int widthOfFrame, int heightOfFrame) 
	{			
		sLogger.i("VideoDecoderHW264,HW264DecoderInit"); 
		// Held for the whole init so it cannot interleave with the resolution teardown in
		// EncodedDataTransport.
		_lockDecoderInit.lock();
		isResolutionChanged = false;
		try {
			avcDecoder = MediaCodec.createDecoderByType("video/avc");
			MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
					widthOfFrame, heightOfFrame);
			if (Build.PRODUCT.contains("Hi3798MV200") || Build.PRODUCT.contains("Hi3798MV300") || Build.PRODUCT.contains("Hi3798CV200") || Build.MODEL.contains("M301H") || Build.MODEL.contains("CM201-2-CH")) {
				// Flag 2 from API 30 on selects the block model, which the buffer-array calls below cannot use.
				avcDecoder.configure(mediaFormat, remoteSurface, null, Build.VERSION.SDK_INT < 30 ? 2 : 0);
			}
			else {
				avcDecoder.configure(mediaFormat, remoteSurface, null, 0);
			}

			avcDecoder.start();

		} catch (Exception e) {
			e.printStackTrace();
			// No threads start without a working codec.
			if (avcDecoder != null) {
				avcDecoder.release();
				avcDecoder = null;
			}
			_lockDecoderInit.unlock();
			return;
		}
		// From the second init on, stale queued frames are cleared and the key-frame wait armed,
		// unless a reset happened.
		_lockDecoderBuffer.lock();
		isKeyFrameNeed = true;
		if (isDecoderReseted) {
			isKeyFrameNeed = false;
		}
		decoderInitCount = decoderInitCount + 1;
		if (decoderInitCount > 1 && isKeyFrameNeed) {
			EncodedDataList.clear();
		}
		_lockDecoderBuffer.unlock();
		HW264DecoderThreadStart();
		HW264DecodedFrameRenderThreadStart();
		_lockDecoderInit.unlock();
	}

	public void HW264DecoderThreadStart()
	{
		isDecodeThreadRunning = true;
		new Thread(new Runnable(){
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT < 16)
					return;


				// Fetched once; indexes from dequeueInputBuffer refer into this array.
				ByteBuffer[] decoderInputBuffers = avcDecoder.getInputBuffers();

				while(isDecodeThreadRunning)
				{
					try {
						// Held across dequeueInputBuffer and remove so the producer cannot clear
						// the queue in between; it is released before queueInputBuffer.
						_lockDecoderBuffer.lock();
						if (EncodedDataList.isEmpty()) {
							_lockDecoderBuffer.unlock();
						}
						else {
						  long pts = 0;
						  int inputBufIndex = avcDecoder.dequeueInputBuffer(0);	      
						  if (inputBufIndex >= 0) {
							  ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
							  inputBuf.clear();
							  inputBuf.put(EncodedDataList.remove(0));
							  _lockDecoderBuffer.unlock();
							  pts = System.nanoTime()/1000;
							  // The size is the position after put, i.e. the frame length; pts is
							  // the monotonic clock in microseconds.
							  avcDecoder.queueInputBuffer(inputBufIndex, 0, inputBuf.position(), pts, 0);
							  // Loops without sleeping while frames wait, so a backlog drains; the
							  // 10 ms sleep below happens only on an empty queue.
							  continue;
						  }
						  else {
							_lockDecoderBuffer.unlock();
							try {
								Thread.sleep(5);
							} catch (Exception e) {
								e.printStackTrace();
							}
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
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}
				// stopping decoding also stops the render thread
				isDecodeRenderThreadRunning = false;
			}	
    	}).start();
	}

	/**
	 * Restarts the decoder only when the surface's aspect ratio equals the frame's exactly, e.g. a
	 * 1280x720 surface for 640x360 frames; zero heights, including no frame yet, return early.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		sLogger.i("VideoDecoderHW264,surfaceChanged");

		if (height == 0 || heightOfFrame == 0)
			return;

		float proportionOfSurface = (float) width / height;
		float proportionOfFrame = (float) widthOfFrame / heightOfFrame;

		if (proportionOfFrame != proportionOfSurface) {
			return;
		}
		if(avcDecoder != null)
		{
			HW264DecodeStop();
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

		HW264DecoderInit(widthOfFrame,heightOfFrame);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		sLogger.i("VideoDecoderHW264,surfaceCreated");
	}

	/**
	 * Blocks until the render thread has released the codec.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		sLogger.i("VideoDecoderHW264,surfaceDestroyed,"); 
		if(avcDecoder != null)
		{
			HW264DecodeStop();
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
	}
}
