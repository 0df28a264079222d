/*
 * WebViewClient for the main activity's WebView. It filters navigations, reads blob downloads, and
 * manages the loading indicator, the white background and main-frame error retry. Every URL
 * navigation ends in the string overload of shouldOverrideUrlLoading. Blob URLs are read in-page
 * by script, a few blocked patterns are swallowed, non-web schemes go to other apps by intent, and
 * web schemes load normally. A main-frame error triggers one retry through an about:blank
 * placeholder and a DelayedTask posted 300 ms later. The next finished real page resets the retry
 * count and clears history. about:blank page events are ignored, so the placeholder leaves the
 * indicator visible.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.json.JSONObject;

import com.briteno.xzapp.MainActivity;
import com.briteno.xzapp.R;

public final class WebPageClient extends WebViewClient {
    public final MainActivity activity;
    /**
     * Retries spent on the current failure; stays 0 or 1.
     */
    public int errorRetryCount = 0;
    /**
     * Set when a retry starts; the next non-blank page finish clears the WebView history.
     */
    public boolean clearHistoryPending = false;
    /**
     * Main-frame URL recorded when a retry starts.
     */
    public String failedUrl;


    public WebPageClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when the WebView must not load the URL itself (a blocked pattern, or a non-web
     * scheme handed to another app); false lets loading continue.
     */
    public final boolean handleExternalUrl(String url) {
        if (url == null || url.isEmpty()) {
            Log.w("MainActivity", "拦截危险URL: " + url);
            return true;
        }
        // The pattern checks use a lowercased, trimmed copy, so "JavaScript:Fetch(...)" is caught
        // too.
        String lowerUrl = url.toLowerCase().trim();
        // A data URL separates its header from its payload with a comma, so a data:text/plain URL
        // with no comma is refused.
        if (lowerUrl.startsWith("data:text/plain") && !lowerUrl.contains(",")) {
            Log.w("MainActivity", "拦截危险URL: " + url);
            return true;
        }
        if (lowerUrl.startsWith("javascript:fetch") || lowerUrl.startsWith("javascript:document.location")) {
            Log.w("MainActivity", "拦截危险URL: " + url);
            return true;
        }

        // Any other scheme, such as "tel:123", is opened by intent. The method returns true
        // whether or not an app was found, so the WebView never tries to load it.
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://") &&
                !url.startsWith("data:") && !url.startsWith("blob:") && !url.startsWith("javascript:")) {
            // Each failure type shows its own toast, and the URL is still consumed.
            try {
                if (TextUtils.isEmpty(url)) return true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.showToast(activity.getString(R.string.no_related_app));
            } catch (SecurityException e) {
                activity.showToast(activity.getString(R.string.insufficient_permission_open_link));
            } catch (Exception e) {
                activity.showToast(activity.getString(R.string.cannot_open_link));
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Blob URLs are read inside the page because another app cannot open them. The
        // request-based overload passes its URL here too.
        if (url.startsWith("blob:")) {
            // Reads the blob inside the page and hands it to the Android bridge as a data URL.
            String script = "(function(blobUrl) { try { fetch(blobUrl).then(response => response.blob()).then(blob => { const reader = new FileReader(); reader.onloadend = function() { Android.downloadBase64(reader.result); }; reader.readAsDataURL(blob); }).catch(error => { Android.downloadBase64('error:' + error.message); }); } catch(e) { Android.downloadBase64('error:' + e.message); } })("
                    + JSONObject.quote(url) + ")";
            // JSONObject.quote makes the URL a quoted JS string literal, so it is passed as an
            // argument rather than spliced into code. Returning true stops the WebView from
            // navigating to the blob.
            activity.runOnUiThread(new ScriptRunnable(activity, script, 0));
            return true;
        }
        return handleExternalUrl(url);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Pages with certificate errors are never loaded.
        handler.cancel();
        // The view gets the white background even though the load was cancelled.
        activity.applyWhiteBackground(view);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url != null && url.equals("about:blank")) return;

        // The indicator is looked up on each call, and a missing view is skipped.
        ProgressBar indicator = activity.findViewById(R.id.loading_indicator);
        if (indicator != null) indicator.setVisibility(View.VISIBLE);
    }
    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if (url != null && url.equals("about:blank")) return;

        activity.applyWhiteBackground(view);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (url != null && url.equals("about:blank")) return;

        // A real page finished, so the next failure gets its retry again.
        errorRetryCount = 0;
        if (clearHistoryPending) {
            // History is cleared only after the retried load finishes, so Back cannot return to
            // the placeholder or the failed page.
            activity.webView.clearHistory();
            clearHistoryPending = false;
        }
        activity.applyWhiteBackground(view);

        ProgressBar indicator = activity.findViewById(R.id.loading_indicator);
        if (indicator != null) indicator.setVisibility(View.GONE);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Subresource failures are ignored; only main-frame errors count.
            if (!request.isForMainFrame()) return;

            Log.e("MainActivity", "主框架加载错误: " + error.getDescription());

            // Trace: the first failure moves the count from 0 to 1 and schedules a retry. If that
            // retry fails too, the count is 1, so it resets to 0 and the error page shows.
            if (errorRetryCount < 1) {
                errorRetryCount++;
                clearHistoryPending = true;
                failedUrl = request.getUrl().toString();
                // The placeholder replaces the failed content, and its page events hit the early
                // returns.
                activity.webView.loadUrl("about:blank");
                
                ProgressBar indicator = activity.findViewById(R.id.loading_indicator);
                if (indicator != null) indicator.setVisibility(View.VISIBLE);

                // A DelayedTask holding this client is posted to run 300 ms later.
                activity.mainHandler.postDelayed(new DelayedTask(13, this), 300L);
            } else {
                errorRetryCount = 0;
                activity.showErrorPage();
            }
        } else {
            activity.showErrorPage();
        }
    }
}
