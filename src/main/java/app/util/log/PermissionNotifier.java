/*
 * Posts a reminder notification while the app lacks broad storage access, and answers whether that
 * access is there. hasStorageAccess picks the check by Android version, and
 * showPermissionNotification calls it first, so nothing is posted once access exists.
 */
package app.util.log;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.obvotia.mediaserver.ui.permissions.SetupPermissionsActivity;

import app.context.DrawableIds;
import app.context.R;
import sections.SectionRegistry;

public abstract class PermissionNotifier {
    /**
     * Every post uses this id, so a later post replaces the earlier notification instead of adding
     * a second one.
     */
    private static final int NOTIFICATION_ID = 2;

    /**
     * From Android R, broad storage access is the all-files grant rather than
     * WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasStorageAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * While storage access is missing, posts a notification that opens the permission setup as the
     * main screen does.
     */
    public static void showPermissionNotification(Context context) {
        if (hasStorageAccess(context)) return;

        // The extras tell the setup activity not to inform a client and to reboot after the setup.
        Intent intent = new Intent(context, SetupPermissionsActivity.class);
        intent.putExtra("inform_client", false);
        intent.putExtra("reboot", true);
        // Needed because the activity may be started from a context outside any task, as a
        // notification tap is.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0 by these.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id comes from the GENERAL section, so on API 26 and later the channel must
        // already exist for the notification to show.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, SectionRegistry.Section.GENERAL.key)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.storage_warning))
                .setContentIntent(contentIntent)
                .build());
    }
}
