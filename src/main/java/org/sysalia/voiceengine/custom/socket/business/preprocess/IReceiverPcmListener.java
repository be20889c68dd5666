package org.sysalia.voiceengine.custom.socket.business.preprocess;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Receives what the PCM channel reads: each chunk of PCM, and the channel's streams themselves.
 */
public interface IReceiverPcmListener {

    void onPcmReceive(int length, byte[] data);

    void onPcmStreamReceive(DataInputStream dataReader, DataOutputStream dataWriter);
}
