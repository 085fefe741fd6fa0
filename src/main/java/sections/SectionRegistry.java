package sections;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.context.BaseApplication;
import app.context.StringIds;
import app.notification.NotificationChannels;

/**
 * The notification sections of the app, one channel each.
 */
public class SectionRegistry {
    public enum Section {
        GENERAL("general");

        /**
         * The id of the section's notification channel.
         */
        public final String key;

        Section(String key) {
            this.key = key;
        }
    }

    /**
     * Needs API 26 and a created application, whose strings name the channels.
     */
    public List<NotificationChannel> getSections() {
        Context context = BaseApplication.getInstance();
        List<NotificationChannel> channels = new ArrayList<>();
        for (Section section : Section.values()) {
            NotificationChannel channel = NotificationChannels.createChannel(section.key,
                    context.getString(StringIds.notificationChannelServerName), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(StringIds.notificationChannelServerDescription));
            channels.add(channel);
        }
        return channels;
    }
}
