/*
 * Starts ShieldSMBService once the device finishes booting, but only if three permissions are
 * already granted. onReceive stores the context in a static field first, because
 * hasStoragePermissions reads that field instead of taking a parameter. It then builds an intent
 * with the action "nv_boot_smb_server" and starts it with startForegroundService or startService,
 * depending on the platform version. Any other broadcast action is ignored.
 */
package com.jalnozo.shieldsmb;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class ShieldSMBBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shared by every instance and overwritten by each received broadcast that has an action.
     */
    private static Context appContext;
    private static void logDebug(String logString) {
        if (Log.isLoggable("ShieldSMBReceiver", Log.DEBUG)) {
            Log.d("ShieldSMBReceiver", logString);
        }
    }

    /**
     * True only when all three checks pass; && stops at the first permission that is not granted.
     */
    private static boolean hasStoragePermissions() {
        return ((ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(appContext, "nvidia.permission.NET_BIND_SERVICE")
                    == PackageManager.PERMISSION_GRANTED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action returns before appContext is assigned, so the field keeps whatever context
        // an earlier broadcast stored.
        if (intent.getAction() == null)
            return;
        appContext = context;
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            logDebug("Boot received");
            if (!hasStoragePermissions())
                return;
            logDebug("Perm granted");
            Intent serviceIntent = new Intent(appContext, ShieldSMBService.class);
            serviceIntent.setAction("nv_boot_smb_server");
            // startForegroundService exists from Android O on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The platform expects a service started this way to call startForeground shortly
                // afterwards.
                appContext.startForegroundService(serviceIntent);
                logDebug("Starting foreground service on boot");
            } else {
                appContext.startService(serviceIntent);
                logDebug("Starting service on boot");
            }
        }
    }
}
