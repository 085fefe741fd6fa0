// Stand-in for the app's bundled stream and file helpers, handing on to commons-io.
package io;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamCopier {
    /** Copies the stream into the file, making its parent folders, and closes the stream. */
    public static void copyToFile(InputStream source, File destination) throws IOException {
        FileUtils.copyInputStreamToFile(source, destination);
    }

    public static void deleteDirectory(File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
    }
}
