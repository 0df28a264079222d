/*
 * Translates this package's LifecycleEvent into androidx Lifecycle events and feeds them to a
 * LifecycleRegistry. dispatch() goes on only when the activity is a LifecycleOwner whose lifecycle
 * is a registry; any other activity has the event dropped silently.
 */
package unnamed;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/** Hands lifecycle events on to an androidx LifecycleRegistry. */
public final class LifecycleDispatcher {
    public final androidx.lifecycle.LifecycleRegistry registry;

    public LifecycleDispatcher(androidx.lifecycle.LifecycleRegistry registry) {
        this.registry = registry;
    }

    public final void handleLifecycleEvent(LifecycleEvent event) {
        // valueOf by name works only while LifecycleEvent's constants are spelled like
        // Lifecycle.Event's. A renamed constant would throw IllegalArgumentException here.
        registry.handleLifecycleEvent(Lifecycle.Event.valueOf(event.name()));
    }

    /** Hands the event to the activity's lifecycle where it has one. */
    public static void dispatch(Activity activity, LifecycleEvent event) {
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof androidx.lifecycle.LifecycleRegistry) {
                // A new wrapper is made on each call; it holds nothing but the registry.
                new LifecycleDispatcher((androidx.lifecycle.LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }
}
