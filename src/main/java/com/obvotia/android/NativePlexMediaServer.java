/*
 * Declares the native entry points of the media server. The static initializer loads the
 * PlexMediaServer library through the application instance, and class initialization runs it
 * before any of these methods can be called.
 */
package com.obvotia.android;

import app.context.BaseApplication;
import loader.LibraryLoader;

public abstract class NativePlexMediaServer {

    static {
        BaseApplication context = BaseApplication.getInstance();

        LibraryLoader.getInstance().loadLibrary(context, "PlexMediaServer");
    }

    public static native void SetEnv(String key, String val);

    public static native boolean Start(Object context);
    public static native boolean Stop();

    public static native void EnsureSectionsAreCorrect();
}
