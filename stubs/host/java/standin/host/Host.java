package standin.host;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for the TV: the start. Runs {@link HostRun} (the app under Robolectric) with JUnitCore.
 *
 * <p>Under `mvn exec:java` this runs inside Maven's JVM, which can take neither the hosts file nor
 * --add-opens; so when host.jvmArgs is set (the pom's exec:java systemProperties) Host starts itself again
 * in a child JVM with those flags and the same class path, which reads the real standard input.
 */
public class Host {
    public static void main(String[] args) throws Exception {
        String jvmArgs = System.getProperty("host.jvmArgs");
        if (jvmArgs != null && !Boolean.getBoolean("host.child")) {
            System.exit(relaunch(jvmArgs, args));
        }
        Result r = new JUnitCore().run(HostRun.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private static int relaunch(String jvmArgs, String[] args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        for (String a : jvmArgs.trim().split("\\s+")) {
            cmd.add(a);
        }
        // settings (device id, ports ...) given to Maven as -D reach the child too
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.") || name.startsWith("host.")) {
                cmd.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        cmd.add("-Dhost.child=true");
        cmd.add("-cp");
        cmd.add(classpath());
        cmd.add(Host.class.getName());
        for (String a : args) {
            cmd.add(a);
        }
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    /** exec:java loads us through a URLClassLoader holding the test class path. */
    private static String classpath() throws Exception {
        ClassLoader cl = Host.class.getClassLoader();
        if (!(cl instanceof URLClassLoader)) {
            return System.getProperty("java.class.path");
        }
        List<String> parts = new ArrayList<>();
        for (URL u : ((URLClassLoader) cl).getURLs()) {
            parts.add(Paths.get(u.toURI()).toString());
        }
        return String.join(File.pathSeparator, parts);
    }
}
