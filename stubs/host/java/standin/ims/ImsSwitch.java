package standin.ims;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the operator's IMS switch (the SBC that the VoIP SDK registers with): a small TCP relay on
 * 127.0.0.1, port 5060 (system property standin.ims.port). Each party speaks one command a line:
 * <pre>
 *   REGISTER number               answered REGISTERED number
 *   CALL number [audio|video]     answered RING call number (the callee gets INVITE call caller type),
 *                                 or HANGUP call 404 when nobody is registered as that number
 *   ANSWER call [audio|video]     the peer gets ANSWER call type
 *   HANGUP call [reason]          the peer gets HANGUP call reason
 *   DTMF call key | SWITCH call audio|video | MUTE call on|off | CAMERA call on|off   relayed to the peer
 * </pre>
 * The VoIP engine stand-in is one kind of party, a plain line client ({@code nc 127.0.0.1 5060}) another,
 * so a person can be the far end of the TV's calls.
 */
public final class ImsSwitch {
    public static final int PORT = Integer.getInteger("standin.ims.port", 5060);

    private static final Set<Party> PARTIES = ConcurrentHashMap.newKeySet();
    private static final Map<String, Party> REGISTERED = new ConcurrentHashMap<>();
    private static final Map<Integer, Call> CALLS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_CALL = new AtomicInteger(1);
    private static ServerSocket server;
    private static Thread acceptor;

    private ImsSwitch() {}

    private static final class Party {
        final Socket socket;
        final PrintWriter out;
        String number = "";

        Party(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        synchronized void send(String line) {
            out.println(line);
        }
    }

    private static final class Call {
        final int id;
        final Party caller;
        final Party callee;
        final String type;

        Call(int id, Party caller, Party callee, String type) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.type = type;
        }

        Party peer(Party of) {
            return of == caller ? callee : of == callee ? caller : null;
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        ServerSocket s = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        server = s;
        Thread accept = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket socket = s.accept();
                    Party party = new Party(socket);
                    PARTIES.add(party);
                    Thread t = new Thread(() -> serve(party), "ims-switch-party");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ims-switch");
        accept.setDaemon(true);
        accept.start();
        acceptor = accept;
    }

    /** Whether someone is registered as the number: a party that left is not once the switch has read its leaving. */
    public static boolean registered(String number) {
        return REGISTERED.containsKey(number);
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        try {
            server.close();
        } catch (IOException ignored) {
        }
        server = null;
        try {
            acceptor.join(); // the port listens on until the blocked accept() returns; a party it took is in PARTIES then
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Party p : PARTIES) {
            try {
                p.socket.close();
            } catch (IOException ignored) {
            }
        }
        REGISTERED.clear();
        CALLS.clear();
    }

    private static void serve(Party party) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(party.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split("\\s+");
                if (!w[0].isEmpty()) {
                    handle(party, w);
                }
            }
        } catch (IOException ignored) {
        } finally {
            PARTIES.remove(party);
            REGISTERED.remove(party.number, party);
            for (Call call : CALLS.values()) {
                Party peer = call.peer(party);
                if (peer != null && CALLS.remove(call.id) != null) {
                    peer.send("HANGUP " + call.id + " 0");
                }
            }
            try {
                party.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void handle(Party party, String[] w) {
        String command = w[0].toUpperCase();
        if (command.equals("REGISTER") && w.length > 1) {
            REGISTERED.remove(party.number, party);
            party.number = w[1];
            REGISTERED.put(party.number, party);
            party.send("REGISTERED " + party.number);
        } else if (party.number.isEmpty()) {
            party.send("ERROR register first: REGISTER number");
        } else if (command.equals("CALL") && w.length > 1) {
            int id = NEXT_CALL.getAndIncrement();
            String type = w.length > 2 && w[2].equalsIgnoreCase("video") ? "video" : "audio";
            Party callee = REGISTERED.get(w[1]);
            if (callee == null || callee == party) {
                party.send("HANGUP " + id + " 404");
                return;
            }
            CALLS.put(id, new Call(id, party, callee, type));
            party.send("RING " + id + " " + w[1]);
            callee.send("INVITE " + id + " " + party.number + " " + type);
        } else if (w.length > 1 && command.matches("ANSWER|HANGUP|DTMF|SWITCH|MUTE|CAMERA")) {
            Call call = w[1].matches("\\d{1,9}") ? CALLS.get(Integer.parseInt(w[1])) : null;
            Party peer = call == null ? null : call.peer(party);
            if (peer == null) {
                party.send("ERROR no call " + w[1]);
                return;
            }
            String rest = w.length > 2 ? w[2] : command.equals("ANSWER") ? call.type : command.equals("HANGUP") ? "0" : "";
            if (command.equals("HANGUP")) {
                CALLS.remove(call.id);
            }
            peer.send(command + " " + call.id + " " + rest);
        } else {
            party.send("ERROR unknown: " + String.join(" ", w));
        }
    }
}
