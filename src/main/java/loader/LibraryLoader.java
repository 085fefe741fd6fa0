package loader;

import android.content.Context;

public class LibraryLoader {
    private static final LibraryLoader instance = new LibraryLoader();

    public static LibraryLoader getInstance() {
        return instance;
    }

    /**
     * Loads lib{name}.so from the library path of the app's process.
     */
    public void loadLibrary(Context context, String name) {
        System.loadLibrary(name);
    }
}
