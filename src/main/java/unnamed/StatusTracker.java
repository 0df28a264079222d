/*
 * Posts and updates one download notification on a low-importance channel. Every show call
 * rebuilds the notification under the same id, so each call replaces the one before, and release
 * removes it. The static show lets background download code reach the tracker through the helper's
 * context, and it does nothing once that field is null.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.briteno.xzapp.MainActivity;
import com.briteno.xzapp.R;

/** Shows the download's status in one notification. */
public final class StatusTracker {
    public static final String CHANNEL_ID = "downloads";
    public static final int NOTIFICATION_ID = 1;

    public final MainActivity activity;
    public final NotificationManager manager;

    public StatusTracker(MainActivity activity) {
        this.activity = activity;
        this.manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8, so the channel is created only there.
        // NotificationCompat ignores the channel id on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Shows text with a bar: progress 0 to 100, -1 for a running download of unknown size, -2 for none. */
    public final void show(int icon, String text, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(activity.getString(R.string.download_channel))
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(progress != -2);
        // -2 marks a final status: the notification can be dismissed and shows no bar.
        if (progress != -2) {
            // -1 becomes an indeterminate bar at 0. Progress 40 gives a fixed bar at 40 of 100.
            builder.setProgress(100, Math.max(progress, 0), progress == -1);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Shows it through the helper's activity, unless that has been destroyed. */
    public static void show(DownloadHelper helper, int icon, String text, int progress) {
        // statusTracker is null after the activity is destroyed. A download that ends later then
        // skips the notification.
        StatusTracker tracker = helper.context.statusTracker;
        if (tracker != null) {
            tracker.show(icon, text, progress);
        }
    }

    public final void release() {
        manager.cancel(NOTIFICATION_ID);
    }
}
