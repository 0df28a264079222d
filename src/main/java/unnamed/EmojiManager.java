/*
 * A process-wide holder for one emoji processor. The static instance is assigned directly, and
 * getInstance() fails fast until that has happened.
 */
package unnamed;

import android.text.Spannable;

/**
 * Adds emoji spans to text. Its caller sets the instance; load states are 0 loading, 1 loaded,
 * 2 failed and 3 not started.
 */
public abstract class EmojiManager {
    /**
     * Public and not synchronized; nothing here assigns it.
     */
    public static EmojiManager instance;

    public static EmojiManager getInstance() {
        if (instance == null) {
            // Throws rather than returning null, so a call made before setup shows up at once.
            throw new IllegalStateException("EmojiManager is not initialized");
        }
        return instance;
    }

    public abstract int getLoadState();

    /** Adds spans to the text from start to end. */
    public abstract void process(int start, int end, Spannable text);

    /** Calls the watcher's onInitialized() once the emoji data has loaded. */
    public abstract void registerInitCallback(EditTextSpanWatcher watcher);
}
