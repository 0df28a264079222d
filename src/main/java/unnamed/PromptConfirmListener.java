/*
 * The positive button's listener for alert, confirm and prompt dialogs. A non-null settings marks
 * a prompt, whose result is a JsPromptResult.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

/** Confirms the dialog's result; a prompt confirms with the typed text. */
public final class PromptConfirmListener implements DialogInterface.OnClickListener {
    public final PromptHelper helper;
    public final PromptSettings settings;
    public final EditText editText;
    public final JsResult result;

    public PromptConfirmListener(PromptHelper helper, PromptSettings settings, EditText editText, JsResult result) {
        this.helper = helper;
        this.settings = settings;
        this.editText = editText;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Alerts arrive with a null result because PromptHelper confirmed them already. Otherwise
        // answer() marks the result, so the following dismiss does not cancel it.
        if (result == null || !helper.answer(result)) {
            return;
        }
        if (settings != null) {
            ((JsPromptResult) result).confirm(editText.getText().toString());
        } else {
            result.confirm();
        }
    }
}
