/*
 * Registered through EmojiManager.registerInitCallback. It keeps the EditText so the callback can
 * refresh it, passing 1 to refreshEmojis, once loading ends.
 */
package unnamed;

import android.widget.EditText;

/** Once the emoji data has loaded, reprocesses the whole text of its EditText. */
public final class EditTextSpanWatcher {
    public final EditText editText;

    public EditTextSpanWatcher(EditText editText) {
        this.editText = editText;
    }

    public final void onInitialized() {
        EmojiTextWatcher.refreshEmojis(editText, 1);
    }
}
