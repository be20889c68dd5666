/*
 * Channel for a PCM socket that hands reading to its first registered receive controller and
 * writes a 1024-byte block of zeros as soon as its streams are prepared. When that controller
 * reports that nothing was read, controlReadData throws to signal the closed socket.
 */
package org.sysalia.voiceengine.custom.socket.business.preprocess;

import com.mobile.voip.sdk.api.utils.MyLogger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.sysalia.voiceengine.custom.socket.base.ChannelManager;
import org.sysalia.voiceengine.custom.socket.base.IMsgReceiveControler;

public class PcmChannelManager extends ChannelManager {

    private IMsgReceiveControler mPcmControler;

    public PcmChannelManager(Socket socket, IChannelListener channelListener) {
        super(socket, channelListener);
    }

    @Override
    protected void controlReadData() throws IOException {

        // Only the first controller in the list is used, whatever its type; with none registered
        // the call returns without reading.
        if (mReceiveListenerList != null && mReceiveListenerList.size() > 0) {
            mPcmControler = mReceiveListenerList.get(0);
            if (mPcmControler != null) {
                if (!mPcmControler.onMsgReceive(mDataReader, mDataWriter)) {
                    // A false result, such as a read that hit end of stream, becomes an exception;
                    // sneakyThrow lets a plain Exception leave a method that declares only
                    // IOException.
                    throw sneakyThrow(new Exception("socket is close()"));
                }
            }
        }
    }

    /**抛出未声明的受检异常**/
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the checked
        // exception; this method never returns, and the throw in front of its call only marks the
        // end of control flow.
        throw (T) thrown;
    }

    /**发数据**/
    private void sendDataBySocket(byte[] data) {
        // Writes hold the channel's write lock so this block cannot interleave with other writes
        // on the same stream; a failed write reports this channel to its listener.
        if (null != data && data.length > 0 && null != getDataWriter()) {
            synchronized (getWriteSynchronized()) {
                try {
                    DataOutputStream writer = getDataWriter();
                    writer.write(data, 0, data.length);
                    writer.flush();
                    MyLogger.getLogger("PcmChannelManager").d("writer.flush() len = " + data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != mChannelListener) {
                        mChannelListener.onSocketError(this);
                    }
                }
            }
        }
    }

    private void sendHeaderData(){
        byte[] data = new byte[1024];
        for(int i = 0 ; i < data.length ; i++){
            data[i] = 0;
        }
        sendDataBySocket(data);
    }

    @Override
    protected void onStreamPrepared() {
        // The zero block goes out right after the base class prepares the streams; without a
        // writer, sendDataBySocket sends nothing.
        super.onStreamPrepared();
        sendHeaderData();
    }
}
