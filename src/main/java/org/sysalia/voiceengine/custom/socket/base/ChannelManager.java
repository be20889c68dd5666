package org.sysalia.voiceengine.custom.socket.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One connected socket. A thread of its own opens the streams, calls onStreamPrepared, then keeps
 * calling controlReadData, which hands each message to the receive controllers. Any failure ends
 * the loop and is reported to the listener as onSocketError, unless the channel was destroyed.
 */
public class ChannelManager implements Runnable {

    private static final String TAG = "ChannelManager";
    protected Socket mSocket;
    protected IChannelListener mChannelListener;
    protected DataInputStream mDataReader;
    protected DataOutputStream mDataWriter;
    /**消息处理接口**/
    protected List<IMsgReceiveControler> mReceiveListenerList = new CopyOnWriteArrayList<>();
    /**写锁**/
    private final Object mWriteSynchronized = new Object();
    private volatile boolean mRunning = true;

    public ChannelManager(Socket socket, IChannelListener channelListener) {
        mSocket = socket;
        mChannelListener = channelListener;
        new Thread(this, TAG).start();
    }

    @Override
    public void run() {
        try {
            mDataReader = new DataInputStream(mSocket.getInputStream());
            mDataWriter = new DataOutputStream(mSocket.getOutputStream());
            onStreamPrepared();
            while (mRunning) {
                controlReadData();
            }
        } catch (Exception e) {
            if (mRunning) {
                Logger.i(TAG, "run() 通道异常: " + e);
                if (null != mChannelListener) {
                    mChannelListener.onSocketError(this);
                }
            }
        }
    }

    /** Reads one message: an int type, then the body, which the controller of that type reads. */
    protected void controlReadData() throws IOException {
        int msgType = mDataReader.readInt();
        for (IMsgReceiveControler controler : mReceiveListenerList) {
            if (controler.matchingType(msgType)) {
                controler.onMsgReceive(mDataReader, mDataWriter);
            }
        }
    }

    /** The streams are open: subclasses may write their greeting here. */
    protected void onStreamPrepared() {
        Logger.i(TAG, "onStreamPrepared()");
    }

    public void addMsgReceiveControler(IMsgReceiveControler controler) {
        mReceiveListenerList.add(controler);
    }

    public DataOutputStream getDataWriter() {
        return mDataWriter;
    }

    public Object getWriteSynchronized() {
        return mWriteSynchronized;
    }

    /** Stops the read loop and closes the socket; the controllers are destroyed with it. */
    public void onDestory() {
        mRunning = false;
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (IMsgReceiveControler controler : mReceiveListenerList) {
            controler.onDestroy();
        }
        mReceiveListenerList.clear();
    }

    public interface IChannelListener {
        void onSocketError(ChannelManager channelManager);
    }
}
