package org.sysalia.voiceengine.custom.socket.business.preprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PCM service's client in queue mode: the greeting, then chunks of at most 320 bytes, in order, each with its length. */
@RunWith(RobolectricTestRunner.class)
public class PcmClientManagerTest {

    @Test
    public void queuedPcmArrivesInOrderWithItsLengths() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        PcmClientManager client = new PcmClientManager();
        client.setUseQueue(true);
        try (ServerSocket service = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            client.startSocket(null, new IReceiverPcmListener() {
                @Override
                public void onPcmReceive(int length, byte[] data) {
                    assertTrue(length <= 320);
                    assertEquals(data.length, length);
                    synchronized (received) {
                        received.write(data, 0, length);
                    }
                }

                @Override
                public void onPcmStreamReceive(DataInputStream dataReader, DataOutputStream dataWriter) {
                }
            }, service.getLocalPort());
            Socket socket = service.accept();
            byte[] header = new byte[1024];
            new DataInputStream(socket.getInputStream()).readFully(header);
            assertArrayEquals(new byte[1024], header);

            byte[] pcm = new byte[1000];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (byte) (i % 253);
            }
            socket.getOutputStream().write(pcm);
            for (int i = 0; i < 500 && received.size() < pcm.length; i++) {
                Thread.sleep(10);
            }
            client.onDestroy();
            synchronized (received) {
                assertArrayEquals(pcm, received.toByteArray());
            }
        }
    }
}
