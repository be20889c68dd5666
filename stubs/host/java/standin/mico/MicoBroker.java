package standin.mico;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Stand-in for the device-control cloud's MQTT broker: MQTT 3.1 / 3.1.1 on 127.0.0.1, one or more ports.
 * It keeps each client's id and password (the device's channel secret), delivers a message published to
 * topic {@code <clientId>} to that client without a subscription, and routes normal subscriptions
 * (with + and #) at QoS 0; a message it sends at QoS 1 counts the client's PUBACK ({@link #acks}). The cloud
 * ({@link MicoCloud}) listens on it through {@link #subscribe}.
 */
public final class MicoBroker {
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Integer> connects = new ConcurrentHashMap<>();
    private final Map<String, Integer> acks = new ConcurrentHashMap<>();
    private final List<Map.Entry<String, BiConsumer<String, byte[]>>> listeners = new CopyOnWriteArrayList<>();
    private final int[] ports;

    public MicoBroker(int... ports) {
        this.ports = ports;
    }

    public synchronized void start() throws IOException {
        for (int port : ports) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true); // the port again at once after stop()
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            servers.add(server);
            Thread t = new Thread(() -> accept(server), "mico-broker-" + port);
            t.setDaemon(true);
            t.start();
            acceptors.add(t);
        }
    }

    /** Closes the ports and every connection (as when the network goes away). */
    public synchronized void stop() {
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        servers.clear();
        // A port stays listening until the thread blocked in its accept() has returned, and a client accepted
        // meanwhile is added after that: so the ports are free again, and every connection is known, only then.
        for (Thread t : acceptors) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        acceptors.clear();
        for (Connection c : connections) {
            c.close();
        }
    }

    public int[] ports() {
        return ports;
    }

    /** The password the client last connected with (a device's channel secret), or null. */
    public String password(String clientId) {
        return passwords.get(clientId);
    }

    /** How many times the client has connected. */
    public int connects(String clientId) {
        return connects.getOrDefault(clientId, 0);
    }

    /** How many PUBACKs the client has sent for messages sent to it at QoS 1. */
    public int acks(String clientId) {
        return acks.getOrDefault(clientId, 0);
    }

    public boolean connected(String clientId) {
        for (Connection c : connections) {
            if (clientId.equals(c.clientId)) {
                return true;
            }
        }
        return false;
    }

    /** The broker's own subscriber (the cloud): gets every message whose topic matches the filter. */
    public void subscribe(String filter, BiConsumer<String, byte[]> listener) {
        listeners.add(Map.entry(filter, listener));
    }

    public void publish(String topic, byte[] payload) {
        publish(topic, payload, 0);
    }

    /** Publishes at QoS 0 or 1 (to the clients; the broker's own subscribers just get it). */
    public void publish(String topic, byte[] payload, int qos) {
        for (Connection c : connections) {
            if (topic.equals(c.clientId) || c.subscribed(topic)) {
                c.send(topic, payload, qos);
            }
        }
        for (Map.Entry<String, BiConsumer<String, byte[]>> l : listeners) {
            if (matches(l.getKey(), topic)) {
                l.getValue().accept(topic, payload);
            }
        }
    }

    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length || !(f[i].equals("+") || f[i].equals(t[i]))) {
                return false;
            }
        }
        return f.length == t.length;
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Connection c = new Connection(server.accept());
                connections.add(c);
                Thread t = new Thread(c::serve, "mico-broker-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Connection {
        private final Socket socket;
        private final List<String> filters = new CopyOnWriteArrayList<>();
        private volatile String clientId;

        Connection(Socket socket) {
            this.socket = socket;
        }

        boolean subscribed(String topic) {
            for (String f : filters) {
                if (matches(f, topic)) {
                    return true;
                }
            }
            return false;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int header = in.readUnsignedByte();
                    int length = 0;
                    for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                        b = in.readUnsignedByte();
                        length |= (b & 0x7F) << shift;
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (!packet(header, new DataInputStream(new java.io.ByteArrayInputStream(body)), length)) {
                        break;
                    }
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Handles one packet; false ends the connection. */
        private boolean packet(int header, DataInputStream in, int length) throws IOException {
            switch (header >> 4) {
                case 1: { // CONNECT
                    in.readUTF(); // "MQIsdp" (3.1) or "MQTT" (3.1.1)
                    in.readUnsignedByte(); // level
                    int flags = in.readUnsignedByte();
                    in.readUnsignedShort(); // keep alive
                    String id = in.readUTF();
                    if ((flags & 0x04) != 0) { // will topic and message
                        in.readUTF();
                        in.readUTF();
                    }
                    if ((flags & 0x80) != 0) {
                        in.readUTF();
                    }
                    if ((flags & 0x40) != 0) {
                        passwords.put(id, in.readUTF());
                    }
                    for (Connection other : connections) { // a new session takes the id over
                        if (other != this && id.equals(other.clientId)) {
                            other.close();
                        }
                    }
                    write(new byte[] {0x20, 2, 0, 0});
                    // connected, and sent to, only once its CONNACK is out: a client takes no other packet before it
                    clientId = id;
                    connects.merge(id, 1, Integer::sum);
                    return true;
                }
                case 3: { // PUBLISH
                    String topic = in.readUTF();
                    int qos = (header >> 1) & 3;
                    int id = qos > 0 ? in.readUnsignedShort() : 0;
                    byte[] payload = new byte[length - 2 - topic.getBytes(StandardCharsets.UTF_8).length - (qos > 0 ? 2 : 0)];
                    in.readFully(payload);
                    if (qos > 0) {
                        write(new byte[] {(byte) (qos == 1 ? 0x40 : 0x50), 2, (byte) (id >> 8), (byte) id});
                    }
                    publish(topic, payload);
                    return true;
                }
                case 4: // PUBACK
                    acks.merge(clientId, 1, Integer::sum);
                    return true;
                case 6: { // PUBREL
                    int id = in.readUnsignedShort();
                    write(new byte[] {0x70, 2, (byte) (id >> 8), (byte) id});
                    return true;
                }
                case 8: { // SUBSCRIBE
                    int id = in.readUnsignedShort();
                    List<Byte> granted = new ArrayList<>();
                    while (in.available() > 0) {
                        filters.add(in.readUTF());
                        in.readUnsignedByte();
                        granted.add((byte) 0);
                    }
                    byte[] ack = new byte[4 + granted.size()];
                    ack[0] = (byte) 0x90;
                    ack[1] = (byte) (2 + granted.size());
                    ack[2] = (byte) (id >> 8);
                    ack[3] = (byte) id;
                    write(ack);
                    return true;
                }
                case 10: { // UNSUBSCRIBE
                    int id = in.readUnsignedShort();
                    while (in.available() > 0) {
                        filters.remove(in.readUTF());
                    }
                    write(new byte[] {(byte) 0xB0, 2, (byte) (id >> 8), (byte) id});
                    return true;
                }
                case 12: // PINGREQ
                    write(new byte[] {(byte) 0xD0, 0});
                    return true;
                case 14: // DISCONNECT
                    return false;
                default: // anything else is ignored
                    return true;
            }
        }

        void send(String topic, byte[] payload, int qos) {
            byte[] t = topic.getBytes(StandardCharsets.UTF_8);
            int length = 2 + t.length + (qos > 0 ? 2 : 0) + payload.length;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            out.write(0x30 | qos << 1);
            do {
                int b = length & 0x7F;
                length >>>= 7;
                out.write(length > 0 ? b | 0x80 : b);
            } while (length > 0);
            out.write(t.length >> 8);
            out.write(t.length);
            out.writeBytes(t);
            if (qos > 0) {
                out.write(0); // message id 1
                out.write(1);
            }
            out.writeBytes(payload);
            try {
                write(out.toByteArray());
            } catch (IOException e) {
                close();
            }
        }

        private synchronized void write(byte[] b) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(b);
            out.flush();
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
