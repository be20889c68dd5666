/*
 * Runs a loopback TCP server that binds the first free port from a start port, accepts clients on
 * its own thread and wraps each accepted socket in a channel, up to a set number of channels.
 * startConnect spawns a thread that executes run, which binds through initServer, starts the
 * watchdog on a HandlerThread and then blocks in accept until the server socket is closed or
 * fails. Every 20 seconds the watchdog checks the server and, if it is down, closes it and calls
 * startConnect again. Channels report failure through the shared listener, which drops them from
 * the list and the count. onDestroy stops the watchdog, the channels and the socket, and blocks
 * further restarts.
 */
package org.sysalia.voiceengine.custom.socket.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ServerSocketManager implements Runnable {

    private static final String TAG = "ServerSocketManager";
    /**监测是否在运行**/
    private static final int EVENT_SERVER_RUNNING_CHECK = 100;
    /**重复检测**/
    private static final int EVENT_REPEATE_CHECK = 101;
    /**连接通道总数量**/
    private int mMaxConnectCount;
    /**连接数量**/
    protected int mConnectNum;
    /**
     * Told once per successful bind in run, after the watchdog is started; set it before
     * startConnect to get the first call, and while it is null no callback happens.
     */
    private IServerSocketState mSocketState;
    /**当前连接的通道**/
    protected ChannelManager mCurChannelManager;
    /**当前连接的通道池**/
    protected List<ChannelManager> mChannelList;
    /**开始监听的端口**/
    protected int mStartPort;
    /**
     * Replaced by each successful initServer; close leaves the closed instance here, which is why
     * isServerRunning also checks isClosed.
     */
    protected  ServerSocket mServerSocket;
    /**重复检测线程**/
    protected HandlerThread mRepeateThread;
    /**
     * Handler on the watchdog thread; onDestroy sets it to null, which is why every use checks it
     * first.
     */
    protected Handler mRepeateHander;
    /**是否有效**/
    protected boolean mCanRuning = true;
    /**服务是否在运行**/
    protected boolean mServerRunning;
    private Thread mServerThread;

    /**
     * Ports below 10000 are raised to 10000 and a limit below 1 becomes 1, so new
     * ServerSocketManager(0, 80) listens from port 10000 with one channel allowed. The watchdog
     * thread starts here but gets no message until run has bound a port.
     */
    public ServerSocketManager(int maxConnectCount, int startPort) {
        mMaxConnectCount = maxConnectCount;
        mStartPort = startPort;
        if (mStartPort < 10000) {
            mStartPort = 10000;
        }
        if (mMaxConnectCount < 1) {
            mMaxConnectCount = 1;
        }
        mConnectNum = 0;
        mChannelList = new ArrayList<>();

        mServerRunning = false;
        mRepeateThread = new HandlerThread("ServerSocketManager_Repeate");
        mRepeateThread.start();

        mRepeateHander = new Handler(mRepeateThread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {

                // The two messages form a loop: RUNNING_CHECK either restarts the server or posts
                // REPEATE_CHECK, which schedules the next RUNNING_CHECK 20 seconds later. When the
                // server is found down, no new check is queued here; only the next successful run
                // restarts the cycle, so a restart whose bind fails leaves the watchdog idle.
                switch (msg.what) {
                    case EVENT_SERVER_RUNNING_CHECK:
                        if (!isServerRunning()) {
                            // Closing first releases the old port, so the new thread's initServer,
                            // which starts at the last bound port, can take the same port again if
                            // nothing else holds it.
                            close();
                            startConnect();
                        } else if(mRepeateHander != null){
                            mRepeateHander.obtainMessage(EVENT_REPEATE_CHECK).sendToTarget();
                        }
                        break;
                    case EVENT_REPEATE_CHECK:
                        if(mRepeateHander != null){
                            // Removing any pending check first keeps at most one RUNNING_CHECK
                            // scheduled.
                            mRepeateHander.removeMessages(EVENT_SERVER_RUNNING_CHECK);
                            mRepeateHander.sendEmptyMessageDelayed(EVENT_SERVER_RUNNING_CHECK, 20 * 1000);
                        }
                        break;
                }
            }
        };
    }

    private boolean initServer(){
        boolean initServerSuccess = false;
        // Tries each port from mStartPort up to 65500 inclusive on the address from getServerIp
        // with a backlog of 50; any IOException, such as a port in use, moves on to the next.
        // Example: start 10000 with 10000 and 10001 taken binds 10002 and stores it in mStartPort,
        // so getServerPort reports it and a later restart begins there. If no port binds, returns
        // false and leaves mServerSocket as it was.
        for(int port = mStartPort ; port <= 65500 ; port++){
            try {
                mServerSocket = new ServerSocket(port, 50, InetAddress.getByName(getServerIp()));

                mStartPort = port;
                initServerSuccess = true;
                break;
            }catch (IOException e){
                continue;
            }
        }
        return initServerSuccess;
    }

    public void close() {
        // Acts only on an open socket; closing it makes a blocked accept in run throw, which ends
        // the accept loop. The count is reset, but mChannelList and its channels are left as they
        // are.
        if (null != mServerSocket && !mServerSocket.isClosed()) {
            try {
                mConnectNum = 0;
                mServerSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通道初始化接口
     */
    protected ChannelManager createChannelManager(Socket socket, ChannelManager.IChannelListener listener) {
        // Subclasses override this to return their own channel type; passing on the listener lets
        // the channel's failure reach onSocketError.
        return new ChannelManager(socket, listener);
    }

    /**
     * Hook called on the accept thread after the new channel is made current and added to the
     * list; does nothing by default.
     */
    protected void onChannelCreate(ChannelManager channelManager) {

    }

    /**通道监听接口**/
    private ChannelManager.IChannelListener mChannelListener = new ChannelManager.IChannelListener() {
        @Override
        public void onSocketError(ChannelManager channelManager) {

            // The count is lowered only when the channel was still in the list, so a second error
            // report for the same channel, or one after onDestroy nulled the list, does not lower
            // it again.
            if (null != channelManager) {
                if(channelManager == mCurChannelManager){
                    mCurChannelManager = null;
                }
                // A channel that goes frees its place in the count.
                if(mChannelList != null && mChannelList.remove(channelManager)) {
                    mConnectNum--;
                }
                channelManager.onDestory();
            }
        }
    };


    public int getConnectNum() {
        return mConnectNum;
    }


    /**服务对外的ip，默认为本地ip**/
    public String getServerIp() {
        return "127.0.0.1";
    }

    /**获取开始监听的端口**/
    public int getServerPort() {
        return mStartPort;
    }
    
    /**服务是否在运行**/
    public boolean isServerRunning(){
    	// True only when a socket exists, run has set the flag after binding without clearing it
    	// on failure, and the socket is not closed; when false, the watchdog restarts the server.
    	return null != mServerSocket && mServerRunning && !mServerSocket.isClosed();
    }

    public void onDestroy() {
        // Cleared first so startConnect does nothing and run does not print the exception that
        // close triggers in accept.
        mCanRuning = false;
        if (null != mChannelList) {
            for (ChannelManager channel : mChannelList) {
                if (null != channel){
                    channel.onDestory();
                }
            }
            mChannelList.clear();
            mChannelList = null;
        }
        mCurChannelManager = null;
        if(null != mRepeateHander){
            // Pending checks are dropped before the socket is closed, so the watchdog cannot see
            // the server down and try to restart it.
            mRepeateHander.removeCallbacksAndMessages(null);
            mRepeateHander = null;
        }

        mServerRunning = false;
        mConnectNum = 0;
        close();
        if(mRepeateThread != null){
            mRepeateThread.quit();
            mRepeateThread = null;
        }
        mServerSocket = null;
    }

    @Override
    public void run() {
        try {
            Logger.i(TAG, "1.创建ServerSocket");
            // If no port binds, run ends without marking the server running or starting the
            // watchdog.
            if (initServer()) {
                mServerRunning = true;
                if (mRepeateHander != null) {
                    // Starts the 20-second watchdog cycle only after the socket is bound.
                    mRepeateHander.obtainMessage(EVENT_REPEATE_CHECK).sendToTarget();
                }
                if (null != mSocketState) {
                    mSocketState.onServeReady();
                }
                // Ends when accept throws, for example after close or onDestroy has closed the
                // socket.
                while (mServerRunning) {
                    if (mServerSocket != null && !mServerSocket.isClosed()) {
                        Socket socket = mServerSocket.accept();
                        // The count grows for every accepted socket. Once it passes the limit, the
                        // socket gets no channel: it is closed and not counted. With max 2, a third
                        // client while two channels are open is closed.
                        mConnectNum++;
                        Logger.i(TAG, "run() 接入成功: 当前通道数量 --> " + mConnectNum);
                        if (mConnectNum <= mMaxConnectCount) {
                            // The channel waits for the socket, so it is in the list before it can fail.
                            synchronized (socket) {
                                ChannelManager channelManager = createChannelManager(socket, mChannelListener);
                                mCurChannelManager = channelManager;
                                if(mChannelList != null) {
                                    mChannelList.add(channelManager);
                                }
                                onChannelCreate(channelManager);
                            }
                        } else {
                            mConnectNum--;
                            socket.close();
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including the socket being closed from another thread, marks the server
            // down, so the watchdog's next check restarts it unless onDestroy has run.
            mServerRunning = false;
            if (mCanRuning) {
                e.printStackTrace();
            }
        } finally {
            // Closes the socket on every exit from run.
            close();

        }

    }

    public void setSocketState(IServerSocketState socketState) {
        mSocketState = socketState;
    }

    /**
     * Each call starts a new thread running run; after onDestroy it does nothing.
     */
    public void startConnect(){
        if(mCanRuning) {
            mServerThread = new Thread(this);
            mServerThread.start();
        }
    }

    /**
     * Callback for when the server has bound a port and is about to accept; getServerPort then
     * returns the bound port.
     */
    public static  interface IServerSocketState {

        public void onServeReady();

    }

}
