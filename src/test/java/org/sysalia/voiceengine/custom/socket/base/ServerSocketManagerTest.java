package org.sysalia.voiceengine.custom.socket.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loopback server with a limit of one channel: a client that leaves frees its place, one over the limit is closed. */
@RunWith(RobolectricTestRunner.class)
public class ServerSocketManagerTest {

    @Test
    public void aClientThatLeftFreesItsPlaceAndOneOverTheLimitIsClosed() throws Exception {
        List<ChannelManager> channels = new CopyOnWriteArrayList<>();
        CountDownLatch ready = new CountDownLatch(1);
        ServerSocketManager server = new ServerSocketManager(1, 10000) {
            @Override
            protected void onChannelCreate(ChannelManager channelManager) {
                channels.add(channelManager);
            }
        };
        server.setSocketState(ready::countDown);
        server.startConnect();
        try {
            assertTrue(ready.await(5, TimeUnit.SECONDS));
            int port = server.getServerPort();
            new Socket("127.0.0.1", port).close();
            assertTrue(within(() -> channels.size() == 1 && server.getConnectNum() == 0));

            try (Socket second = new Socket("127.0.0.1", port)) {
                assertTrue(within(() -> channels.size() == 2));
                try (Socket third = new Socket("127.0.0.1", port)) {
                    third.setSoTimeout(5000);
                    assertEquals(-1, third.getInputStream().read());
                }
            }
        } finally {
            server.onDestroy();
        }
    }

    private static boolean within(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
