/*
 * Receive controller for message type 2 that, on each call, first exposes the raw socket streams
 * to its listener and then reads up to 320 bytes and passes them on as one PCM chunk.
 */
package org.sysalia.voiceengine.custom.socket.business.preprocess;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.sysalia.voiceengine.custom.socket.base.IMsgReceiveControler;

public class PrePcmMsgControler implements IMsgReceiveControler {

	private static final String TAG = "PrePcmMsgControler";
	/**对外回传接口**/
	private IReceiverPcmListener mPcmListener;
	/**
	 * 消息类型2pcm
	 */
	private int mDataType = 2;

	public PrePcmMsgControler(IReceiverPcmListener pcmListener  ) {
		mPcmListener = pcmListener;

	}
	
	@Override
	public boolean matchingType(int msgType) {
		return mDataType == msgType;
	}

	@Override
	public void onDestroy() {
		mPcmListener = null;
	}

	@Override
	public boolean onMsgReceive(DataInputStream dataReader,
			DataOutputStream dataWriter) throws IOException {
		boolean isSuccess = false;
		if(null != mPcmListener){
			// The listener sees the streams before this method reads, so any bytes it consumes are
			// missing from the chunk below.
			mPcmListener.onPcmStreamReceive(dataReader,  dataWriter);
		}
		byte[] buffer = new byte[320];
		// Reads at most 320 bytes per call; a read of 50 bytes yields a 50-byte array. Returns
		// false when read gives -1 at end of stream, so the caller can treat the socket as closed.
		int readLen = dataReader.read(buffer);
		if (readLen > 0) {
			isSuccess = true;
			byte[] pcm = new byte[readLen];
			System.arraycopy(buffer, 0, pcm, 0, Math.min(buffer.length,readLen));
			if(null != mPcmListener){
				mPcmListener.onPcmReceive(readLen, pcm);
			}
			
		}
		return isSuccess;
	}	
	
}
