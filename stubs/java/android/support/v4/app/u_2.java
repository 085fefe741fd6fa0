// Stand-in for the support library's notification builder, under the name the app calls.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class u_2 {
    private final Notification.Builder builder;

    public u_2(Context context, String channelId) {
        builder = F_2.a(context, channelId);
    }

    /** Small icon. */
    public u_2 i(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Title. */
    public u_2 e(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public u_2 j(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Content intent. */
    public u_2 c(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Ongoing. */
    public u_2 g(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.build();
    }
}
