/*
 * Prepares the native server's process environment before launch. It removes a leftover temporary
 * folder and logs the storage locations. It then sets environment variables through the native
 * SetEnv bridge for library paths, codec helpers, device info, logging, cache, temp and support
 * directories. Every value comes from the app context, build constants or app settings, and
 * nothing is returned.
 */
package app.server.listener;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.obvotia.android.NativePlexMediaServer;

import app.localserver.AppSettings;
import app.util.log.FileUtils;
import app.util.log.ServerLog;

public class EnvironmentSetupStep extends ServerStartupStep {

  @Override
  public void prepare(Context context) {

    // The app's private data directory also serves as the server home and the codec directory set
    // below.
    String apkHome = context.getApplicationInfo().dataDir;

    String tempDir = context.getCacheDir().toString();

    String supportDir = AppSettings.getApplicationSupportDir();

    // Clean up the legacy temporary directory.
    if (FileUtils.deletePath(apkHome + "/tmp"))
      ServerLog.logInfo("[Storage] Legacy temporary directory at `%s/tmp` has been successfully deleted.", apkHome);

    ServerLog.logInfo("[Storage] Application support directory is `%s`.", supportDir);
    ServerLog.logInfo("[Storage] Temporary directory is `%s`.", tempDir);

    // The library search path and the binary path both point at the APK's extracted native library
    // folder, so the server finds its binaries there.
    String libraryDir = context.getApplicationInfo().nativeLibraryDir;

    ServerLog.logInfo("Setting LD_LIBRARY_PATH to: %s", libraryDir);
    NativePlexMediaServer.SetEnv("LD_LIBRARY_PATH", libraryDir);
    ServerLog.logInfo("Setting PLEX_MEDIA_SERVER_BIN_PATH to: %s", libraryDir);
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_BIN_PATH", libraryDir);

    // Changes the priority of the calling thread only, not of any other thread.
    android.os.Process.setThreadPriority(1);

    // Binder helper for the NDK media codec.
    NativePlexMediaServer.SetEnv("MEDIACODECNDK_BINDER_LIB", "libndkbinderutil.so");
    NativePlexMediaServer.SetEnv("MEDIACODECNDK_BINDER_FUNCTION", "libndkbinderutilThreadCreate");

    // Device info
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_INFO_VENDOR", Build.MANUFACTURER);
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_INFO_DEVICE", Build.MODEL);
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_INFO_MODEL", Build.DEVICE);
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_INFO_PLATFORM_VERSION", Build.VERSION.RELEASE);

    // Disable PMS' own auto-update functionality.
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_DISABLE_AUTOUPDATES", "1");

    // Write logs to external storage.
    String logDir = Environment.getExternalStorageDirectory() + "/Plex Media Server/Logs";
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_LOG_DIR", logDir);
    ServerLog.logInfo("Log directory: %s.", logDir);

    // Cache in the external cache directory, falling back to the internal one.
    String cacheDir = tempDir;
    // getExternalCacheDir returns null when shared storage is unavailable. In that case the
    // internal cache, which is also the temp directory, serves as the cache.
    if (context.getExternalCacheDir() != null)
      cacheDir = context.getExternalCacheDir().toString();
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_CACHE_DIR", cacheDir);
    ServerLog.logInfo("[Storage] Cache directory: %s.", cacheDir);

    // The temp directory always stays internal, even when the cache has moved to external storage.
    NativePlexMediaServer.SetEnv("TMPDIR", tempDir);
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_HOME", apkHome);
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_APPLICATION_SUPPORT_DIR", supportDir);

    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_CODEC_DIR", apkHome);
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_USE_NVIDIA_CODEC", "1");
    NativePlexMediaServer.SetEnv("PLEX_MEDIA_SERVER_DISABLE_ANDROID_LOG", "1"); //Disable native android logger
  }

}
