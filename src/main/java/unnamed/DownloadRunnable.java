/*
 * Runs one of two jobs, chosen by the constructor that built it: kind 0 downloads a URL into the
 * shared Downloads folder, and any other kind shows a JavaScript alert or prompt dialog. Both jobs
 * reuse the same fields with different meanings, and run casts them back according to kind. A
 * download checks the URL and passes blob URLs to WebPageClient. It then settles a file name and
 * streams the HTTP body to a MediaStore row on Android 10 and later, or to a File before that.
 * Start, progress, completion and failure tasks go to the DownloadHelper's handler.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.briteno.xzapp.MainActivity;
import com.briteno.xzapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class DownloadRunnable implements Runnable {
    /**
     * 0 selects the download job; run treats every other value, including the 1 set by the dialog
     * constructor, as the dialog job.
     */
    public final int kind;
    /**
     * Field roles depend on kind, in declaration order: for downloads they hold the MIME type,
     * helper, URL, user agent, Content-Disposition, cookies and referer; for dialogs they hold the
     * message, helper, title, activity, default input text, settings and JsResult.
     */
    public final String mimeType;
    public final Object target;
    public final String url;
    public final Object payload;
    public final String contentDisposition;
    public final Object extra;
    public final Object referer;

    /**
     * The user agent, cookies and referer become request headers only when they are non-empty.
     */
    public DownloadRunnable(DownloadHelper target, String url, String contentDisposition, String mimeType, String userAgent, String cookies, String referer) {
        this.kind = 0;
        this.target = target;
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.payload = userAgent;
        this.extra = cookies;
        this.referer = referer;
    }

    /**
     * A null settings later gives a plain message dialog, while a non-null one adds a text field
     * prefilled with defaultValue.
     */
    public DownloadRunnable(PromptHelper target, MainActivity activity, String title, PromptSettings settings, String defaultValue, String message, JsResult result) {
        this.kind = 1;
        this.target = target;
        this.payload = activity;
        this.url = title;
        this.extra = settings;
        this.contentDisposition = defaultValue;
        this.mimeType = message;
        this.referer = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadHelper downloadHelper = (DownloadHelper) this.target;
                String userAgent = (String) this.payload;
                String cookies = (String) this.extra;
                String referer = (String) this.referer;
                String mimeType = this.mimeType;
                Context context = downloadHelper.context;
                // Null, empty, and strings that are neither blob: URLs nor valid to
                // URLUtil.isValidUrl stop here, before any start task is posted.
                if (url == null || url.isEmpty() || (!url.startsWith("blob:") && !URLUtil.isValidUrl(url))) {
                    downloadHelper.showMessage(context.getString(R.string.invalid_download_url));
                    return;
                }
                // URL cannot open a blob, so the page reads it and hands it to the bridge.
                if (url.startsWith("blob:")) {
                    // No start, progress or failure task is posted for blob URLs; the work
                    // continues elsewhere.
                    new WebPageClient(downloadHelper.context).shouldOverrideUrlLoading(downloadHelper.context.webView, url);
                    return;
                }
                // guessFileName combines the Content-Disposition header, the URL and the MIME
                // type, and can fall back to a bare or generic extension such as .bin, which the
                // block below tries to improve.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                if (fileName != null) {
                    Set<String> genericExtensions = new HashSet<>(Arrays.asList(".bin", ".download", ".file", ".data", ".attach", ""));
                    // Requiring an index above 0 means a name like ".hidden" counts as having no
                    // extension, and "" is in the generic set.
                    int lastDotIndex = fileName.lastIndexOf('.');
                    String currentExtension = lastDotIndex > 0 ? fileName.substring(lastDotIndex) : "";
                    // A generic extension: prefer the name from the URL path, else the MIME type's extension
                    if (genericExtensions.contains(currentExtension.toLowerCase(Locale.US))) {
                        String bestFileName = null;
                        try {
                            String path = new URI(url).getPath();
                            if (path != null && !path.isEmpty()) {
                                int lastSlash = path.lastIndexOf('/');
                                String candidate = lastSlash != -1 ? path.substring(lastSlash + 1) : path;
                                // This strips path parameters, so "a.pdf;jsessionid=x" becomes
                                // "a.pdf".
                                int firstSemicolon = candidate.indexOf(';');
                                if (firstSemicolon != -1) {
                                    candidate = candidate.substring(0, firstSemicolon);
                                }
                                bestFileName = candidate.isEmpty() ? null : candidate;
                            }
                        } catch (Exception e) {
                            Log.w("DownloadModule", "从URL提取文件名失败: " + e.getMessage());
                            // This runs if the URL cannot be parsed as a URI. It splits the raw
                            // string instead, on '/', then cuts at '?' and '#'.
                            int lastSlash = url.lastIndexOf('/');
                            if (lastSlash != -1) {
                                String urlCandidate = url.substring(lastSlash + 1);
                                int firstQuery = urlCandidate.indexOf('?');
                                if (firstQuery != -1) {
                                    urlCandidate = urlCandidate.substring(0, firstQuery);
                                }
                                int firstFragment = urlCandidate.indexOf('#');
                                if (firstFragment != -1) {
                                    urlCandidate = urlCandidate.substring(0, firstFragment);
                                }
                                bestFileName = urlCandidate.isEmpty() ? null : urlCandidate;
                            }
                        }
                        boolean nameFromUrl = false;
                        if (bestFileName != null && !bestFileName.isEmpty()) {
                            int dotIndex = bestFileName.lastIndexOf('.');
                            // The dot must be neither first nor last, so "archive." and ".pdf"
                            // yield no extension; "notes.data" yields "data", which the generic
                            // set then rejects.
                            String newExt = ((dotIndex > 0 && dotIndex < bestFileName.length() - 1) ? bestFileName.substring(dotIndex + 1) : "").toLowerCase(Locale.US);
                            if (!newExt.isEmpty() && !genericExtensions.contains("." + newExt)) {
                                fileName = bestFileName;
                                nameFromUrl = true;
                            }
                        }
                        // fileName is still the guessed name here, so lastDotIndex still indexes
                        // it. Example: "file.bin" with a MIME type mapping to "pdf" becomes
                        // "file.pdf", and a name without a dot just gets ".pdf" appended.
                        if (!nameFromUrl && mimeType != null && !mimeType.isEmpty()) {
                            String extFromMime = DownloadHelper.extensionFromMimeType(mimeType, "");
                            if (!extFromMime.isEmpty() && !genericExtensions.contains("." + extFromMime)) {
                                if (lastDotIndex > 0) {
                                    fileName = fileName.substring(0, lastDotIndex);
                                }
                                fileName = fileName + "." + extFromMime;
                            }
                        }
                    }
                }
                // The message and start task use the name chosen above and go out before the
                // connection is opened, so a later HTTP or storage failure follows a start notice.
                downloadHelper.showMessage(context.getString(R.string.download_started, fileName));
                Handler uiHandler = downloadHelper.handler;
                uiHandler.post(new DownloadStartTask(downloadHelper, fileName, 1));
                OutputStream output = null;
                Uri uri = null;
                File targetFile = null;
                HttpURLConnection connection = null;
                InputStream input = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting may take up to 15 seconds, and each read may wait up to 30
                    // seconds before timing out into the catch block.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setInstanceFollowRedirects(true);
                    if (userAgent != null && !userAgent.isEmpty()) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                    if (cookies != null && !cookies.isEmpty()) {
                        connection.setRequestProperty("Cookie", cookies);
                    }
                    if (referer != null && !referer.isEmpty()) {
                        connection.setRequestProperty("Referer", referer);
                    }
                    // getResponseCode sends the request; any status outside 200–299 reports
                    // failure before an output is created, so there is nothing to delete.
                    int responseCode = connection.getResponseCode();
                    if (responseCode < 200 || responseCode >= 300) {
                        Log.e("DownloadModule", "HTTP响应码: " + responseCode);
                        downloadHelper.showMessage(context.getString(R.string.download_failed));
                        uiHandler.post(new DownloadFailureTask(downloadHelper, 1));
                    } else {
                        long contentLength = connection.getContentLength();
                        // getContentLength returns -1 when the length is unknown; that case and a
                        // declared length of 0 both report raw byte counts instead of percentages,
                        // which also keeps the division below from using zero.
                        boolean isChunkedEncoding = contentLength <= 0;
                        if (mimeType == null || mimeType.isEmpty()) {
                            String contentType = connection.getContentType();
                            if (contentType != null) {
                                // Only used when the caller gave no MIME type: "text/html;
                                // charset=utf-8" becomes "text/html". This affects the stored MIME
                                // type, not the file name, which was fixed earlier.
                                mimeType = contentType.split(";")[0].trim();
                            }
                        }
                        if (mimeType == null || mimeType.isEmpty()) {
                            mimeType = "application/octet-stream";
                        }
                        // From Android 10 a row is inserted into MediaStore's Downloads collection
                        // under the Download folder; older versions write straight into the public
                        // Downloads directory.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                            uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            // A null Uri from insert leaves output null, which takes the failure
                            // branch below.
                            output = uri != null ? context.getContentResolver().openOutputStream(uri) : null;
                        } else {
                            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            if (!downloadDir.exists() && !downloadDir.mkdirs()) {
                                downloadHelper.showMessage(context.getString(R.string.cannot_create_download_dir));
                                uiHandler.post(new DownloadFailureTask(downloadHelper, 2));
                                // This return runs the finally block, which disconnects the
                                // connection; no stream has been opened yet.
                                return;
                            }
                            targetFile = DownloadHelper.createTargetFile(downloadDir, fileName);
                            output = new FileOutputStream(targetFile);
                        }
                        if (output == null) {
                            Log.e("DownloadModule", "无法创建输出流");
                            downloadHelper.showMessage(context.getString(R.string.download_failed));
                            uiHandler.post(new DownloadFailureTask(downloadHelper, 3));
                        } else {
                            input = connection.getInputStream();
                            byte[] buffer = new byte[8192];
                            long downloaded = 0;
                            long lastProgressTime = 0;
                            int currentProgress = -1;
                            // The loop ends at end of stream or when the thread is interrupted;
                            // interruption is only checked between reads, so a blocked read waits
                            // for data or its timeout.
                            while (true) {
                                if (Thread.currentThread().isInterrupted()) {
                                    break;
                                }
                                int bytesRead = input.read(buffer);
                                if (bytesRead == -1) {
                                    break;
                                }
                                output.write(buffer, 0, bytesRead);
                                downloaded += bytesRead;
                                long currentTime = System.currentTimeMillis();
                                // lastProgressTime starts at 0, so the first chunk always posts;
                                // after that, byte counts go out at most about once a second.
                                if (isChunkedEncoding) {
                                    if (currentTime - lastProgressTime > 1000) {
                                        uiHandler.post(new DownloadBytesTask(downloadHelper, downloaded));
                                        lastProgressTime = currentTime;
                                    }
                                } else {
                                    // The multiplication is done in long, so large files cannot
                                    // overflow it. Example: 4096 of 10000 bytes gives 40. The
                                    // first chunk always posts because currentProgress starts at
                                    // -1, and after that an update needs 500 ms or a gain of at
                                    // least 5 points.
                                    int progress = (int) ((100 * downloaded) / contentLength);
                                    if (currentTime - lastProgressTime > 500 || progress - currentProgress >= 5) {
                                        uiHandler.post(new ProgressTask(progress, 2, downloadHelper));
                                        currentProgress = progress;
                                        lastProgressTime = currentTime;
                                    }
                                }
                            }
                            // An interrupted download removes the partial file or MediaStore row
                            // and posts neither completion nor failure.
                            if (Thread.currentThread().isInterrupted()) {
                                downloadHelper.deleteOutput(uri, targetFile);
                            } else {
                                output.flush();
                                if (targetFile != null) {
                                    // Files written directly are handed to the media scanner so
                                    // other apps can see them; MediaStore rows need no scan.
                                    MediaScannerConnection.scanFile(context, new String[]{targetFile.getAbsolutePath()}, null, null);
                                }
                                // Exactly one of targetFile and uri is non-null, depending on
                                // which storage branch ran.
                                uiHandler.post(new DownloadCompleteTask(downloadHelper, fileName, targetFile, uri));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Timeouts, I/O errors and malformed URLs all land here; deleteOutput receives
                    // whichever of uri and targetFile exists so far, possibly neither.
                    Log.e("DownloadModule", "下载失败: " + e.getMessage(), e);
                    downloadHelper.deleteOutput(uri, targetFile);
                    downloadHelper.showMessage(context.getString(R.string.download_failed));
                    uiHandler.post(new DownloadFailureTask(downloadHelper, 4));
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ex) {
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException ex) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return;
            default:
                PromptHelper promptHelper = (PromptHelper) this.target;
                MainActivity activity = (MainActivity) this.payload;
                PromptSettings settings = (PromptSettings) this.extra;
                JsResult result = (JsResult) this.referer;
                Context promptContext = promptHelper.context;
                // No dialog is shown once the activity is going away, because showing a dialog on
                // a finishing or destroyed activity fails.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.params.cancelable = false;
                // An empty or null title falls back to the generic hint string.
                builder.params.title = TextUtils.isEmpty(this.url) ? promptContext.getString(R.string.hint) : this.url;
                EditText editText;
                // A non-null settings means a prompt that needs text input; otherwise the dialog
                // only shows the message text.
                if (settings != null) {
                    editText = new EditText(activity);
                } else {
                    editText = null;
                }
                if (editText == null) {
                    builder.params.message = this.mimeType;
                } else {
                    editText.setText(this.contentDisposition);
                    builder.params.view = editText;
                }
                builder.params.positiveButtonText = promptContext.getString(R.string.confirm);
                // The confirm listener receives editText even when it is null, as it is for plain
                // alerts.
                builder.params.positiveButtonListener = new PromptConfirmListener(promptHelper, settings, editText, result);
                // Cancel and dismiss handlers are only attached when there is a JsResult to
                // answer.
                if (result != null) {
                    builder.params.negativeButtonText = promptContext.getString(R.string.cancel);
                    builder.params.negativeButtonListener = new PromptCancelListener(promptHelper, 1, result);
                    builder.params.dismissListener = new PromptDismissListener(promptHelper, result);
                }
                builder.create().show();
                return;
        }
    }
}
