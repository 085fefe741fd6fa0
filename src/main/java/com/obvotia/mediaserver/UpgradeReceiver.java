/*
 * Responds to its broadcast by showing the permission notification; the contents of the intent are
 * not read.
 */
package com.obvotia.mediaserver;

import app.util.log.PermissionNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PermissionNotifier.showPermissionNotification(context);
    }
}
