/*
 * Receives the result of the in-page blob read through a JavaScript interface and writes it to the
 * public Downloads collection. downloadBase64 runs on a background thread, not the UI thread, so
 * all feedback goes through DownloadHelper: toasts through showMessage, and status through
 * runnables posted to its handler. On Android 10 and later the bytes go into a MediaStore
 * Downloads entry; earlier releases write a file in the public Downloads directory. Any failure
 * removes the partial output and posts a failure task.
 */
package unnamed;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.briteno.xzapp.MainActivity;
import com.briteno.xzapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The page's "Android" object: saves what a blob: download read inside the page. */
public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** Takes a data URL, or "error:" and the message of a read that failed. */
    @JavascriptInterface
    public final void downloadBase64(String data) {
        DownloadHelper helper = activity.downloadHelper;
        Uri uri = null;
        File file = null;
        try {
            // The page reports its own read failure with this prefix. Throwing sends it down the
            // same catch as a decode or write error.
            if (data.startsWith("error:")) {
                throw new IllegalStateException(data.substring(6));
            }
            // Example: "data:image/png;base64,..." has its comma at 21. The MIME text runs from
            // just after "data:" up to the first ";", giving "image/png". The Base64 is everything
            // after the comma.
            int comma = data.indexOf(',');
            // The 5 skips the "data:" prefix. A string with no comma makes substring throw, which
            // the catch handles.
            String mimeType = data.substring(5, comma).split(";")[0];
            byte[] bytes = Base64.decode(data.substring(comma + 1), Base64.DEFAULT);
            // The name comes from the clock and the type, never from the page, for example
            // "download_<millis>.png". A type that maps to no extension gives ".bin".
            String fileName = "download_" + System.currentTimeMillis() + "."
                    + DownloadHelper.extensionFromMimeType(mimeType, "bin");
            // The start toast and the status task are both queued before writing, so they still
            // appear if the write then fails.
            helper.showMessage(activity.getString(R.string.download_started, fileName));
            helper.handler.post(new DownloadStartTask(helper, fileName, 1));
            OutputStream output;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                // An empty type, as in "data:;base64,...", is stored as application/octet-stream;
                // its name then ends in ".bin".
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType.isEmpty() ? "application/octet-stream" : mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                // uri is set before the stream opens, so a later failure can delete the new entry.
                uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                output = activity.getContentResolver().openOutputStream(uri);
            } else {
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // mkdirs returns false when the directory already exists. Its result is not
                // needed, because opening the stream fails if the directory is missing.
                downloadDir.mkdirs();
                // Never overwrites an existing file: a taken name gets " (1)", " (2)" and so on
                // before the extension.
                file = DownloadHelper.createTargetFile(downloadDir, fileName);
                output = new FileOutputStream(file);
            }
            // The inner finally closes the stream even when write throws, and the exception still
            // reaches the outer catch.
            try {
                output.write(bytes);
            } finally {
                output.close();
            }
            // Posted only after the stream has closed without error.
            helper.handler.post(new DownloadCompleteTask(helper, fileName, file, uri));
        } catch (Exception e) {
            Log.e("DownloadModule", "下载失败: " + e.getMessage(), e);
            // Whichever of uri or file was set is removed. If the failure came before any output
            // was chosen, both are null and nothing is deleted.
            helper.deleteOutput(uri, file);
            helper.showMessage(activity.getString(R.string.download_failed));
            helper.handler.post(new DownloadFailureTask(helper, 4));
        }
    }
}
