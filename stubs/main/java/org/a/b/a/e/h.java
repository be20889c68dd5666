package org.a.b.a.e;

import android.content.Context;

import java.util.List;

import org.eclipse.leshan.client.resource.LwM2mObjectEnabler;
import org.eclipse.leshan.client.resource.ObjectsInitializer;

/** Stand-in for the renamed Leshan ObjectsInitializer: hands each call on to the library's. */
public class h {
    private final ObjectsInitializer initializer;

    /** The library needs no Context: instances created from a class get none. */
    public h(Context context, org.a.b.b.b.b model) {
        initializer = new ObjectsInitializer(model);
    }

    /** setInstancesForObject */
    public void a(int objectId, c... instances) {
        initializer.setInstancesForObject(objectId, instances);
    }

    /** setClassForObject */
    public void a(int objectId, Class<? extends c> clazz) {
        initializer.setClassForObject(objectId, clazz);
    }

    /** create */
    public List<LwM2mObjectEnabler> a(int... objectIds) {
        return initializer.create(objectIds);
    }
}
