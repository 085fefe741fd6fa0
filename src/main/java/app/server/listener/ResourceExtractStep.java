/*
 * Extracts bundled resource files from the APK into the app data directory, once per resource
 * version. prepare compares a hard-coded version with the one saved in app settings and wipes a
 * stale copy. If the folder is then missing, it copies every matching archive entry and saves the
 * new version.
 */
package app.server.listener;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

import app.localserver.AppSettings;
import app.util.log.AppUtils;
import app.util.log.ServerLog;

public class ResourceExtractStep extends ServerStartupStep {

  /**
   * Changing this value makes the next prepare delete the resources and extract them again.
   */
  private static String resourceServerVersion = "1.41.3.9292-bc7397402";

  private static void copyAssets(Context context, String target) {
    String apkPath = context.getApplicationInfo().sourceDir;
    String prefix = "assets/Resources";
    try (ZipFile archive = new ZipFile(apkPath)) {
      Enumeration<? extends ZipEntry> e = archive.entries();
      while (e.hasMoreElements()) {
        ZipEntry entry = e.nextElement();
        String name = entry.getName();
        if (name.startsWith(prefix)) {
          // Example: entry assets/Resources/a/b.txt gives partial /a/b.txt, which is written to
          // target/a/b.txt from asset Resources/a/b.txt.
          String partial = name.substring(prefix.length());
          String output = target + partial;
          File file = new File(output).getAbsoluteFile();
          file.getParentFile().mkdirs();

          ServerLog.logInfo("Copying: %s.", output);

          AppUtils.copyAsset(context, "Resources" + partial, output);
        }
      }
    } catch (IOException e) {
      // An I/O error ends the scan, so files already copied remain and later entries are skipped.
      Log.e("[PlexMediaServer]", "Error occurred while copying assets", e);
    }
  }

  @Override
  public void prepare(Context context) {
    String target = context.getApplicationInfo().dataDir + "/Resources";
    String extractedVersion = AppSettings.getResourcesServerVersion();

    File targetPath = new File(target);

    if (targetPath.exists()) {
      try {
        if (!resourceServerVersion.equalsIgnoreCase(extractedVersion)) {
          ServerLog.logInfo("Old resources in place from %s, deleting.", extractedVersion);
          FileUtils.deleteDirectory(targetPath);
        } else {
          ServerLog.logInfo("Resources already in place for %s.", resourceServerVersion);
        }
      } catch (IOException e) {
        ServerLog.logInfo("Error while attempting to delete old resources for %s.");
      }
    }

    // Rechecked after the deletion; if deleting failed, the old folder remains and nothing is
    // copied.
    if (!targetPath.exists()) {
      ServerLog.logInfo("Copying resources for %s.", resourceServerVersion);
      copyAssets(context, target);
      ServerLog.logInfo("Finished copying resources.");
      AppSettings.setResourcesServerVersion(resourceServerVersion);
    } else {
      ServerLog.logInfo("Resources up to date at %s.", extractedVersion);
    }
  }

}
