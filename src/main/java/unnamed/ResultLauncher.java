/*
 * Wraps an ActivityResultLauncher typed to Object, so callers can launch any input. launch passes
 * the input straight through, with no check or conversion.
 */
package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/** Launches its contract's input through the real launcher. */
public final class ResultLauncher {
    public final ActivityResultLauncher<Object> launcher;

    public ResultLauncher(ActivityResultLauncher<Object> launcher) {
        this.launcher = launcher;
    }

    public final void launch(Object input) {
        launcher.launch(input);
    }
}
