/*
 * A mutable holder that AlertDialogBuilder reads in create(); fields left null are passed on as
 * null.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

/** What a dialog shows, set before AlertDialogBuilder.create(). */
public final class DialogParams {
    /**
     * Defaults to true, so back can cancel the dialog unless a caller sets this to false.
     */
    public boolean cancelable = true;
    public CharSequence title;
    public CharSequence message;
    public View view;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    /**
     * Fires on every dismissal, whether from a button or a cancel. PromptDismissListener relies on
     * this.
     */
    public DialogInterface.OnDismissListener dismissListener;
}
