// Stand-in for the support library's notification compat helper, under the name the app calls.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public abstract class F_2 {
    /**
     * A platform notification builder on the given channel; channels exist from API 26 only.
     */
    public static Notification.Builder a(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channelId);
        }
        return new Notification.Builder(context);
    }
}
