package app.storage;

import java.util.Objects;

/**
 * A place the server can keep its data: a short name, a title to show and a path.
 */
public class MountPoint {
    public final String name;
    public final String title;
    public final String path;

    public MountPoint(String name, String title, String path) {
        this.name = name;
        this.title = title;
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MountPoint)) return false;
        MountPoint mountPoint = (MountPoint) other;
        return Objects.equals(name, mountPoint.name) && Objects.equals(title, mountPoint.title)
                && Objects.equals(path, mountPoint.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, title, path);
    }
}
