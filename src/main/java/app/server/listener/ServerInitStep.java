/*
 * Performs one-time server setup from a bundle of options. It claims the server with a token,
 * waits for it to come up, then sets its name, library update schedule and backup folder, and
 * optionally creates default media libraries. Each step talks to the local server over HTTP
 * through ServerClient or PreferenceWriter. Full success is marked in app settings so that later
 * calls skip the work, and DisableServerAction receives the outcome whenever setup actually runs.
 */
package app.server.listener;

import app.context.AuthPrefs;
import app.context.R;
import app.localserver.AppSettings;
import app.localserver.PreferenceWriter;
import app.localserver.ServerClient;
import app.server.action.DisableServerAction;
import app.util.log.ServerLog;

import okhttp3.Response;
import util.QueryBuilder;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class ServerInitStep extends ServerStartupStep {
  /**
   * Logs the outcome and passes it through, so callers can wrap any boolean result with it.
   */
  private static boolean reportResult(boolean success) {
    ServerLog.logInfo("[Init] " + (success ? "Success" : "Failed"));
    return success;
  }

  private boolean claimServer(String claimToken) {
    boolean success = false;
    ServerLog.logInfo("[Init] Claiming server");
    // A null token or an already claimed server counts as success without sending any request.
    if (claimToken == null || isServerClaimed()) {
      ServerLog.logInfo("[Init] Skipped");
      return true;
    } else {
      QueryBuilder params = new QueryBuilder();
      params.add("token", claimToken);
      Response result = ServerClient.tryExecute("/myplex/claim" + params.toString(), "POST");
      if (result != null) {
        // A 401 reply is treated as already claimed; a null response from tryExecute leaves
        // success false.
        if (result.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
          ServerLog.logInfo("[Init] Server was already claimed. Treating as success.");
          success = true;
        } else {
          success = result.isSuccessful();
        }
      }
    }
    return reportResult(success);
  }

  private boolean createDefaultLibraries(Context context, String requestToken) {
    ServerLog.logInfo("[Init] Creating default libraries");

    waitForAgents();
    try {
      // Holds the external storage root path; each library folder sits directly under it, e.g.
      // root/Movies.
      String dcim = Environment.getExternalStorageDirectory().getPath();
      boolean success = true;
      // The non-short-circuit &= sends every section request even after an earlier one failed. Any
      // exception returns false for the whole batch.
      success &= createLibrarySection(context, requestToken, "/library/sections?type=movie&agent=tv.plex.agents.movie&scanner=Plex%20Movie&language=en-US&importFromiTunes=", R.string.library_movies, dcim + "/Movies", "Movies");
      success &= createLibrarySection(context, requestToken, "/library/sections?type=show&agent=tv.plex.agents.series&scanner=Plex%20TV%20Series&language=en-US&importFromiTunes=", R.string.library_tv_shows, dcim + "/TV Shows", "TV Shows");
      success &= createLibrarySection(context, requestToken, "/library/sections?type=photo&agent=tv.plex.agents.none&scanner=Plex%20Photo%20Scanner&language=en-US&importFromiTunes=", R.string.library_photos, dcim + "/Pictures", "Photos");
      success &= createLibrarySection(context, requestToken, "/library/sections?type=movie&agent=tv.plex.agents.none&scanner=Plex%20Video%20Files&language=en-US&importFromiTunes=", R.string.library_other_videos, dcim + "/Other Videos", "Other Videos");
      success &= createLibrarySection(context, requestToken, "/library/sections?type=artist&agent=tv.plex.agents.music&scanner=Plex%20Music&language=en-US&importFromiTunes=", R.string.library_music, dcim + "/Music", "Music");
      return success;
    } catch (Exception e) {
      return false;
    }
  }

  private boolean createLibrarySection(Context context, String requestToken, String section, int title, String targetDir, String name) {
    ServerLog.logInfo("[Init] Creating library section: " + name);
    // Builds the POST path by appending the localised title and the location, both URI-encoded,
    // plus the token as a query parameter when one is given.
    StringBuilder stringBuilder = new StringBuilder(section);
    stringBuilder.append("&name=");
    stringBuilder.append(Uri.encode(context.getString(title)));
    stringBuilder.append("&location=");
    stringBuilder.append(Uri.encode(targetDir));
    if (requestToken != null) {
      stringBuilder.append("&");
      stringBuilder.append(AuthPrefs.TOKEN_HEADER);
      stringBuilder.append("=");
      stringBuilder.append(requestToken);
    }
    File targetPath = new File(targetDir);
    boolean dirExists = true;
    if (!targetPath.exists())
      dirExists = targetPath.mkdir();
    // The single & sends the request even when the folder could not be made. The section counts as
    // created only if both succeeded.
    return reportResult(ServerClient.isRequestOk(stringBuilder.toString(), "POST")) & dirExists;
  }

  private boolean isServerClaimed() {
    try {
      Response result = ServerClient.execute("/", "GET");
      // Matches the exact attribute text, surrounding spaces included, in the root response; any
      // I/O error reads as unclaimed.
      return result.body().string().contains(" myPlexSigninState=\"ok\" ");
    } catch (IOException e) {
      return false;
    }
  }

  private boolean setLibraryUpdatePolicy(String requestToken) {
    ServerLog.logInfo("[Init] Setting library update policy");
    boolean success = reportResult(PreferenceWriter.putPrefs(requestToken, new Pair<>("ScheduledLibraryUpdatesEnabled", "1"), new Pair<>("ScheduledLibraryUpdateInterval", "86400")));
    if (success) {
      ServerLog.logInfo("[Init] Setting accessible DB backup location");
      String databaseBackupDir = Environment.getExternalStorageDirectory().getPath() + "/Plex Media Server/Database Backups/";
      File targetPath = new File(databaseBackupDir);
      // The backup preference is written only if the folder already exists or was just created.
      if (!targetPath.exists())
        success = targetPath.mkdir();
      success = reportResult(success && PreferenceWriter.setPref(requestToken, "ButlerDatabaseBackupPath", databaseBackupDir));
    }
    return success;
  }

  private boolean setServerName(String deviceName, String requestToken) {
    ServerLog.logInfo("[Init] Setting Server Name: " + deviceName);
    return reportResult(PreferenceWriter.setPref(requestToken, "FriendlyName", deviceName));
  }

  /**
   * Polls the agent list every five seconds, with no limit, until a reply succeeds and names the
   * movie agent.
   */
  private void waitForAgents() {
    ServerLog.logInfo("[Init] Waiting for agents");
    boolean waiting = true;
    while (waiting) {
      boolean complete = false;
      try {
        Response result = ServerClient.execute("/system/agents", "GET");
        // The body is read only for successful replies; an I/O error counts as not ready.
        complete = result.isSuccessful() &&
                result.body().string().contains(" identifier=\"tv.plex.agents.movie\"");
      } catch (IOException ignored) {
      }
      if (complete) {
        ServerLog.logInfo("[Init] All agents loaded");
        waiting = false;
      } else {
        ServerLog.logInfo("[Init] Not all agents loaded, waiting longer...");

        SystemClock.sleep(5 * DateUtils.SECOND_IN_MILLIS);
      }
    }
  }

  /**
   * Polls ServerClient.isStartStateMissing every five seconds and returns only once it reports
   * true; there is no timeout.
   */
  private void waitForServer() {
    ServerLog.logInfo("[Init] Waiting for server");
    boolean waiting = true;
    while (waiting) {
      boolean complete = ServerClient.isStartStateMissing();
      if (complete) {
        ServerLog.logInfo("[Init] Server started");
        waiting = false;
      } else {
        ServerLog.logInfo("[Init] Server not yet started, waiting longer...");

        SystemClock.sleep(5 * DateUtils.SECOND_IN_MILLIS);
      }
    }
  }

  @Override
  public void start(Context context, Bundle bundle) {
    // With no bundle, or a setup already marked done, nothing runs and no result is reported.
    if (bundle == null || AppSettings.isInitialised()) {
      return;
    }
    boolean success = true;

    final String claimToken = bundle.getString("claimToken");
    boolean signedIn = claimServer(claimToken);
    // Claiming runs before the wait for the server, and the wait happens even if claiming failed.
    waitForServer();

    String requestToken = bundle.getString("requestToken");
    // The short-circuit && skips the name and policy steps once an earlier one fails.
    success &= signedIn && setServerName(bundle.getString("deviceName"), requestToken) && setLibraryUpdatePolicy(requestToken);

    // Default libraries are attempted only when requested and everything before them succeeded.
    if (bundle.getBoolean("defaultLibraries"))
      success = success && createDefaultLibraries(context, requestToken);

    ServerLog.logInfo("[Init] Completed, reporting: " + (success ? "Success" : "Failed"));

    // Only full success is recorded, so a later call with a bundle repeats the setup after a
    // failure.
    if (success)
      AppSettings.markInitialised();

    // Report the initialization result.
    (new DisableServerAction(success, bundle)).execute();
  }

}
