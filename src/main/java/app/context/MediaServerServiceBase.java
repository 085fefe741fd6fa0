/*
 * Base for a service that starts and stops the media server through the shared ServerController
 * and keeps AppSettings' enabled flag in step with it. Each start command promotes the service to
 * the foreground when the subclass supplies a notification, then passes the intent's action and
 * extras to handleAction. START_STICKY lets the system restart the service with a null intent, and
 * in that case no action is handled. Binding returns a Messenger backed by ServerMessageHandler,
 * created on the first bind and reused afterwards.
 */
package app.context;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;

import app.localserver.AppSettings;
import app.util.log.ServerLog;
import app.server.ServerController;
import app.server.ServerMessageHandler;

public abstract class MediaServerServiceBase extends Service {
    protected final ServerController serverController = ServerController.getInstance();
    private Messenger messenger;

    protected abstract Notification buildNotification();
    protected abstract void handleAction(String action, Bundle extras);

    public void setServerRunning(boolean running, Bundle extras) {
        if (running) {
            // Starting is skipped only when settings are not initialised and no extras were given.
            if (!AppSettings.isInitialised() && extras == null) return;

            AppSettings.setEnabled(true);
            serverController.start(this, extras);
        } else {
            // A stop request while already disabled does nothing, so repeated stops never call
            // stop twice.
            if (!AppSettings.isEnabled()) return;

            AppSettings.setEnabled(false);
            serverController.stop();
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (messenger == null) {
            messenger = new Messenger(new ServerMessageHandler(this));
        }
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServerLog.logInfo("[MediaServerServiceBase] Service being destroyed");

        // The server is stopped only if still enabled, and the enabled flag is left unchanged
        // here.
        if (AppSettings.isEnabled()) {
            ServerLog.logInfo("[MediaServerServiceBase] Service is being destroyed, stopping server...");
            serverController.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification();
        if (notification != null) {
            // The notification id is fixed at 1, so every start command replaces the same
            // foreground notification.
            startForeground(1, notification);
        }

        if (intent != null) {
            String action = intent.getAction();
            ServerLog.logInfo("[MediaServerServiceBase] onStartCommand, action: %s", action);
            handleAction(action, intent.getExtras());
        }

        return START_STICKY;
    }
}
