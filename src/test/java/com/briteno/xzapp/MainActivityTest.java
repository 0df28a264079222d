/*
 * Checks MainActivity's start-up choices, its splash hold and its cleanup on destroy, under
 * Robolectric. The splash is read by dispatching a pre-draw on the content view's observer. true
 * means a listener cancelled the draw, so the splash is still held; false means every listener let
 * it through. Tests that need the online path call connect first, because the default network
 * reports no internet.
 */
package com.briteno.xzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.concurrent.ExecutorService;

import unnamed.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String ERROR_PAGE = "file:///android_asset/error_page.html";

    /** Robolectric's default network has no internet capability: this gives it one. */
    static void connect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    static ViewTreeObserver splashObserver(MainActivity activity) {
        // SplashScreenCompat registers its pre-draw listener on this same android.R.id.content
        // view.
        return activity.findViewById(android.R.id.content).getViewTreeObserver();
    }

    @Test
    public void startsWithErrorPageAndHoldsSplashUntilAPageShows() {
        connect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.webView;
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof JsBridge);
        assertTrue(LayoutInflater.from(activity).getFactory2() instanceof AppCompatDelegate);
        // No key for the start URL: the error page, without marking a page as shown.
        assertEquals(ERROR_PAGE, shadowOf(webView).getLastLoadedUrl());
        // true here means the splash condition still cancels the draw.
        assertTrue("splash held", splashObserver(activity).dispatchOnPreDraw());

        // A page becoming visible releases the splash, even when that page is the error page.
        shadowOf(webView).getWebViewClient().onPageCommitVisible(webView, ERROR_PAGE);
        // The listener has removed itself, so nothing cancels the draw any more.
        assertFalse("splash released", splashObserver(activity).dispatchOnPreDraw());
    }

    @Test
    public void withoutNetworkShowsErrorPageAtOnce() {
        // Without connect, the activity sees no internet and loads the error page at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ERROR_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        // The offline path already shows the error page and releases the splash on the first draw,
        // with no delayed check.
        assertTrue(activity.backgroundApplied);
        assertFalse(splashObserver(activity).dispatchOnPreDraw());
    }

    @Test
    public void loadCheckShowsErrorPageOnlyWhenNothingShowed() {
        connect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Online, nothing has shown yet, so backgroundApplied stays false until the delayed load
        // check runs.
        assertFalse(activity.backgroundApplied);
        // Ten seconds of main-looper time lets the load check fire. With no page committed, it
        // switches to the error page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(activity.backgroundApplied);

        // A second activity whose page did commit: the same check must leave the loaded URL alone.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown.webView.loadUrl("https://example.org/");
        shadowOf(shown.webView).getWebViewClient().onPageCommitVisible(shown.webView, "https://example.org/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("https://example.org/", shadowOf(shown.webView).getLastLoadedUrl());
    }

    @Test
    public void pauseResumeAndDestroyReleaseEverything() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Captured now, because activity.webView is null after destroy.
        WebView webView = activity.webView;
        // A one-element array lets the anonymous request record the deny call.
        boolean[] denied = {false};
        activity.pendingPermissionRequest = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://example.org"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { }
            @Override public void deny() { denied[0] = true; }
        };
        // Captured now, because destroy nulls taskRunner and this reference is the only way to
        // check the pool was shut down.
        ExecutorService executor = activity.taskRunner.executor;

        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // Destroy must deny a request still pending, shut down the pool, destroy the WebView and
        // null every field that could outlive the activity.
        controller.pause().stop().destroy();
        assertTrue(denied[0]);
        assertNull(activity.pendingPermissionRequest);
        assertTrue(executor.isShutdown());
        assertNull(activity.taskRunner);
        assertNull(activity.downloadHelper);
        assertNull(activity.statusTracker);
        assertNull(activity.webView);
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
