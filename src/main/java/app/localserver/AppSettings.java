/*
 * Keeps the app's settings in a private SharedPreferences store named "Preferences", behind static
 * getters and setters. init must run before any other method, because prefs stays null until then.
 * Each setter writes at once through commit.
 */
package app.localserver;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AppSettings {
    private static SharedPreferences prefs;
    private static String dataDir;

    public static String getApplicationSupportDir() {
        // When no directory has been stored, this falls back to the data directory that the latest
        // init call recorded.
        return prefs.getString("application.support.dir", dataDir);
    }

    public static String getResourcesServerVersion() {
        return prefs.getString("resources.server.version", "");
    }

    public static void init(Context context) {
        // The store is opened only on the first init, but dataDir is refreshed on every call.
        if (prefs == null) {
            prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        }
        dataDir = context.getApplicationInfo().dataDir;
    }

    public static boolean isEnabled() {
        // A fresh store counts as enabled, while initialised and shutdown start as false.
        return prefs.getBoolean("enabled", true);
    }

    public static boolean isInitialised() {
        return prefs.getBoolean("initialised", false);
    }

    public static boolean isShutdown() {
        return prefs.getBoolean("shutdown", false);
    }

    public static void setApplicationSupportDir(String dir) {
        prefs.edit().putString("application.support.dir", dir).commit();
    }

    public static void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).commit();
    }

    public static void markInitialised() {
        prefs.edit().putBoolean("initialised", true).commit();
    }

    public static void setResourcesServerVersion(String version) {
        prefs.edit().putString("resources.server.version", version).commit();
    }

    public static void setShutdown(boolean shutdown) {
        prefs.edit().putBoolean("shutdown", shutdown).commit();
    }
}
