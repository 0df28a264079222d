/*
 * Turns a filled DialogParams into a platform AlertDialog. Callers set the fields of params first
 * and then call create().
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** Builds a real AlertDialog from its params. */
public final class AlertDialogBuilder {
    public final Context context;
    public final DialogParams params = new DialogParams();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public final AlertDialog create() {
        // Every field is handed to the platform builder as it stands, nulls included. Cancelable
        // keeps DialogParams' default of true unless a caller changed it.
        return new AlertDialog.Builder(context)
                .setCancelable(params.cancelable)
                .setTitle(params.title)
                .setMessage(params.message)
                .setView(params.view)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                .setOnDismissListener(params.dismissListener)
                .create();
    }
}
