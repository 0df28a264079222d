/*
 * Adapts the WebView's chooser intent to the activity result API. The intent from
 * FileChooserParams passes through unchanged, and the result comes back as the Uri array the
 * upload callback takes.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

/** Opens the file chooser's intent; gives the picked Uris, or null when cancelled. */
public final class FilePickerContract extends ActivityResultContract<Intent, Uri[]> {
    @Override
    public final Intent createIntent(Context context, Intent chooserIntent) {
        return chooserIntent;
    }

    @Override
    public final Uri[] parseResult(int resultCode, Intent intent) {
        // A cancel, or an OK with no intent, gives null. ActivityResultHandler passes that on as
        // it is.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        ClipData clipData = intent.getClipData();
        // A multiple selection arrives in ClipData, which wins over getData() when present.
        // Example: three picked files give an array of three.
        if (clipData != null) {
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }
        // A single pick comes from getData(). With neither ClipData nor data, the result is null,
        // not an empty array.
        return intent.getData() == null ? null : new Uri[]{intent.getData()};
    }
}
