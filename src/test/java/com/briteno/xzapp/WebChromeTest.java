/*
 * Exercises the WebChromeClient that MainActivity installs: JavaScript dialogs, the file chooser,
 * camera, microphone and location requests, and fullscreen video with back handling. Each test
 * calls the client directly with hand-made arguments, then plays Android's part. It idles the main
 * looper so dialogs appear, answers the last runtime permission request through
 * onRequestPermissionsResult, or feeds an activity result. JavaScript answers collect in answers,
 * one string per confirmed result.
 */
package com.briteno.xzapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebChromeTest {
    MainActivity activity;
    WebView webView;
    WebChromeClient chrome;
    final List<String> answers = new ArrayList<>();
    /**
     * A confirm records "true". A prompt also appends its text after a colon, e.g. "true:Li".
     */
    final JsResult.ResultReceiver receiver = result -> answers.add(result.getResult()
            + (result instanceof JsPromptResult ? ":" + ((JsPromptResult) result).getStringResult() : ""));

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        chrome = shadowOf(webView).getWebChromeClient();
    }

    AlertDialog shownDialog() {
        // Idles the looper first, so any dialog posted to the main thread has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Answers the last permission request as Android does. */
    void answerPermissions(boolean... grants) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Maps each flag to GRANTED or DENIED in request order. (true, false) for CAMERA and
        // RECORD_AUDIO grants only the camera.
        int[] results = new int[grants.length];
        for (int i = 0; i < grants.length; i++) {
            results[i] = grants[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void javaScriptDialogsAnswerThePage() {
        // The alert is confirmed at once, before its dialog shows, so the page is not left waiting
        // on it.
        assertTrue(chrome.onJsAlert(webView, "https://a.b", "hello", new JsResult(receiver)));
        assertEquals(List.of("true"), answers);
        AlertDialog alert = shownDialog();
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("hello", shadowOf(alert).getMessage());

        // Robolectric records a cancel instead of passing it to the receiver.
        JsResult confirmResult = new JsResult(receiver);
        chrome.onJsConfirm(webView, "https://a.b", "sure?", confirmResult);
        AlertDialog confirm = shownDialog();
        // Cancel dismisses the dialog and cancels the result, so answers keeps only the alert's
        // entry.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertTrue(shadowOf(confirmResult).wasCancelled());
        assertEquals(List.of("true"), answers);

        JsPromptResult promptResult = new JsPromptResult(receiver);
        chrome.onJsPrompt(webView, "https://a.b", "name?", "anon", promptResult);
        AlertDialog prompt = shownDialog();
        // The prompt's custom view is the EditText, prefilled with the page's default value.
        EditText input = (EditText) shadowOf(prompt).getView();
        assertEquals("anon", input.getText().toString());
        input.setText("Li");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button confirms with the typed text.
        assertEquals(List.of("true", "true:Li"), answers);
        assertFalse("dismissed after the answer", shadowOf(promptResult).wasCancelled());
    }

    static WebChromeClient.FileChooserParams chooser(Intent intent) {
        // Minimal chooser params: open mode for images, handing back the given intent so the test
        // can check it starts unchanged.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return intent; }
        };
    }

    @Test
    public void fileUploadHandsThePickedFilesToThePage() {
        List<Uri[]> received = new ArrayList<>();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Returning true tells WebView that the callback will be answered later.
        assertTrue(chrome.onShowFileChooser(webView, received::add, chooser(pick)));
        // Both media permissions are denied, yet the picker still starts, as the next lines check.
        answerPermissions(false, false);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertSame(pick, started);
        Uri photo = Uri.parse("content://media/external/images/7");
        // RESULT_OK with a data Uri reaches the page as a one-element array.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, received.get(0));

        // The permissions are granted beforehand, so the test answers no request, and idling the
        // looper lets the picker start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        chrome.onShowFileChooser(webView, received::add, chooser(pick));
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick reaches the page as null. WebView requires the callback to be answered
        // so that a later chooser can open.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    /**
     * Records what the client grants or denies. It asks for both camera and microphone.
     */
    static class Request extends PermissionRequest {
        String[] granted;
        boolean denied;

        @Override public Uri getOrigin() { return Uri.parse("https://a.b"); }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void cameraAndMicrophoneRequestsGetWhatAndroidGranted() {
        Request request = new Request();
        chrome.onPermissionRequest(request);
        // Web resources map to Android permissions in the same order: video capture to CAMERA,
        // audio capture to RECORD_AUDIO.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Camera granted and microphone refused: only the video resource is granted, and the
        // pending request is cleared.
        answerPermissions(true, false);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, request.granted);
        assertNull(activity.pendingPermissionRequest);

        Request refused = new Request();
        chrome.onPermissionRequest(refused);
        // With nothing granted, the request is denied outright rather than granted an empty list.
        answerPermissions(false, false);
        assertTrue(refused.denied);
        assertNull(refused.granted);
    }

    @Test
    public void locationPromptIsAnsweredWithTheResult() {
        List<String> answered = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://maps.a.b", (origin, allow, retain) -> answered.add(origin + " " + allow));
        // Only the second of the two requested permissions is granted, and that is enough to allow
        // the origin.
        answerPermissions(false, true);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.a.b", (origin, allow, retain) -> answered.add(origin + " " + allow));
        // Both refused: the origin is denied.
        answerPermissions(false, false);
        assertEquals(List.of("https://maps.a.b true", "https://maps.a.b false"), answered);
        // Answering clears the stored callback.
        assertNull(activity.geolocationCallback);
    }

    @Test
    public void fullscreenVideoAndBack() {
        View video = new View(activity);
        boolean[] hidden = {false};
        // The video view is added straight to the decor view, the WebView is hidden and the window
        // goes fullscreen.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Back first leaves fullscreen: the hide callback runs, the view is detached and the
        // WebView is shown again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(activity.fullScreen);

        // Outside fullscreen, back goes through the WebView's history while it can go back. It
        // finishes the activity only when it cannot.
        shadowOf(webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
