/*
 * The WebView calls this on the UI thread. The cookie lookup and getUrl() therefore happen here,
 * before the work moves to TaskRunner, and the runnable gets only plain strings.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.briteno.xzapp.MainActivity;

/**
 * Starts the WebView's downloads: a link is fetched by a DownloadRunnable on TaskRunner's executor
 * with the page's user agent, cookies and address; a blob: URL is read inside the page.
 */
public final class DownloadListenerImpl implements DownloadListener {
    public final MainActivity activity;
    public final CookieManager cookieManager;

    public DownloadListenerImpl(MainActivity activity, CookieManager cookieManager) {
        this.activity = activity;
        this.cookieManager = cookieManager;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A blob: URL lives only in the page's memory, so a network fetch could not read it.
        if (url != null && url.startsWith("blob:")) {
            // WebPageClient holds the script that reads a blob inside the page.
            new WebPageClient(activity).shouldOverrideUrlLoading(activity.webView, url);
            return;
        }
        // Cookies and the page address are captured at the moment of the click. getCookie may give
        // null when the site set no cookie.
        activity.taskRunner.run(new DownloadRunnable(activity.downloadHelper, url, contentDisposition, mimeType,
                userAgent, cookieManager.getCookie(url), activity.webView.getUrl()));
    }
}
