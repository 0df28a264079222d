/*
 * Runs on every dismissal, after any button click. If no button took the result, as with back, the
 * page's dialog call ends cancelled instead of waiting.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Cancels a result that no button answered when its dialog goes away. */
public final class PromptDismissListener implements DialogInterface.OnDismissListener {
    public final PromptHelper helper;
    public final JsResult result;

    public PromptDismissListener(PromptHelper helper, JsResult result) {
        this.helper = helper;
        this.result = result;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (helper.answer(result)) {
            result.cancel();
        }
    }
}
