/*
 * Seeds the server's plugin library database from a bundled asset when no copy exists yet under
 * the app data directory.
 */
package app.server.listener;

import android.content.Context;

import java.io.File;

import app.util.log.AppUtils;

public class DatabaseSetupStep extends ServerStartupStep {

  /**
   * The server's data folder under its support directory.
   */
  public static final String SERVER_DATA_DIR = "Plex Media Server";

  @Override public void prepare(Context context) {
    String dataDir = context.getApplicationInfo().dataDir;
    String databasePath = dataDir + "/" + SERVER_DATA_DIR + "/Plug-in Support/Databases/com.obvotia.plugins.library.db";
    // Only a missing file triggers the copy, so an existing database is never overwritten by the
    // asset.
    if (!new File(databasePath).exists())
        AppUtils.copyAsset(context, "Resources/com.obvotia.plugins.library.db", databasePath);
  }

}
