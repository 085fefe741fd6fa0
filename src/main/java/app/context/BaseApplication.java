/*
 * Sets up the application on creation and stops the media server when the device shuts down.
 * onCreate stores this object as the shared instance and creates notification channels from the
 * section registry. It then initialises AppSettings, shows the permission notification, and
 * registers the shutdown receiver, which also runs the subclass's onInitialize hook. On the
 * shutdown broadcast, the receiver records the shutdown in AppSettings and, if the server is
 * enabled, sends a "stop" intent to MediaServerService. getInstance returns null until onCreate
 * has run.
 */
package app.context;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obvotia.mediaserver.MediaServerService;

import app.localserver.AppSettings;
import app.util.log.PermissionNotifier;
import app.util.log.ServerLog;
import sections.SectionRegistry;

public abstract class BaseApplication extends Application {
    /**
     * Set in onCreate and null before it.
     */
    private static BaseApplication instance;

    // Stops the server when the device shuts down
    private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShutdown();
        }
    };

    private final SectionRegistry channels;

    public static BaseApplication getInstance() { 
        return instance; 
    }

    public BaseApplication() {
        channels = new SectionRegistry();
    }

    private void createNotificationChannels() {
        // NotificationChannel exists only from API 26, so older devices skip channel creation
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager manager = 
            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        manager.createNotificationChannels(channels.getSections());
    }

    private void onShutdown() {
        ServerLog.logInfo("Shutdown detected");
        // The flag is recorded before stopping, so any later registerShutdownReceiver call returns
        // early.
        AppSettings.setShutdown(true);

        if (AppSettings.isEnabled()) {
            Intent stopIntent = new Intent(this, MediaServerService.class);
            stopIntent.setAction("stop");
            startService(stopIntent);
        }
    }

    public void registerShutdownReceiver() {
        // Once shutdown is recorded, neither the receiver registration nor onInitialize runs
        // again.
        if (AppSettings.isShutdown()) {
            ServerLog.logInfo("Ignoring as we're shut down");
            return;
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, filter);

        onInitialize();

        AppSettings.isInitialised();
    }

    protected abstract void onInitialize();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ServerLog.logInfo("Starting application...");

        createNotificationChannels();
        // AppSettings is initialised before registerShutdownReceiver, which reads its shutdown
        // flag.
        AppSettings.init(this);
        PermissionNotifier.showPermissionNotification(this);

        registerShutdownReceiver();
    }
}
