/*
 * Prepares the activity's AppCompatDelegate once an OnContextAvailableListener call reports that
 * the context is ready.
 */
package unnamed;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Once the activity has its context, installs the AppCompatDelegate's view factory and hands it
 * the state restored under "androidx:appcompat".
 */
public final class ContextListener implements OnContextAvailableListener {
    public final BaseCompatActivity activity;

    public ContextListener(BaseCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        AppCompatDelegate delegate = activity.getDelegate();
        // The view factory goes in before the delegate's onCreate, the same order
        // AppCompatActivity uses.
        delegate.installViewFactory();
        // consumeRestoredStateForKey gives null on a fresh start and removes the bundle once read,
        // so only this first call sees it.
        delegate.onCreate(activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
    }
}
