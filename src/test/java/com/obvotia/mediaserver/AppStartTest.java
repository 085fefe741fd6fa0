/*
 * Robolectric tests of the application's start and its system broadcasts. Each test boots a device
 * through TestClient with or without storage access. It then checks the notification channel, the
 * storage reminder and the service intents the app sends. Started services are read from the
 * shadow application's queue in order, so each read consumes one start. Settings are cleared after
 * every test.
 */
package com.obvotia.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.obvotia.mediaserver.ui.permissions.SetupPermissionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import app.localserver.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private MediaServerApplication app;
    private ShadowApplication shadowApp;
    private NotificationManager notifications;

    private void boot(boolean storageAccess) {
        // The flag decides whether the booted device already has storage access, which controls
        // the reminder notification.
        app = TestClient.bootDevice(storageAccess);
        shadowApp = shadowOf(app);
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() throws Exception {
        TestClient.clearSettings();
    }

    /**
     * Takes the next queued service start, so the calls must follow the order in which the starts
     * were sent.
     */
    private void assertServerAskedTo(String action) {
        Intent started = shadowApp.getNextStartedService();
        assertEquals(MediaServerService.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to its receivers before the assertions
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startMakesChannelAsksForStorageAndRunsServer() {
        boot(false);
        // The channel id general is the key of SectionRegistry's single section.
        NotificationChannel channel = notifications.getNotificationChannel("general");
        assertEquals("Media server", channel.getName().toString());
        assertEquals("Shown while the media server runs", channel.getDescription());

        // Without storage access, boot posts the reminder, which opens the permission setup with
        // reboot on and client informing off.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("general", notification.getChannelId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SetupPermissionsActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("reboot", false));
        assertFalse(opens.getBooleanExtra("inform_client", true));

        // The service start comes from onInitialize, because the server is enabled by default
        // here.
        Intent started = shadowApp.getNextStartedService();
        assertEquals("enable", started.getAction());
        assertTrue(started.getBooleanExtra("enabled", false));
        assertEquals(MediaServerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void startWithStorageAccessShowsNoNotification() {
        boot(true);
        // With access, no reminder is posted, but the server is still asked to enable.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("enable", shadowApp.getNextStartedService().getAction());
    }

    @Test
    public void disabledServerIsNotStarted() {
        boot(false);
        // Clearing the boot's start ensures that only starts caused by this test's calls are seen.
        shadowApp.clearStartedServices();
        AppSettings.setEnabled(false);
        app.registerShutdownReceiver();
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void shutdownStopsServerAndNextBootStartsItAgain() {
        boot(false);
        shadowApp.clearStartedServices();
        broadcast(Intent.ACTION_SHUTDOWN);
        // The shutdown both records the state and asks the running server to stop.
        assertTrue(AppSettings.isShutdown());
        assertServerAskedTo("stop");

        // While shut down, nothing registers or starts again.
        app.registerShutdownReceiver();
        assertNull(shadowApp.getNextStartedService());

        // Boot clears the shutdown state and asks the server to enable again.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertFalse(AppSettings.isShutdown());
        assertServerAskedTo("enable");
        assertEquals(2, shadowApp.getReceiversForIntent(new Intent(Intent.ACTION_SHUTDOWN)).size());
    }

    @Test
    public void shutdownOfDisabledServerSendsNoStop() {
        boot(false);
        shadowApp.clearStartedServices();
        AppSettings.setEnabled(false);
        // A disabled server is still marked as shut down, but no stop intent is sent.
        broadcast(Intent.ACTION_SHUTDOWN);
        assertTrue(AppSettings.isShutdown());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void upgradeShowsPermissionNotificationOnlyWhileAccessIsMissing() {
        boot(false);
        // Clears the boot's reminder, so the count covers only the upgrade broadcast.
        notifications.cancelAll();
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(1, shadowOf(notifications).size());

        notifications.cancelAll();
        // This grant alone is enough here to count as storage access, so the upgrade posts no
        // reminder.
        shadowApp.grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(0, shadowOf(notifications).size());
    }
}
