/*
 * Routes the results that MainActivity registers for back into MainActivity's pending fields. One
 * class serves every registration, and the kind given at construction picks the branch. Each
 * branch reads a callback or request that an earlier step parked on the activity, answers it, and
 * then clears it. That way a later result finds nothing left to answer twice. PromptHelper sets
 * those fields before it launches, so the order must be: park, launch, then come here.
 */
package unnamed;

import android.net.Uri;
import android.webkit.PermissionRequest;

import androidx.activity.result.ActivityResultCallback;

import com.briteno.xzapp.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MainActivity's callbacks, picked by kind: 0 the splash condition, 1 the file chooser's
 * permissions, 2 the permissions of a page's request or location prompt, 3 the picked files.
 */
public final class ActivityResultHandler implements ActivityResultCallback<Object> {
    public final MainActivity activity;
    public final int kind;

    public ActivityResultHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** Kind 0: the splash stays while no page has been shown. */
    public final boolean shouldKeepOnScreen() {
        // backgroundApplied is read on every call, so the splash leaves as soon as MainActivity
        // sets it. LoadTimeoutTask reads the same flag.
        return !activity.backgroundApplied;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 1:
                // The picker itself needs no permission, so it opens whatever was granted.
                activity.filePickerLauncher.launch(activity.fileChooserIntent);
                return;
            case 2:
                // The map is keyed by Android permission name, as PermissionContract returns it,
                // not by web resource name.
                Map<String, Boolean> granted = (Map<String, Boolean>) result;
                PermissionRequest request = activity.pendingPermissionRequest;
                if (request != null) {
                    List<String> resources = new ArrayList<>();
                    for (String resource : request.getResources()) {
                        // Each web resource is mapped back to its Android permission. A resource
                        // with no mapping looks up null, gets null back, and is never granted.
                        // Example: camera allowed and microphone refused grants only
                        // RESOURCE_VIDEO_CAPTURE.
                        if (Boolean.TRUE.equals(granted.get(PromptHelper.androidPermission(resource)))) {
                            resources.add(resource);
                        }
                    }
                    // An empty list means nothing was allowed, so the request is denied rather
                    // than granted with an empty array.
                    if (resources.isEmpty()) {
                        request.deny();
                    } else {
                        request.grant(resources.toArray(new String[0]));
                    }
                    activity.clearPendingPermission();
                } else if (activity.geolocationCallback != null) {
                    // Location counts as allowed if either fine or coarse was granted. The last
                    // argument, false, keeps the WebView from remembering the choice.
                    activity.geolocationCallback.invoke(activity.pendingUrl, granted.containsValue(true), false);
                    activity.geolocationCallback = null;
                    activity.pendingUrl = null;
                }
                return;
            case 3:
                if (activity.filePathCallback != null) {
                    // On cancel FilePickerContract gives null, and that null is passed on too. The
                    // callback is then dropped, so it is used only once.
                    activity.filePathCallback.onReceiveValue((Uri[]) result);
                    activity.filePathCallback = null;
                }
                return;
            default:
        }
    }
}
