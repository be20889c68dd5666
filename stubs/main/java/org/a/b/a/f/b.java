package org.a.b.a.f;

import org.eclipse.leshan.client.servers.DmServerInfo;

/** Stand-in for the renamed Leshan DmServerInfo: holds the library's server info for the client observer. */
public class b {
    public final DmServerInfo server;

    public b(DmServerInfo server) {
        this.server = server;
    }
}
