package valtezo;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public abstract class ResourceHelper {
    /**
     * A null theme leaves theme attributes in the drawable unresolved.
     */
    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
