/*
 * Lists the storage locations the server can use and finds the one holding the application support
 * directory. The constructor fixes two built-in entries, the app data directory and the external
 * storage directory; getMountPoints lazily adds entries parsed from /proc/mounts. Each
 * non-emulated /storage line gets a description from the sm tool's get-desc-by-path or, failing
 * that on API 28 and later, from StorageManager volumes, and lines without one are dropped. The
 * first findCurrentMountPoint or isMounted call on an instance triggers the scan, and later calls
 * reuse its result.
 */
package app.server;

import app.context.BaseApplication;
import app.context.StringIds;
import app.localserver.AppSettings;
import app.storage.MountPoint;
import app.util.log.ServerLog;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class MountPointFinder {
    private final MountPoint[] mountPointArray;
    /**
     * Filled once by getMountPoints. The scan always includes the built-in entries, so the list is
     * never empty afterwards.
     */
    private final List<MountPoint> mountPoints = new ArrayList<>();
    private final String dataDir;

    public MountPointFinder() {
        final Context context = BaseApplication.getInstance();

        // Must be set before mountPointArray, whose first entry reads it through getDataDir.
        dataDir = context.getApplicationInfo().dataDir;

        mountPointArray = new MountPoint[] {
                new MountPoint(context.getString(StringIds.appStorageName), context.getString(StringIds.appStorageLabel), getDataDir()),
                new MountPoint(context.getString(StringIds.externalStorageName), context.getString(StringIds.externalStorageLabel), getExternalStorageDir())
        };

        ServerLog.logInfo("[Storage] Default mount points are:");
        for (MountPoint builtInMountPoint : mountPointArray) {
            ServerLog.logInfo("[Storage]     %s (%s)", builtInMountPoint.name, builtInMountPoint.path);
        }
    }

    /**
     * Returns the description only when the volume's UUID gives exactly this path, e.g. UUID
     * 1234-ABCD matches only /storage/1234-ABCD. Volumes with no UUID never match.
     */
    private static String volumeDescriptionForPath(final String path, StorageVolume volume, Context context) {
        final String description = volume.getDescription(context);
        final String uuid = volume.getUuid();

        if (uuid == null) {
            ServerLog.logInfo("[Storage] Ignoring volume %s because UUID is null.", description);
            return null;
        }

        final String expectedPath = String.format(Locale.US, "/storage/%s", uuid);
        ServerLog.logInfo("[Storage] Expected path for storage volume %s is: %s", uuid, expectedPath);

        if (!expectedPath.equals(path)) {
            return null;
        }

        return description;
    }

    /**
     * Returns the first line the sm tool prints, or null if it prints nothing. The process is
     * destroyed whether or not reading succeeds.
     */
    private static String getDescriptionByPath(final String path) throws IOException {
        final Process process = Runtime.getRuntime().exec(
                "/system/bin/sm get-desc-by-path " + path);

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            return reader.readLine();
        } finally {
            process.destroy();
        }
    }

    /**
     * Returns the description of the first matching volume. It returns null below API 28, when
     * there is no StorageManager, or when no volume matches.
     */
    private static String descriptionFromStorageManager(final String path, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ServerLog.logInfo("[Storage] Not using StorageManager because API level is less than 28.");
            return null;
        }

        StorageManager manager = context.getSystemService(StorageManager.class);
        if (manager == null) {
            ServerLog.logInfo("[Storage] Not using StorageManager because getSystemService returned null.");
            return null;
        }

        List<StorageVolume> volumes = manager.getStorageVolumes();
        for (StorageVolume volume : volumes) {
            final String description = volumeDescriptionForPath(path, volume, context);

            if (description != null) {
                ServerLog.logInfo("[Storage] Found description in storage volume %s (state: %s)", volume.getUuid(), volume.getState());
                return description;
            }
        }

        return null;
    }

    /**
     * Tries sm first and StorageManager only if sm gave null. Any exception is logged and becomes
     * null, which the line parsers treat as no mount point.
     */
    private static String descriptionForPath(final String path, Context context) {
        try {
            String description = getDescriptionByPath(path);

            if (description == null) {
                ServerLog.logInfo("[Storage] getDescByPath failed, let's try to get a description using StorageManager.");
                description = descriptionFromStorageManager(path, context);
            }

            ServerLog.logInfo("[Storage] Description for path %s is %s", path, description);

            return description;
        } catch (Exception e) {
            ServerLog.logError("[Storage] Failed to get storage description for path %s", path);
            ServerLog.logStackTrace(e);
        }

        return null;
    }

    /**
     * Accepts lines starting with the fuse device on /storage, e.g. "/dev/fuse /storage/1234-ABCD
     * fuse rw 0 0" gives path /storage/1234-ABCD. A line containing emulated anywhere is rejected,
     * and the entry's name and label both become the description.
     */
    private static MountPoint devFuseMountPoint(final String line, Context context) {
        if (!line.startsWith("/dev/fuse /storage") || line.contains("emulated")) {
            return null;
        }

        String path = line.split(" ")[1];
        String description = descriptionForPath(path, context);

        if (description != null) {
            return new MountPoint(description, description, path);
        }

        return null;
    }

    /**
     * Accepts a line whose type field (index 2) is exactly sdcardfs and whose mount field (index
     * 1) starts with /storage, unless the line mentions emulated.
     */
    private static MountPoint sdcardfsMountPoint(final String line, Context context) {
        String[] parts = line.split(" ");

        if (parts.length < 3) {
            return null;
        }

        if (!parts[2].equals("sdcardfs")) {
            return null;
        }

        if (!parts[1].startsWith("/storage") || line.contains("emulated")) {
            return null;
        }

        String path = parts[1];
        String description = descriptionForPath(path, context);

        if (description != null) {
            return new MountPoint(description, description, path);
        }

        return null;
    }

    /**
     * Matches by the type field fuse rather than by device, so fuse mounts whose device is not
     * /dev/fuse are accepted too.
     */
    private static MountPoint fuseMountPoint(final String line, Context context) {
        String[] parts = line.split(" ");

        if (parts.length < 3) {
            return null;
        }

        if (!parts[2].equals("fuse")) {
            return null;
        }

        if (!parts[1].startsWith("/storage") || line.contains("emulated")) {
            return null;
        }

        String path = parts[1];
        String description = descriptionForPath(path, context);

        if (description != null) {
            return new MountPoint(description, description, path);
        }

        return null;
    }

    private String getDataDir() {
        return dataDir;
    }

    private String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Returns the built-in entries followed by one entry per accepted /proc/mounts line, in file
     * order and without removing duplicates. If reading fails, the error is logged and the entries
     * collected so far are returned.
     */
    private List<MountPoint> scanAdditionalMountPoints() {
        final Context context = BaseApplication.getInstance();
        List<MountPoint> mountPoints = new ArrayList<>(Arrays.asList(mountPointArray));
        ServerLog.logInfo("[Storage] Looking for additional mount points (SDK=%s)", Build.VERSION.SDK_INT);

        try (Scanner scanner = new Scanner(new File("/proc/mounts"))) {
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                ServerLog.logInfo("[Storage]     Found additional mount point: %s", line);

                MountPoint mountPoint = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mountPoint = sdcardfsMountPoint(line, context);
                }

                // From Q on, fuse lines are matched by type when no sdcardfs mount point was
                // found. devFuseMountPoint is the fallback on every level.
                if (mountPoint == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mountPoint = fuseMountPoint(line, context);
                }

                if (mountPoint == null) {
                    mountPoint = devFuseMountPoint(line, context);
                }

                if (mountPoint != null) {
                    mountPoints.add(mountPoint);
                }

                if (mountPoint == null) {
                    ServerLog.logInfo("[Storage]     Mount point could not be built.");
                }
            }
        } catch (Exception e) {
            ServerLog.logError("[Storage] Mount points scanning failed: %s", e.getMessage());
        }

        ServerLog.logInfo("[Storage] There are %d mount points.", mountPoints.size());
        return mountPoints;
    }

    /**
     * Returns the first entry whose path occurs anywhere in the support directory, or null if the
     * directory is unset or nothing matches. Built-in entries are tested first: for
     * /storage/1234-ABCD/Library, if neither built-in path is contained, the scanned
     * /storage/1234-ABCD entry is returned.
     */
    public MountPoint findCurrentMountPoint() {
        String appSupportDir = AppSettings.getApplicationSupportDir();
        ServerLog.logInfo("[Storage] Application support dir is %s", appSupportDir);

        if (appSupportDir == null) {
            return null;
        }

        for (MountPoint mountPoint : getMountPoints()) {
            if (appSupportDir.contains(mountPoint.path)) {
                ServerLog.logInfo("[Storage] Found mount point %s", mountPoint.path);
                return mountPoint;
            } else {
                ServerLog.logInfo("[Storage] Ignoring mount point %s", mountPoint.path);
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself, so any change a caller makes is seen by later calls.
     */
    public List<MountPoint> getMountPoints() {
        if (mountPoints.isEmpty()) {
            mountPoints.addAll(scanAdditionalMountPoints());
        }

        return mountPoints;
    }

    /**
     * ServerController polls this on new instances, so each check rescans.
     */
    public boolean isMounted() {
        MountPoint mountPoint = findCurrentMountPoint();

        return mountPoint != null;
    }
}
