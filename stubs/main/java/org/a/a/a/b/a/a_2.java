package org.a.a.a.b.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.californium.core.network.config.NetworkConfig;

/** Stand-in for the renamed Californium NetworkConfig (final in the library): hands on to it. */
public class a_2 {
    public final NetworkConfig config;

    public a_2() {
        this(new NetworkConfig());
    }

    public a_2(NetworkConfig config) {
        this.config = config;
    }

    /** load */
    public void a(InputStream in) throws IOException {
        config.load(in);
    }

    /** store */
    public void c(File file) {
        config.store(file);
    }
}
