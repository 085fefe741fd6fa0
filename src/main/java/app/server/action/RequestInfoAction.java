/*
 * Answers a storage info request by finding the mount point that holds the application support
 * directory. It replies success with that mount point's name under keyStorageLocation, or failure
 * with no data.
 */
package app.server.action;

import app.server.MountPointFinder;
import app.storage.MountPoint;
import app.util.log.ServerLog;

import android.os.Bundle;
import android.os.Message;

class RequestInfoAction extends MessageAction {
    RequestInfoAction(final Message message) {
        super(message);
    }

    @Override
    public void execute() {
        ServerLog.logInfo("[RequestInfoAction] Processing request...");

        // A new finder rescans /proc/mounts for each request.
        MountPointFinder finder = new MountPointFinder();
        MountPoint mountPoint = finder.findCurrentMountPoint();

        ServerLog.logInfo("[RequestInfoAction] Current mount point is %s",
                mountPoint == null ? "null" : String.format("%s (%s)", mountPoint.name, mountPoint.path));

        boolean result = mountPoint != null;
        Bundle data = null;
        if (mountPoint != null) {
            data = new Bundle();
            data.putString("keyStorageLocation", mountPoint.name);
        }

        sendReply(result, data);
    }
}
