package app.util.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.regex.Pattern;

public abstract class AppUtils {
    /**
     * Also serves the SMB service. It lives here so that the server thread copying assets does not
     * initialise that service's class, whose timer needs a looper thread.
     */
    public static boolean copyAsset(Context context, String assetName, String assetPath) {
        try {
            org.apache.commons.io.FileUtils.copyToFile(context.getAssets().open(assetName), new File(assetPath));
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, Pattern pattern) {
        return findInstalledPackage(context, pattern) != null;
    }

    /**
     * The first installed package whose name the pattern finds from its start, or null.
     */
    public static String findInstalledPackage(Context context, Pattern pattern) {
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (pattern.matcher(info.packageName).lookingAt()) {
                return info.packageName;
            }
        }
        return null;
    }

    /**
     * Starts the package's launch intent; a package without one is not started.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
