package org.a.b.a.a;

import org.a.b.a.f.b;
import org.a.b.a.f.d;
import org.a.b.c_2;
import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.client.californium.LeshanClient;
import org.eclipse.leshan.client.observer.LwM2mClientObserver;
import org.eclipse.leshan.client.servers.DmServerInfo;
import org.eclipse.leshan.client.servers.ServerInfo;

/** Stand-in for the renamed Leshan LeshanClient: hands each call on to the library's client. */
public class a_2 {
    private final LeshanClient client;

    a_2(LeshanClient client) {
        this.client = client;
    }

    /** start */
    public void a() {
        client.start();
    }

    /** stop, deregistering first when asked */
    public void a(boolean deregister) {
        client.stop(deregister);
    }

    /** triggerRegistrationUpdate */
    public void b() {
        client.triggerRegistrationUpdate();
    }

    /** addObserver: the library's callbacks go on to the renamed observer. */
    public void a(org.a.b.a.c.a_2 observer) {
        client.addObserver(new LwM2mClientObserver() {
            @Override
            public void onBootstrapSuccess(ServerInfo server) {
                observer.a(new d(server));
            }

            @Override
            public void onBootstrapFailure(ServerInfo server, ResponseCode code, String error) {
                observer.a(new d(server), new c_2(code), error);
            }

            @Override
            public void onBootstrapTimeout(ServerInfo server) {
                observer.b(new d(server));
            }

            @Override
            public void onRegistrationSuccess(DmServerInfo server, String registrationId) {
                observer.a(new b(server), registrationId);
            }

            @Override
            public void onRegistrationFailure(DmServerInfo server, ResponseCode code, String error) {
                observer.a(new b(server), new c_2(code), error);
            }

            @Override
            public void onRegistrationTimeout(DmServerInfo server) {
                observer.a(new b(server));
            }

            @Override
            public void onUpdateSuccess(DmServerInfo server, String registrationId) {
                observer.b(new b(server), registrationId);
            }

            @Override
            public void onUpdateFailure(DmServerInfo server, ResponseCode code, String error) {
                observer.b(new b(server), new c_2(code), error);
            }

            @Override
            public void onUpdateTimeout(DmServerInfo server) {
                observer.b(new b(server));
            }

            @Override
            public void onDeregistrationSuccess(DmServerInfo server, String registrationId) {
                observer.c(new b(server), registrationId);
            }

            @Override
            public void onDeregistrationFailure(DmServerInfo server, ResponseCode code, String error) {
                observer.c(new b(server), new c_2(code), error);
            }

            @Override
            public void onDeregistrationTimeout(DmServerInfo server) {
                observer.c(new b(server));
            }
        });
    }
}
