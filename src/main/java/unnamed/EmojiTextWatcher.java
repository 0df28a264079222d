/*
 * Keeps emoji spans up to date in an EditText through EmojiManager. After each insertion it
 * processes just the inserted range once the manager is loaded. When loading is still pending, it
 * registers one reused span watcher as an init callback. refreshEmojis reprocesses the whole text
 * and then restores the selection.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EmojiTextWatcher implements TextWatcher {
    public final EditText editText;
    public final boolean alwaysActive;
    /**
     * When false, onTextChanged does nothing.
     */
    public boolean enabled;
    public EditTextSpanWatcher watcher;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
        this.alwaysActive = false;
        this.enabled = true;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!editText.isInEditMode() && this.enabled) {
            // alwaysActive is always false here, so the static instance field is checked directly
            // before getInstance is ever called.
            if (!this.alwaysActive) {
                if (EmojiManager.instance == null) {
                    return;
                }
            }
            // Deletions and non-Spannable text are skipped; typing two characters at index 5
            // processes only the range 5 to 7.
            if (before > count || !(s instanceof Spannable)) {
                return;
            }
            int loadState = EmojiManager.getInstance().getLoadState();
            if (loadState == 1) {
                EmojiManager.getInstance().process(start, count + start, (Spannable) s);
                return;
            }
            if (loadState != 0 && loadState != 3) {
                return;
            }
            EmojiManager manager = EmojiManager.getInstance();
            // The watcher is created once and reused, so repeated registrations pass the same
            // object.
            if (this.watcher == null) {
                this.watcher = new EditTextSpanWatcher(editText);
            }
            manager.registerInitCallback(this.watcher);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    /**
     * Only mode 1 on a view attached to a window is processed.
     */
    public static void refreshEmojis(EditText editText, int emojiCompatMode) {
        if (emojiCompatMode == 1) {
            if (editText != null && editText.isAttachedToWindow()) {
                Editable editable = editText.getEditableText();
                int selectionStart = Selection.getSelectionStart(editable);
                int selectionEnd = Selection.getSelectionEnd(editable);
                EmojiManager manager = EmojiManager.getInstance();
                int length = editable == null ? 0 : editable.length();
                manager.process(0, length, editable);
                // The selection is saved before processing and restored afterwards; if only one
                // end is valid, the caret goes there.
                if (selectionStart >= 0 && selectionEnd >= 0) {
                    Selection.setSelection(editable, selectionStart, selectionEnd);
                    return;
                }
                if (selectionStart >= 0) {
                    Selection.setSelection(editable, selectionStart);
                } else if (selectionEnd >= 0) {
                    Selection.setSelection(editable, selectionEnd);
                }
            }
        }
    }
}
