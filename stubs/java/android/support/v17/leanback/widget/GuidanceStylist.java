// Stand-in for the leanback library's guidance stylist, which no registry here serves.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class GuidanceStylist {
    /**
     * The guidance a guided step shows above its actions.
     */
    public static class Guidance {
        public final String title;
        public final String description;
        public final String breadcrumb;
        public final Drawable icon;

        public Guidance(String title, String description, String breadcrumb, Drawable icon) {
            this.title = title;
            this.description = description;
            this.breadcrumb = breadcrumb;
            this.icon = icon;
        }
    }
}
