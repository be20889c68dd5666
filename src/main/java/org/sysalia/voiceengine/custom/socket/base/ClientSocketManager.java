package org.sysalia.voiceengine.custom.socket.base;

import java.net.Socket;

/**
 * Client side of a channel: connects to ip:port on a thread of its own and wraps the socket in the
 * channel that createChannelManager makes. A failed channel is dropped.
 */
public class ClientSocketManager {

    private static final String TAG = "ClientSocketManager";
    /**当前通道**/
    protected volatile ChannelManager mChannelManager;
    private volatile boolean mDestroyed = false;

    /**通道监听接口**/
    protected ChannelManager.IChannelListener mChannelListener = new ChannelManager.IChannelListener() {
        @Override
        public void onSocketError(ChannelManager channelManager) {
            if (null != channelManager) {
                if (channelManager == mChannelManager) {
                    mChannelManager = null;
                }
                channelManager.onDestory();
            }
        }
    };

    public ClientSocketManager() {
    }

    /**启动连接**/
    public void startSocket(final String ip, final int port, IConnnectListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket(ip, port);
                    if (mDestroyed) {
                        socket.close();
                        return;
                    }
                    Logger.i(TAG, "connect " + ip + ":" + port);
                    mChannelManager = createChannelManager(socket, mChannelListener);
                    onConnectSuccess();
                } catch (Exception e) {
                    Logger.i(TAG, "connect " + ip + ":" + port + " failed: " + e);
                }
            }
        }, TAG).start();
    }

    /**
     * 通道函数初始化
     */
    protected ChannelManager createChannelManager(Socket socket, ChannelManager.IChannelListener channelListener) {
        return new ChannelManager(socket, channelListener);
    }

    /**新通道建立成功回调**/
    protected void onConnectSuccess() {
    }

    public void onDestroy() {
        mDestroyed = true;
        ChannelManager channel = mChannelManager;
        mChannelManager = null;
        if (null != channel) {
            channel.onDestory();
        }
    }

    /** Listener of the connection; the callers hand in none. */
    public interface IConnnectListener {
    }
}
