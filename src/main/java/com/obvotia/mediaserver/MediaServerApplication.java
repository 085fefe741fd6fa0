package com.obvotia.mediaserver;

import android.content.Intent;
import android.os.Build;

import app.context.BaseApplication;
import app.localserver.AppSettings;

public class MediaServerApplication extends BaseApplication {
    /**
     * Asks the service to run the server while it is enabled. From API 26 (O), a service started
     * while the app is in the background must go through startForegroundService.
     */
    @Override
    protected void onInitialize() {
        if (!AppSettings.isEnabled()) return;

        Intent serviceIntent = new Intent(this, MediaServerService.class);
        serviceIntent.setAction("enable");
        serviceIntent.putExtra("enabled", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }
}
