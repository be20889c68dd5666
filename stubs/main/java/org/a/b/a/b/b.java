package org.a.b.a.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.a.b.a.e.c;
import org.eclipse.leshan.client.object.Security;

/**
 * Stand-in for the renamed Leshan Security object (object 0): each factory hands on to the library's and
 * serves the library's instance under the renamed instance type.
 */
public class b {

    /** noSecBootstap */
    public static c a(String serverUri) {
        return serve(Security.noSecBootstap(serverUri));
    }

    /** pskBootstrap */
    public static c a(String serverUri, byte[] pskIdentity, byte[] pskKey) {
        return serve(Security.pskBootstrap(serverUri, pskIdentity, pskKey));
    }

    /** noSec */
    public static c a(String serverUri, int shortServerId) {
        return serve(Security.noSec(serverUri, shortServerId));
    }

    /** psk */
    public static c a(String serverUri, int shortServerId, byte[] pskIdentity, byte[] pskKey) {
        return serve(Security.psk(serverUri, shortServerId, pskIdentity, pskKey));
    }

    private static c serve(Security security) {
        return (c) Proxy.newProxyInstance(c.class.getClassLoader(), new Class<?>[]{c.class}, (proxy, method, args) -> {
            try {
                return method.invoke(security, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
