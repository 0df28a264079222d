/*
 * Supplies the AppCompatDelegate's instance state to the SavedStateRegistry on save.
 * ContextListener reads the same key back on restore.
 */
package unnamed;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

/** Saves the activity's AppCompatDelegate state under "androidx:appcompat". */
public final class AppCompatSavedStateProvider implements SavedStateRegistry.SavedStateProvider {
    public final BaseCompatActivity activity;

    public AppCompatSavedStateProvider(BaseCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        Bundle outState = new Bundle();
        // getDelegate() creates the delegate if it does not exist yet, so saving works even if
        // nothing used it before.
        activity.getDelegate().onSaveInstanceState(outState);
        return outState;
    }
}
