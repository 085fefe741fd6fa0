package app.util.log;

import java.io.File;

public abstract class FileUtils {
    /**
     * Deletes a file or a folder tree. True when something was deleted.
     */
    public static boolean deletePath(String path) {
        return org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
    }
}
