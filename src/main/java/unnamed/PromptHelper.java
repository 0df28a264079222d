/*
 * Connects the WebView's chrome callbacks to MainActivity. JavaScript dialogs are posted to the
 * main handler as DownloadRunnable tasks built with this helper. File chooser, permission and
 * location requests first park their callbacks in MainActivity fields and only then launch a
 * permission request, because ActivityResultHandler reads those fields when the result arrives.
 * Fullscreen video swaps a custom view into the decor. The answered set is shared by the button
 * and dismiss listeners, so each JsResult is confirmed or cancelled at most once.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briteno.xzapp.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The WebView's chrome client: JavaScript dialogs, file upload, camera, microphone and location
 * requests, and fullscreen video.
 */
public final class PromptHelper extends WebChromeClient {
    public final MainActivity activity;
    public final Context context;
    /** The dialog results already answered, so that none is answered twice. */
    public final Set<JsResult> answered = Collections.newSetFromMap(new WeakHashMap<JsResult, Boolean>());

    public PromptHelper(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /** Returns true the first time it is called for a result. */
    public final boolean answer(JsResult result) {
        // Set.add returns false for a result already present, and that false makes the second
        // caller back off.
        return answered.add(result);
    }

    /** The Android permission a web resource needs, or null for one that has none. */
    public static String androidPermission(String resource) {
        // Only camera and microphone are mapped. Other resources, such as protected media or MIDI,
        // give null and are never granted.
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
            return Manifest.permission.CAMERA;
        }
        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
            return Manifest.permission.RECORD_AUDIO;
        }
        return null;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // An alert waits for nothing, so it is answered at once and shows only a confirm button.
        result.confirm();
        // The result is passed on as null because it was confirmed just above.
        activity.mainHandler.post(new DownloadRunnable(this, activity, null, null, null, message, null));
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The page's script waits until a listener confirms or cancels this JsResult. Returning
        // true tells the WebView this client will show the dialog.
        activity.mainHandler.post(new DownloadRunnable(this, activity, null, null, null, message, result));
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A prompt shows its input field in place of the message, so the message is the title.
        activity.mainHandler.post(new DownloadRunnable(this, activity, message, new PromptSettings(), defaultValue, null, result));
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Both fields are saved before the launch. The permission result (kind 1) then opens
        // fileChooserIntent, and the picked files (kind 3) go to filePathCallback.
        activity.filePathCallback = filePathCallback;
        activity.fileChooserIntent = fileChooserParams.createIntent();
        // Android 13 split storage reading into image and video permissions, hence the version
        // check.
        activity.fileChooserLauncher.launch(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        // True tells the WebView the callback will be answered later.
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        List<String> permissions = new ArrayList<>();
        for (String resource : request.getResources()) {
            String permission = androidPermission(resource);
            if (permission != null) {
                permissions.add(permission);
            }
        }
        // Set before the launch, because the result handler checks this request before the
        // geolocation callback. Example: a request only for protected media gives an empty array;
        // the contract then answers at once with an empty map, and the request is denied.
        activity.pendingPermissionRequest = request;
        activity.pendingPermissions = permissions.toArray(new String[0]);
        activity.permissionLauncher.launch(activity.pendingPermissions);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The result handler reaches this callback only while pendingPermissionRequest is null.
        activity.geolocationCallback = callback;
        activity.pendingUrl = origin;
        // Fine and coarse location are asked for together; either one granted allows the origin.
        activity.permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Kept on the activity for exitFullScreen.
        activity.customView = view;
        activity.customViewCallback = callback;
        // The decor view is cast to FrameLayout so the custom view can be laid over everything at
        // full size.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The WebView is hidden while the custom view shows. fullScreen is set last, and it makes
        // back leave fullscreen before anything else.
        activity.webView.setVisibility(View.GONE);
        activity.fullScreen = true;
    }

    @Override
    public final void onHideCustomView() {
        // The same exitFullScreen that BackPressedHandler calls.
        activity.exitFullScreen();
    }
}
