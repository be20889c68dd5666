package org.a.b.e;

import java.util.concurrent.ThreadFactory;

import org.eclipse.leshan.util.NamedThreadFactory;

/** Stand-in for the renamed Leshan NamedThreadFactory (final in the library): hands on to it. */
public class d implements ThreadFactory {
    private final NamedThreadFactory factory;

    public d(String name) {
        factory = new NamedThreadFactory(name);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return factory.newThread(runnable);
    }
}
