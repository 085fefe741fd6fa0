/*
 * Asks the user for two storage permissions and a third permission, then reports the outcome to
 * ShieldSMBService. onCreate requests them under code 3238 when any is missing; the system then
 * calls onRequestPermissionsResult, which records granted or denied in ShieldSMBService, wakes a
 * thread waiting on its permissionLock and closes the activity.
 */
package com.jalnozo.shieldsmb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class ShieldSMBPermissionActivity extends Activity {
    private Context appContext;
    private static void logDebug(String logString) {
        if (Log.isLoggable("ShieldSMBPermission", Log.DEBUG))
            Log.d("ShieldSMBPermission", logString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        logDebug("Attempting to check for permissions");
        // If all three are already granted, nothing is requested, so the result callback, its
        // notify and finish are not reached from this launch.
        if (!((ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(appContext, "nvidia.permission.NET_BIND_SERVICE")
                    == PackageManager.PERMISSION_GRANTED))) {
           logDebug("Permissions not granted, requesting for permissions");
           // 3238 must match the check in onRequestPermissionsResult, which drops results for any
           // other code.
           requestPermissions(new String[] {
                                   Manifest.permission.READ_EXTERNAL_STORAGE,
                                   Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                   "nvidia.permission.NET_BIND_SERVICE"
                              },
                              3238);
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] results) {
        // results[i] pairs with the i-th permission in the array passed from onCreate; perms is
        // not consulted.
        if (reqCode != 3238)
            return;
        // an interrupted request delivers empty results
        if (results.length >= 3
            && (results[0] == PackageManager.PERMISSION_GRANTED)
            && (results[1] == PackageManager.PERMISSION_GRANTED)
            && (results[2] == PackageManager.PERMISSION_GRANTED)) {
             logDebug("Permissions granted!");
             // notify() must run while holding permissionLock, and setting the flag inside the
             // same block lets the woken thread see the new value; if no thread is waiting, the
             // notify is lost but the flag stays set.
             synchronized (ShieldSMBService.permissionLock) {
                ShieldSMBService.setPermissionsGranted(true);
                ShieldSMBService.permissionLock.notify();
            }
        } else {
             logDebug("Permissions denied!");
             synchronized (ShieldSMBService.permissionLock) {
                ShieldSMBService.setPermissionsGranted(false);
                ShieldSMBService.permissionLock.notify();
            }
        }
        finish();
    }
}
