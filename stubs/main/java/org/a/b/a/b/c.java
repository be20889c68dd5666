package org.a.b.a.b;

import org.eclipse.leshan.client.object.Server;
import org.eclipse.leshan.core.request.BindingMode;

/** Stand-in for the renamed Leshan Server object (object 1): the library's, under the renamed instance type. */
public class c extends Server implements org.a.b.a.e.c {

    public c(int shortServerId, long lifetime, org.a.b.b.e.b binding, boolean notifyWhenDisable) {
        super(shortServerId, lifetime, BindingMode.valueOf(binding.name()), notifyWhenDisable);
    }
}
