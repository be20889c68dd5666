package org.sysalia.voiceengine.custom.socket.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Handles one message type read by a channel.
 */
public interface IMsgReceiveControler {

    /** Whether this controller handles messages of msgType. */
    boolean matchingType(int msgType);

    void onDestroy();

    /** Reads one message from dataReader; false means nothing could be read. */
    boolean onMsgReceive(DataInputStream dataReader, DataOutputStream dataWriter) throws IOException;
}
