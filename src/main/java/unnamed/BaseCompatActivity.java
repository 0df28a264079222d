/*
 * Gives MainActivity a ComponentActivity base that has a lazily created AppCompatDelegate and a
 * result registration taking the callback before the contract. AppCompatSavedStateProvider and
 * ContextListener both reach the delegate through getDelegate(), so saving and restoring work on
 * one instance.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.savedstate.SavedStateRegistry;

/**
 * MainActivity's base: androidx's ComponentActivity, with the saved state registry and the result
 * registration in the forms MainActivity calls, and the AppCompatDelegate its AppCompat hooks drive.
 */
public class BaseCompatActivity extends ComponentActivity {
    /**
     * This field initializer runs after ComponentActivity's constructor, so the registry it
     * captures is the one that constructor set up.
     */
    public final RegistryController savedStateRegistryController = new RegistryController(getSavedStateRegistry());
    public AppCompatDelegate delegate;

    /** Holds this activity's real SavedStateRegistry. */
    public static final class RegistryController {
        public final SavedStateRegistry savedStateRegistry;

        public RegistryController(SavedStateRegistry savedStateRegistry) {
            this.savedStateRegistry = savedStateRegistry;
        }
    }

    /** One delegate per activity, created on first use as AppCompat's activity does. */
    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The null callback creates the delegate without an AppCompatCallback.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    /** The callback comes first here; the launcher goes to the real registry. */
    @SuppressWarnings("unchecked")
    public final ResultLauncher registerForActivityResult(ActivityResultHandler callback, ActivityResultContract contract) {
        // Swaps the arguments into ComponentActivity's registerForActivityResult(contract,
        // callback); the raw contract type is why the unchecked warning is suppressed. As androidx
        // requires, this must be called before the activity reaches STARTED.
        return new ResultLauncher(registerForActivityResult(contract, callback));
    }
}
