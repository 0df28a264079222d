/*
 * The negative button's listener. It calls answer() first, so the dismiss listener that fires
 * after the click finds the result already taken and leaves it alone.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Cancels the dialog's result. */
public final class PromptCancelListener implements DialogInterface.OnClickListener {
    public final PromptHelper helper;
    public final int kind;
    public final JsResult result;

    public PromptCancelListener(PromptHelper helper, int kind, JsResult result) {
        this.helper = helper;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (helper.answer(result)) {
            result.cancel();
        }
    }
}
