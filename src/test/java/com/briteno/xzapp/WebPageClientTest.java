/*
 * Robolectric tests for the WebView client that MainActivity installs. Each test takes the client
 * off the shadow WebView and calls its callbacks directly with hand-built requests and errors. It
 * then reads the effects back from shadows: started intents, toasts, evaluated JavaScript, loaded
 * URLs and view visibility. Work the client posts to the main looper only becomes visible after
 * the looper is idled, so the tests idle it before such checks.
 */
package com.briteno.xzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import unnamed.WebPageClient;

@RunWith(RobolectricTestRunner.class)
public class WebPageClientTest {
    MainActivity activity;
    WebView webView;
    WebPageClient client;

    @Before
    public void start() {
        // setup() carries the activity through create, start and resume, so its WebView and client
        // exist before the fields below read them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        // The cast only succeeds if MainActivity installed a WebPageClient; any other client fails
        // every test here with a ClassCastException.
        client = (WebPageClient) shadowOf(webView).getWebViewClient();
    }

    /**
     * Only the URL and the main-frame flag vary between tests; the other request properties are
     * fixed and the headers are null.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * One shared failure serves every error test; nothing in them depends on its code or
     * description.
     */
    static final WebResourceError ERROR = new WebResourceError() {
        @Override public int getErrorCode() { return -2; }
        @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    @Test
    public void navigationRules() {
        // These inputs, including null and empty, are all expected to return true from
        // handleExternalUrl.
        assertTrue(client.handleExternalUrl(null));
        assertTrue(client.handleExternalUrl(""));
        assertTrue(client.handleExternalUrl("data:text/plain;base64"));
        assertTrue(client.handleExternalUrl("javascript:fetch('https://x')"));
        // Each of these schemes must stay inside the WebView: the override returns false, and the
        // check after the loop proves no activity was started.
        for (String url : new String[]{"http://a.b/", "https://a.b/", "file:///android_asset/x.html", "data:text/plain,hi", "javascript:void(0)"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, request(url, true)));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A blob is read inside the page and handed to the bridge.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("blob:https://a.b/1", true)));
        // The blob-reading script is evaluated through the main looper, so it only shows up after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("Android.downloadBase64(reader.result)"));

        // A tel: URL leaves the app as an ACTION_VIEW intent that carries the URL unchanged as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123", true)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:123", intent.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("weixin://dl", true)));
        assertEquals(activity.getString(R.string.no_related_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingIndicatorAndSslErrors() {
        View indicator = activity.findViewById(R.id.loading_indicator);
        // Loading about:blank does not show the indicator; only a real page does.
        client.onPageStarted(webView, "about:blank", null);
        assertEquals(View.GONE, indicator.getVisibility());
        client.onPageStarted(webView, "https://a.b/", null);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        client.onPageFinished(webView, "https://a.b/");
        assertEquals(View.GONE, indicator.getVisibility());

        // A one-element array lets the anonymous handler flip a flag the test can read. The
        // SslError passed in is null, so the client cancels without reading the error.
        boolean[] cancelled = {false};
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void failedPageIsRetriedOnceThenErrorPage() {
        String url = "https://a.b/page";
        // A failed sub-resource request, not for the main frame, leaves the retry counter at zero.
        client.onReceivedError(webView, request("https://a.b/img.png", false), ERROR);
        assertEquals(0, client.errorRetryCount);

        // The first main-frame failure loads about:blank at once and reloads the original URL
        // after a delay, which the 300 ms idle lets run.
        client.onReceivedError(webView, request(url, true), ERROR);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Finishing the retried page clears history and also resets the retry count. Without that
        // reset, the failure on the next line would go straight to the error page instead of
        // retrying.
        client.onPageFinished(webView, url);
        assertTrue(shadowOf(webView).wasClearHistoryCalled());

        client.onReceivedError(webView, request(url, true), ERROR);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        client.onReceivedError(webView, request(url, true), ERROR);
        // A second failure with no finished page in between gives up and loads the error page.
        assertEquals(MainActivityTest.ERROR_PAGE, shadowOf(webView).getLastLoadedUrl());
    }
}
