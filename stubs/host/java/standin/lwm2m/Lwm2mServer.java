package standin.lwm2m;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import org.eclipse.leshan.core.model.ObjectLoader;
import org.eclipse.leshan.core.model.ObjectModel;
import org.eclipse.leshan.core.observation.Observation;
import org.eclipse.leshan.core.request.DownlinkRequest;
import org.eclipse.leshan.core.request.ExecuteRequest;
import org.eclipse.leshan.core.request.ObserveRequest;
import org.eclipse.leshan.core.request.ReadRequest;
import org.eclipse.leshan.core.response.LwM2mResponse;
import org.eclipse.leshan.core.response.ObserveResponse;
import org.eclipse.leshan.server.californium.LeshanServerBuilder;
import org.eclipse.leshan.server.californium.impl.LeshanServer;
import org.eclipse.leshan.server.model.StaticModelProvider;
import org.eclipse.leshan.server.observation.ObservationListener;
import org.eclipse.leshan.server.registration.Registration;
import org.eclipse.leshan.server.registration.RegistrationListener;
import org.eclipse.leshan.server.registration.RegistrationUpdate;

/**
 * Stand-in for the operator's LwM2M server (coap://iot-platform.example:5683): Eclipse Leshan server 1.0.0-M8
 * (served), NoSec CoAP over UDP, knowing the LwM2M core objects and the app's own (its assets' models/). It
 * logs each registration, update and deregistration; the platform's requests ({@link #request}: read, observe,
 * execute) go to the client that registered last, and it logs their responses and each notification.
 *
 * <p>Tests start it on 127.0.0.1 ({@link #start}). The start ({@link #startForTheStart}, from StandIns) runs it
 * in a network namespace of its own (ip netns and a veth pair, as root), because the app's CoapService binds
 * UDP 5683 on every address; the start's hosts file (target/standin/start-hosts) then points iot-platform.example
 * at it. Where no namespace can be made it runs in the start's JVM on 127.0.0.1, apart from CoapService (README).
 */
public final class Lwm2mServer {
    /** One per start (starts may run side by side, each in a network namespace of its own). */
    private static final String NETNS = "i4lwm2m" + ProcessHandle.current().pid();
    private static final String HOST_SIDE = "198.18.4.1";
    private static final String SERVER_SIDE = "198.18.4.2";
    private static final int PORT = 5683;

    private static LeshanServer server;
    private static Process process;
    /** The client that registered last. */
    private static volatile Registration last;

    private Lwm2mServer() {}

    public static synchronized LeshanServer start(String address, int port) {
        List<ObjectModel> models = ObjectLoader.loadDefault();
        models.addAll(ObjectLoader.loadObjectsFromDir(
                new File(System.getProperty("standin.dir"), "../src/main/assets/models")));
        LeshanServerBuilder builder = new LeshanServerBuilder();
        builder.setLocalAddress(address, port);
        builder.disableSecuredEndpoint();
        builder.setObjectModelProvider(new StaticModelProvider(models));
        server = builder.build();
        server.getRegistrationService().addListener(new RegistrationListener() {
            @Override
            public void registered(Registration reg, Registration previous, Collection<Observation> observations) {
                last = reg;
                log("registered " + reg.getEndpoint() + " as " + reg.getId() + ", objects "
                        + Arrays.stream(reg.getObjectLinks()).map(l -> l.getUrl()).collect(Collectors.joining(" ")));
            }

            @Override
            public void updated(RegistrationUpdate update, Registration reg, Registration previous) {
                if (last != null && last.getId().equals(reg.getId())) {
                    last = reg;
                }
                log("updated " + reg.getEndpoint() + " (" + reg.getId() + ")");
            }

            @Override
            public void unregistered(Registration reg, Collection<Observation> observations, boolean expired,
                    Registration replacement) {
                if (last != null && last.getId().equals(reg.getId())) {
                    last = replacement;
                }
                log((replacement != null ? "replaced " : expired ? "expired " : "deregistered ")
                        + reg.getEndpoint() + " (" + reg.getId() + ")");
            }
        });
        server.getObservationService().addListener(new ObservationListener() {
            @Override
            public void newObservation(Observation observation, Registration reg) {
            }

            @Override
            public void cancelled(Observation observation) {
                log("observation of " + observation.getPath() + " cancelled");
            }

            @Override
            public void onResponse(Observation observation, Registration reg, ObserveResponse response) {
                log("notify " + observation.getPath() + " -> " + response.getContent());
            }

            @Override
            public void onError(Observation observation, Registration reg, Exception error) {
                log("notify " + observation.getPath() + " -> " + error);
            }
        });
        server.start();
        log("listening on coap://" + address + ":" + port);
        return server;
    }

    /**
     * The start's server (none with -Dstandin.lwm2m=false): in a network namespace of its own where one can be
     * made, else on 127.0.0.1.
     */
    public static synchronized void startForTheStart() throws Exception {
        if (!Boolean.parseBoolean(System.getProperty("standin.lwm2m", "true"))) {
            return;
        }
        if (namespace()) {
            process = new ProcessBuilder("ip", "netns", "exec", NETNS,
                    Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Xmx64m",
                    "-Dstandin.dir=" + System.getProperty("standin.dir"), "-cp", System.getProperty("java.class.path"),
                    Lwm2mServer.class.getName(), SERVER_SIDE, String.valueOf(PORT)).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null) {
                System.out.println(line);
                if (line.contains("listening")) {
                    break;
                }
            }
            Thread copy = new Thread(() -> out.lines().forEach(System.out::println), "lwm2m-server-log");
            copy.setDaemon(true);
            copy.start();
            Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
            Files.write(hosts, Files.readAllLines(hosts).stream()
                    .map(l -> l.contains(" iot-platform.example") ? l.replaceFirst("^\\S+", SERVER_SIDE) : l)
                    .collect(Collectors.toList()));
        } else {
            log("no network namespace of its own: runs on 127.0.0.1, where CoapService may not run (README)");
            start("127.0.0.1", PORT);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(Lwm2mServer::stop));
    }

    public static synchronized void stop() {
        if (server != null) {
            server.destroy();
            server = null;
        }
        if (process != null) {
            process.destroy();
            process = null;
            ip("netns", "del", NETNS);
        }
    }

    /**
     * A request of the platform to the client that registered last: `read PATH`, `observe PATH` or `execute PATH`.
     * Handed to the server in the start's namespace where it runs there; its response is logged when it comes.
     */
    public static synchronized void request(String line) throws Exception {
        if (process != null) {
            OutputStream in = process.getOutputStream();
            in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            return;
        }
        String[] words = line.trim().split("\\s+");
        Registration reg = last;
        if (server == null || reg == null || words.length != 2) {
            log(line + " -> " + (server == null ? "no server" : reg == null ? "no client registered" : "not PATH"));
            return;
        }
        switch (words[0]) {
            case "read":
                send(reg, line, new ReadRequest(words[1]));
                break;
            case "observe":
                send(reg, line, new ObserveRequest(words[1]));
                break;
            case "execute":
                send(reg, line, new ExecuteRequest(words[1]));
                break;
            default:
                log(line + " -> unknown request (read, observe, execute)");
        }
    }

    private static <T extends LwM2mResponse> void send(Registration reg, String line, DownlinkRequest<T> request) {
        server.send(reg, request, response -> log(line + " -> " + response), error -> log(line + " -> " + error));
    }

    /** Makes the namespace: a veth pair, HOST_SIDE here, SERVER_SIDE in the namespace. */
    private static boolean namespace() {
        ip("netns", "del", NETNS);
        boolean made = ip("netns", "add", NETNS)
                && ip("link", "add", NETNS + "h", "type", "veth", "peer", "name", NETNS + "s", "netns", NETNS)
                && ip("addr", "add", HOST_SIDE + "/30", "dev", NETNS + "h")
                && ip("link", "set", NETNS + "h", "up")
                && ip("-n", NETNS, "addr", "add", SERVER_SIDE + "/30", "dev", NETNS + "s")
                && ip("-n", NETNS, "link", "set", NETNS + "s", "up");
        if (!made) {
            ip("netns", "del", NETNS);
        }
        return made;
    }

    private static boolean ip(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList(args));
        cmd.add(0, "ip");
        try {
            return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start().waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static void log(String line) {
        System.out.println("lwm2m server: " + line);
    }

    /** The server in the start's namespace: takes the start's requests until its standard input ends. */
    public static void main(String[] args) throws Exception {
        start(args[0], Integer.parseInt(args[1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                request(line);
            } catch (Exception e) {
                log(line + " -> " + e);
            }
        }
        server.destroy();
        System.exit(0);
    }
}
