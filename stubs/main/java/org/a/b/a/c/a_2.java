package org.a.b.a.c;

import org.a.b.a.f.b;
import org.a.b.a.f.d;
import org.a.b.c_2;

/**
 * Stand-in for the renamed Leshan LwM2mClientObserver (1.0.0-M8): registration, update, deregistration and
 * bootstrap outcomes; org.a.b.a.a.a_2 hands the library's callbacks on to it.
 */
public interface a_2 {
    /** onRegistrationTimeout */
    void a(b server);

    /** onRegistrationSuccess */
    void a(b server, String registrationId);

    /** onRegistrationFailure */
    void a(b server, c_2 code, String errorDescription);

    /** onBootstrapSuccess */
    void a(d bootstrapServer);

    /** onBootstrapFailure */
    void a(d bootstrapServer, c_2 code, String errorDescription);

    /** onUpdateTimeout */
    void b(b server);

    /** onUpdateSuccess */
    void b(b server, String registrationId);

    /** onUpdateFailure */
    void b(b server, c_2 code, String errorDescription);

    /** onBootstrapTimeout */
    void b(d bootstrapServer);

    /** onDeregistrationTimeout */
    void c(b server);

    /** onDeregistrationSuccess */
    void c(b server, String registrationId);

    /** onDeregistrationFailure */
    void c(b server, c_2 code, String errorDescription);
}
