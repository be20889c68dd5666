package org.sysalia.voiceengine.custom.socket.base;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * First-in first-out queue of PCM chunks between the channel's reader and a consumer thread.
 */
public class MsgQueueManager {

    private final LinkedBlockingQueue<MsgPcmEntity> mQueue = new LinkedBlockingQueue<>();

    public MsgQueueManager() {
    }

    public void push(MsgPcmEntity msg) {
        if (null != msg) {
            mQueue.offer(msg);
        }
    }

    /** The oldest chunk, or null when none arrives within 10 ms. */
    public MsgPcmEntity poll() {
        try {
            return mQueue.poll(10, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void clear() {
        mQueue.clear();
    }

    public void onDestroy() {
        mQueue.clear();
    }
}
