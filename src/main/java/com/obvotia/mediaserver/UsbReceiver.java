/*
 * On a USB-attached broadcast, this checks on a background thread whether the server is enabled,
 * not running, and has a drive mounted. Only when all three hold does it start MediaServerService
 * with an enable action carrying enabled=true.
 */
package com.obvotia.mediaserver;

import app.server.MountPointFinder;
import app.server.ServerController;

import app.util.log.ProcessUtils;
import app.util.log.ServerLog;

import app.localserver.AppSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Build;

public class UsbReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServerLog.logDebug("[UsbReceiver] onReceived called");
        final String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // onReceive runs on the main thread, so the setting, server and mount checks are moved
            // off it.
            ProcessUtils.runInBackground(() -> handleUsbAttached(context));
        }
    }

    private void handleUsbAttached(Context context) {
        startServerIfNeeded(context);
    }

    private void startServerIfNeeded(Context context) {
        // A disabled or already running server takes the else branch and is logged there. An
        // enabled, stopped server with nothing mounted does nothing and logs nothing.
        if (AppSettings.isEnabled() && !ServerController.getInstance().isServerRunning()) {

            // Only start the server if a drive is mounted.
            MountPointFinder mountPointFinder = new MountPointFinder();
            if (mountPointFinder.isMounted()) {
                ServerLog.logDebug("[UsbReceiver] A new USB device was connected. Let's start the server.");
                Intent enableIntent = new Intent(context, MediaServerService.class);
                enableIntent.setAction("enable");
                // MediaServerService reads this flag, and without it the enable action would
                // resolve to stopping.
                enableIntent.putExtra("enabled", true);
                // From Android O, a service started from the background must go through
                // startForegroundService, which obliges the service to call startForeground soon
                // after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(enableIntent);
                } else {
                    context.startService(enableIntent);
                }
            }
        } else {
            ServerLog.logDebug("[UsbReceiver] A new USB device was connected, but server doesn't need to start.");
        }
    }
}
