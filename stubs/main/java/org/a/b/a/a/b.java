package org.a.b.a.a;

import android.content.Context;

import java.util.List;

import org.eclipse.leshan.client.californium.LeshanClientBuilder;
import org.eclipse.leshan.client.resource.LwM2mObjectEnabler;

/** Stand-in for the renamed Leshan LeshanClientBuilder: hands each call on to the library's. */
public class b {
    private final LeshanClientBuilder builder;

    public b(String endpoint) {
        builder = new LeshanClientBuilder(endpoint);
    }

    /** createDefaultNetworkConfig */
    public static org.a.a.a.b.a.a_2 c() {
        return new org.a.a.a.b.a.a_2(LeshanClientBuilder.createDefaultNetworkConfig());
    }

    /** setLocalAddress */
    public void a(String hostname, int port) {
        builder.setLocalAddress(hostname, port);
    }

    /** setLocalSecureAddress */
    public void b(String hostname, int port) {
        builder.setLocalSecureAddress(hostname, port);
    }

    /** setObjects */
    @SuppressWarnings("unchecked")
    public void a(List objectEnablers) {
        builder.setObjects((List<? extends LwM2mObjectEnabler>) objectEnablers);
    }

    /** setCoapConfig */
    public void a(org.a.a.a.b.a.a_2 config) {
        builder.setCoapConfig(config.config);
    }

    /** disableSecuredEndpoint */
    public void b() {
        builder.disableSecuredEndpoint();
    }

    /** disableUnsecuredEndpoint */
    public void a() {
        builder.disableUnsecuredEndpoint();
    }

    /** build; the library's client needs no Context */
    public a_2 a(Context context) {
        return new a_2(builder.build());
    }
}
