package org.a.b.a.e;

import org.eclipse.leshan.client.resource.LwM2mInstanceEnabler;

/** Stand-in for the renamed Leshan LwM2mInstanceEnabler: an object instance the client serves. */
public interface c extends LwM2mInstanceEnabler {
}
