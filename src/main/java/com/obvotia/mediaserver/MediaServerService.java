/*
 * Supplies the ongoing status notification for the base service and maps incoming action strings
 * to starting or stopping the server through members inherited from MediaServerServiceBase.
 * Unknown actions are ignored.
 */
package com.obvotia.mediaserver;

import sections.SectionRegistry;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import app.context.DrawableIds;
import app.context.MediaServerServiceBase;

import com.obvotia.mediaserver.ui.main.MainActivity;

public class MediaServerService extends MediaServerServiceBase {

    @Override
    protected Notification buildNotification() {
        // The PendingIntent to launch our activity if the user selects
        // this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id is the GENERAL section key. setOngoing keeps the user from swiping the
        // notification away, and tapping it opens MainActivity through the PendingIntent above.
        return new NotificationCompat.Builder(this, SectionRegistry.Section.GENERAL.key)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle("Plex Media Server running")
                .setContentText("Plex Media Server running")
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    protected void handleAction(String action, Bundle data) {
        // init always asks for a running server and passes the caller's extras on unchanged.
        if ("init".equals(action)) {
            setServerRunning(true, data);
        }
        else if ("enable".equals(action)) {
            // A null bundle or an absent flag yields false, so an enable action without extras
            // asks for the server to stop rather than start.
            boolean startServer = data != null && data.getBoolean("enabled", false);
            setServerRunning(startServer, null);
        }
        else if ("stop".equals(action)) {
            // stop bypasses setServerRunning and calls the controller directly.
            serverController.stop();
        }
    }
}
