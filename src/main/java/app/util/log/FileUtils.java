package app.util.log;

import java.io.File;

public abstract class FileUtils {
    /**
     * Deletes a file or a folder tree. True when something was deleted.
     */
    public static boolean deletePath(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
