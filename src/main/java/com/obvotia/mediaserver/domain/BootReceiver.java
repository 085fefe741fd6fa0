/*
 * After boot, clears a recorded shutdown flag and registers the application's shutdown receiver
 * again. If no shutdown was recorded, the receiver only logs.
 */
package com.obvotia.mediaserver.domain;

import app.context.BaseApplication;
import app.localserver.AppSettings;
import app.util.log.ServerLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServerLog.logInfo("Boot notification received");

        // If a shutdown was recorded, clear the flag
        if (AppSettings.isShutdown()) {
            AppSettings.setShutdown(false);
            BaseApplication.getInstance().registerShutdownReceiver();
        }
    }
}
