package org.a.b.a.e;

import org.a.b.b.f.j;
import org.a.b.b.f.m;
import org.eclipse.leshan.client.resource.BaseInstanceEnabler;
import org.eclipse.leshan.core.response.ExecuteResponse;
import org.eclipse.leshan.core.response.ReadResponse;

/**
 * Stand-in for the renamed Leshan BaseInstanceEnabler: the library's read and execute requests reach the
 * renamed a(int) and a(int, String), which the app's instances override.
 */
public class a_2 extends BaseInstanceEnabler implements c {

    /** read */
    public m a(int resourceId) {
        return new m(super.read(resourceId));
    }

    /** execute */
    public j a(int resourceId, String params) {
        return new j(super.execute(resourceId, params));
    }

    /** fireResourcesChange */
    public void a(int... resourceIds) {
        fireResourcesChange(resourceIds);
    }

    @Override
    public ReadResponse read(int resourceId) {
        return a(resourceId);
    }

    @Override
    public ExecuteResponse execute(int resourceId, String params) {
        return a(resourceId, params);
    }
}
