/*
 * Platform fragment that turns its own lifecycle callbacks into LifecycleEvents for its host
 * activity. On releases before Android Q, each callback forwards its event to LifecycleDispatcher.
 * From Q onward, dispatchLifecycleEvent does nothing. onStart and onResume also update an optional
 * LifecycleRegistry reached through lifecycleHolder, which onDestroy drops.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

public final class LifecycleFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    public LifecycleRegistryHolder lifecycleHolder;

    public final void dispatchLifecycleEvent(LifecycleEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Activity activity = getActivity();
            // An attached activity is required, because the dispatcher is called with it.
            Preconditions.checkNotNull(activity, "activity");
            LifecycleDispatcher.dispatch(activity, event);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchLifecycleEvent(LifecycleEvent.ON_CREATE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        LifecycleRegistryHolder holder = lifecycleHolder;
        if (holder != null) {
            LifecycleRegistry registry = holder.registry;
            registry.startedCount++;
            // startedCount counts starts. Only the start that takes it from 0 to 1 flushes a
            // pending ON_START, and clearing pendingStart makes that happen once: with
            // pendingStart true, 0 to 1 dispatches, and a later 1 to 2 does not.
            if (registry.startedCount == 1 && registry.pendingStart) {
                registry.dispatcher.handleLifecycleEvent(LifecycleEvent.ON_START);
                registry.pendingStart = false;
            }
        }
        dispatchLifecycleEvent(LifecycleEvent.ON_START);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LifecycleRegistryHolder holder = lifecycleHolder;
        if (holder != null) {
            holder.registry.onActivityResumed();
        }
        dispatchLifecycleEvent(LifecycleEvent.ON_RESUME);
    }

    @Override
    public final void onPause() {
        super.onPause();
        dispatchLifecycleEvent(LifecycleEvent.ON_PAUSE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        dispatchLifecycleEvent(LifecycleEvent.ON_STOP);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dispatchLifecycleEvent(LifecycleEvent.ON_DESTROY);

        // Dropping the holder keeps later onStart or onResume calls from touching the registry
        // after destroy.
        lifecycleHolder = null;
    }

    public LifecycleFragment() {}

    /**
     * The int argument is ignored, so this builds the same fragment as the no-argument
     * constructor.
     */
    public LifecycleFragment(int i) {}
}
