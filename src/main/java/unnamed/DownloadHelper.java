/*
 * Shared by the download code. It owns a Handler on the main looper so that worker threads can
 * post toasts and the Download*Task and ProgressTask runnables, and it offers static helpers for
 * naming and typing output files. JsBridge posts its status tasks to handler directly. release()
 * drops whatever is still queued.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.briteno.xzapp.MainActivity;

import java.io.File;

/** What a download needs from the app: its context, the UI thread, messages and files. */
public final class DownloadHelper {
    public final MainActivity context;
    /**
     * Bound to the main looper when the helper is built, so posts from any thread run on the UI
     * thread in the order they were posted.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadHelper(MainActivity context) {
        this.context = context;
    }

    /** Shows a toast; callable from any thread. */
    public final void showMessage(final String message) {
        // Toast needs a looper thread, so every call goes through the queue. A call made on the UI
        // thread still shows after the tasks already posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Removes a partial download, either its MediaStore entry or its file. */
    public final void deleteOutput(Uri uri, File file) {
        if (uri != null) {
            // uri and file are handled independently: whichever is non-null is removed, and with
            // both null nothing happens.
            context.getContentResolver().delete(uri, null, null);
        }
        if (file != null) {
            file.delete();
        }
    }

    /** A file in dir named name, or "name (n).ext" with the first n that is free. */
    public static File createTargetFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name, so ".profile" has no extension.
        // "archive.tar.gz" splits at the last dot into "archive.tar" and ".gz".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        // Example: if "report.pdf" exists, "report (1).pdf" is tried, then "report (2).pdf", until
        // one does not exist.
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + extension);
        }
        return file;
    }

    /** The extension, without the dot, that the MIME type maps to, or fallback. */
    public static String extensionFromMimeType(String mime, String fallback) {
        // Example: "image/png" gives "png". An unknown type gives null, so the fallback is used,
        // such as JsBridge's "bin".
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        return extension == null || extension.isEmpty() ? fallback : extension;
    }

    /** Drops the messages and UI tasks not yet shown. */
    public final void release() {
        // A null token removes every callback and message on this handler, including toasts not
        // yet shown.
        handler.removeCallbacksAndMessages(null);
    }
}
