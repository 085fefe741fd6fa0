package app.storage.task;

import android.os.AsyncTask;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import app.localserver.AppSettings;
import app.server.listener.DatabaseSetupStep;
import app.util.log.ServerLog;

/**
 * Moves the server's data folder from the current support directory to a new one, and keeps the
 * new directory only when the move worked. Nothing to move counts as success.
 */
public class MoveSupportDirTask extends AsyncTask<Void, Void, Boolean> {
    private final String path;

    public MoveSupportDirTask(String path) {
        this.path = path;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File source = new File(AppSettings.getApplicationSupportDir(), DatabaseSetupStep.SERVER_DATA_DIR);
        File target = new File(path, DatabaseSetupStep.SERVER_DATA_DIR);
        if (source.exists()) {
            try {
                // Renames on the same volume, copies then deletes across volumes.
                FileUtils.moveDirectory(source, target);
            } catch (IOException e) {
                ServerLog.logError("[Storage] Moving %s to %s failed: %s", source, target, e.getMessage());
                return false;
            }
        }
        AppSettings.setApplicationSupportDir(path);
        return true;
    }
}
