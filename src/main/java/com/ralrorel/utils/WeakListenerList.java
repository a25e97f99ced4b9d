/*
 * Listeners are compared by identity, both when register skips duplicates and when unregister
 * removes one, and every public method locks the list object itself.
 */
package com.ralrorel.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners held by weak references, so a registered screen can still be collected. Iteration
 * runs over a copy, so a listener may unregister itself while it is being told.
 */
@SuppressWarnings("rawtypes")
public class WeakListenerList implements Iterable {
    private final List<WeakReference<Object>> listeners = new ArrayList<>();

    public synchronized void register(Object listener) {
        // A null listener, or the same object registered twice, is ignored; two equal but distinct
        // objects both stay.
        if (listener != null && !contains(listener))
            listeners.add(new WeakReference<>(listener));
    }

    public synchronized void registerAll(WeakListenerList other) {
        for (Object listener : other)
            register(listener);
    }

    public synchronized void unregister(Object listener) {
        for (Iterator<WeakReference<Object>> it = listeners.iterator(); it.hasNext(); ) {
            Object current = it.next().get();
            // Cleared references are dropped here as well, so any unregister call also trims the
            // list.
            if (current == null || current == listener)
                it.remove();
        }
    }

    /**
     * Callers hold the lock; a cleared reference never matches a live listener.
     */
    private boolean contains(Object listener) {
        for (WeakReference<Object> reference : listeners)
            if (reference.get() == listener)
                return true;
        return false;
    }

    @Override
    public synchronized Iterator iterator() {
        // The copy holds strong references, so every listed listener stays alive until the caller
        // is done iterating.
        List<Object> alive = new ArrayList<>();
        for (WeakReference<Object> reference : listeners) {
            Object listener = reference.get();
            if (listener != null)
                alive.add(listener);
        }
        return alive.iterator();
    }
}
