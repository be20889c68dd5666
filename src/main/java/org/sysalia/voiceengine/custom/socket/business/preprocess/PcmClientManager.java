/*
 * Client that connects to a PCM server on the loopback address and receives PCM chunks through a
 * PcmChannelManager fitted with a PrePcmMsgControler. Each chunk read by that controller reaches
 * mClientReceiver, which either hands it straight to the outside receiver or, in queue mode,
 * pushes it onto a MsgQueueManager that a separate thread drains into the same receiver. Queue
 * mode must be enabled with setUseQueue before the connection succeeds, because only
 * onConnectSuccess starts the draining thread. Raw stream access is always forwarded directly.
 * onDestroy clears the receivers and the queue before the base class tears down the connection.
 */
package org.sysalia.voiceengine.custom.socket.business.preprocess;

import com.mobile.voip.sdk.api.utils.MyLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.sysalia.voiceengine.custom.socket.base.ChannelManager;
import org.sysalia.voiceengine.custom.socket.base.ClientSocketManager;
import org.sysalia.voiceengine.custom.socket.base.MsgPcmEntity;
import org.sysalia.voiceengine.custom.socket.base.MsgQueueManager;

public class PcmClientManager extends ClientSocketManager {

    /**对外回传接口**/
    private IReceiverPcmListener mPcmReceiver;
    /**内部消息接口**/
    private PrePcmMsgControler mPcmMsgControler;

    /**内部消息接口**/
    private IReceiverPcmListener mClientReceiver = new IReceiverPcmListener() {
        @Override
        public void onPcmReceive(int length, byte[] data) {
            // In queue mode the chunk goes to the queue, and the outside receiver is then called
            // from the draining thread instead of the reading thread.
            if (isUseQueue()) {
                if (null != mQueueManager) {
                    mQueueManager.push(new MsgPcmEntity(length, data));
                }
            } else {
                if (null != mPcmReceiver) {
                    mPcmReceiver.onPcmReceive(length, data);
                }
            }
        }

        @Override
        public void onPcmStreamReceive(DataInputStream pcmStream, DataOutputStream socketWriter) {
            if (null != mPcmReceiver) {
                mPcmReceiver.onPcmStreamReceive(pcmStream, socketWriter);
            }
        }

    };
    
    private boolean mUseQueue = false;
    private MsgQueueManager mQueueManager ;
    
    private Runnable mQueueRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs until mChannelManager becomes null; an exception from the receiver ends the
                // thread, and the chunks left in the queue are not delivered until the next
                // onConnectSuccess clears the queue and starts a new thread.
                while (null != mChannelManager) {
                    if (null != mQueueManager) {
                        MsgPcmEntity msg = mQueueManager.poll();
                        if (null != msg) {
                            if (null != mPcmReceiver) {
                                mPcmReceiver.onPcmReceive(msg.length, msg.data);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    public PcmClientManager() {
        super();
        mQueueManager = new MsgQueueManager();
        // The controller is built around mClientReceiver, and this one instance is attached to
        // every channel created later.
        mPcmMsgControler = new PrePcmMsgControler(mClientReceiver) ;
    }

    /**启动监听**/
    public void startSocket(IConnnectListener listener, IReceiverPcmListener pcmReceiver, int port) {
        // The receiver is set before connecting so chunks read right after the connection already
        // have a target.
        setPcmReceiver(pcmReceiver);
        startSocket("127.0.0.1", port, listener);
    }

    /**
     * 通道函数初始化
     */
    @Override
    protected ChannelManager createChannelManager(Socket socket, ChannelManager.IChannelListener channelListener) {
        ChannelManager channel = new PcmChannelManager(socket, channelListener);
        channel.addMsgReceiveControler(mPcmMsgControler);
        return channel;
    }

    /** 发送数据 **/
    protected void sendDataBySocket(byte[] data) {
        // Does nothing without data, a channel or a writer; writes hold the channel's write lock,
        // the same one PcmChannelManager uses for its zero block, so the two cannot interleave.
        if (null != data && data.length > 0 && null != mChannelManager && null !=mChannelManager.getDataWriter()) {
            synchronized (mChannelManager.getWriteSynchronized()) {
                try {
                    DataOutputStream writer = mChannelManager.getDataWriter();
                    writer.write(data, 0, data.length);
                    writer.flush();
                    MyLogger.getLogger("PcmClientManager").d("writer.flush() len = " + data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != mChannelListener) {
                        mChannelListener.onSocketError(mChannelManager);
                    }
                }
            }
        }
    }

    public void onDestroy() {
    	// Queue mode is turned off and the receivers are dropped before the base class shuts down,
    	// so chunks that still arrive are neither queued nor delivered.
    	mUseQueue = false;
    	mPcmReceiver = null;
    	mPcmMsgControler = null;
    	mClientReceiver = null;
        // Cleared so sendDataBySocket no longer reports write errors after this point.
        mChannelListener = null;
    	if(mQueueManager != null){
    		mQueueManager.onDestroy();
    		mQueueManager = null;
    	}
        super.onDestroy();
        
    }

    /**新通道建立成功回调**/
    protected void onConnectSuccess() {
    	super.onConnectSuccess();
    	MyLogger.getLogger("PcmClientManager").d("onConnectSuccess()");
        if (mUseQueue) {
        	if(mQueueManager != null){
        		// Each successful connection drops chunks left from the previous one before
        		// starting a new draining thread.
        		mQueueManager.clear();
        		new Thread(mQueueRunnable).start();
        	}
        }
    }

	public void setPcmReceiver(IReceiverPcmListener pcmReceiver) {
		mPcmReceiver = pcmReceiver;
	}

	public void setUseQueue(boolean useQueue) {
		this.mUseQueue = useQueue;
	}

	public boolean isUseQueue() {
		return mUseQueue;
	}

}
