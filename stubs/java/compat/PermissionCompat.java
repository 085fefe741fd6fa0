// Stand-in for the support library's permission check, handing on to the platform.
package compat;

import android.content.Context;
import android.os.Process;

public abstract class PermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
