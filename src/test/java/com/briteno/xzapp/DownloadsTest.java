/*
 * Drives MainActivity's download path end to end under Robolectric, against a local HTTP server.
 * Each test fires the WebView's download listener and waits for the task runner's pool to finish a
 * task. It then drains the main looper and checks the MediaStore insert, the bytes written, the
 * toast and the notification. The server sends one fixed body, and can withhold its length, answer
 * 404, add a Content-Disposition header, or stall halfway. An output stream must be registered for
 * each expected insert URI before its download runs.
 */
package com.briteno.xzapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.DownloadListener;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.DownloadRunnable;
import unnamed.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Ten digits repeated 2000 times make 20,000 bytes. The server sends them in two halves of
     * 10,000.
     */
    static final byte[] BODY = "0123456789".repeat(2000).getBytes(StandardCharsets.US_ASCII);

    HttpServer server;
    String base;
    /**
     * Opened by the test that stalls /slow, and always in stop, so a stalled handler never waits
     * out its full 10 s.
     */
    final CountDownLatch release = new CountDownLatch(1);
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowContentResolver resolver;
    /**
     * Rows inserted so far, updated only by savedName. download uses it to predict the next
     * insert's id.
     */
    int inserts;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/missing")) {
                // A length of -1 sends no body at all.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (path.startsWith("/report")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
            }
            // /stream has no length; /slow stops half way until the test lets it go on.
            exchange.sendResponseHeaders(200, path.startsWith("/stream") ? 0 : BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, 0, BODY.length / 2);
                out.flush();
                if (path.startsWith("/slow")) {
                    // If the latch never opens, the rest of the body still goes out after 10 s.
                    release.await(10, TimeUnit.SECONDS);
                }
                out.write(BODY, BODY.length / 2, BODY.length - BODY.length / 2);
            } catch (Exception e) {
                // The client went away.
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // setup runs the activity through to resume, so webView and taskRunner exist before any
        // test uses them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        resolver = shadowOf(activity.getContentResolver());
    }

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    /** Waits up to 10 s for the condition. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 tries of 10 ms bound the wait at about 10 s. The final check means a condition that
        // turns true on the last sleep still passes.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts a download as the WebView does, and gives the stream its bytes land in. */
    ByteArrayOutputStream download(String url, String contentDisposition, String mimeType) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Expects the next row at id inserts + 1. After two saved files, for example, the stream
        // is registered for .../3.
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + (inserts + 1)), out);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) activity.taskRunner.executor;
        // Counting completed tasks first lets the wait spot this download finishing, even after
        // earlier tasks ran on the same pool.
        long done = executor.getCompletedTaskCount();
        DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
        listener.onDownloadStart(url, "TestAgent", contentDisposition, mimeType, -1);
        await(() -> executor.getCompletedTaskCount() > done);
        // Toasts and notifications posted to the main thread only run once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    String savedName() {
        // Also advances inserts, so the next download registers its stream for the following id.
        inserts = resolver.getInsertStatements().size();
        return resolver.getInsertStatements().get(inserts - 1).getContentValues().getAsString("_display_name");
    }

    String notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is StatusTracker's NOTIFICATION_ID.
        Notification notification = shadowOf(manager).getNotification(1);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void linksLandInDownloadsWithTheirNames() throws Exception {
        ByteArrayOutputStream out = download(base + "/report", "attachment; filename=\"report.txt\"", "text/plain");
        assertEquals("report.txt", savedName());
        assertArrayEquals(BODY, out.toByteArray());
        assertEquals(activity.getString(R.string.download_complete, "report.txt"), notification());

        // The file name from the URL path wins over the generic download.bin in the header, and
        // the query string is dropped.
        out = download(base + "/files/clip.mp4?token=1", "attachment; filename=\"download.bin\"", "application/octet-stream");
        assertEquals("clip.mp4", savedName());
        assertArrayEquals(BODY, out.toByteArray());

        // With no header and a chunked reply of unknown length, the name comes from the path and
        // all bytes still arrive.
        out = download(base + "/stream/data.csv", null, "text/csv");
        assertEquals("data.csv", savedName());
        assertArrayEquals(BODY, out.toByteArray());
        assertEquals(activity.getString(R.string.download_complete, "data.csv"), notification());
    }

    @Test
    public void httpErrorsAndInvalidUrlsAreReported() throws Exception {
        download(base + "/missing/a.pdf", null, "application/pdf");
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.download_failed), notification());

        // A URL that cannot be parsed gets its own message, distinct from an HTTP failure.
        download("not a url", null, null);
        assertEquals(activity.getString(R.string.invalid_download_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyingTheActivityRemovesThePartialDownload() throws Exception {
        // The first insert in a fresh activity is expected at id 1, so that row is the one destroy
        // must delete.
        Uri partial = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1");
        resolver.registerOutputStream(partial, new ByteArrayOutputStream());
        ThreadPoolExecutor executor = (ThreadPoolExecutor) activity.taskRunner.executor;
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(base + "/slow/big.zip", "TestAgent", null, "application/zip", -1);
        // Once the row exists, the download is stalled in the middle of the body.
        await(() -> !resolver.getInsertStatements().isEmpty());
        // Destroying while stalled and then releasing the server lets the task end and delete its
        // row. awaitTermination returns true only if destroy shut the pool down.
        controller.pause().stop().destroy();
        release.countDown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(List.of(partial), resolver.getDeletedUris());
    }

    @Test
    public void blobsAreReadInThePageAndSavedThroughTheBridge() throws Exception {
        // The listener does not fetch a blob URL from Java. It injects a script that reads the
        // blob in the page and passes the result to the Android bridge.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("blob:https://a.b/1", "TestAgent", null, "text/plain", 5);
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("Android.downloadBase64(reader.result)"));
        // A DownloadRunnable given a blob hands it to the page too.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) activity.taskRunner.executor;
        activity.taskRunner.run(new DownloadRunnable(activity.downloadHelper, "blob:https://a.b/2", null, "text/plain", "TestAgent", null, null));
        // The wait expects the pool's first completed task to be this one: the listener path above
        // evaluated script without running a pool task.
        await(() -> executor.getCompletedTaskCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The script is expected to hold the URL with its slash escaped as \/.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("a.b\\/2"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bridge save is this activity's first insert, hence id 1.
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), out);
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        bridge.downloadBase64("data:text/plain;base64,aGVsbG8=");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", out.toString("UTF-8"));
        // A data URL carries no file name, so the saved file gets a generated name starting with
        // download_.
        assertTrue(savedName().startsWith("download_"));
        assertTrue(notification().startsWith(activity.getString(R.string.download_complete, "download_")));

        // An error: payload in place of a data URL ends in the failure toast.
        bridge.downloadBase64("error:Failed to fetch");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }
}
