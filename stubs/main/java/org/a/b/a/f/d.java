package org.a.b.a.f;

import org.eclipse.leshan.client.servers.ServerInfo;

/** Stand-in for the renamed Leshan ServerInfo (bootstrap server): holds the library's server info. */
public class d {
    public final ServerInfo server;

    public d(ServerInfo server) {
        this.server = server;
    }
}
