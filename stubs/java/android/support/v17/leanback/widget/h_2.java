// Stand-in for the leanback library's guidance stylist, under the name the app calls.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class h_2 {
    /**
     * The guidance a guided step shows above its actions.
     */
    public static class a_2 {
        public final String title;
        public final String description;
        public final String breadcrumb;
        public final Drawable icon;

        public a_2(String title, String description, String breadcrumb, Drawable icon) {
            this.title = title;
            this.description = description;
            this.breadcrumb = breadcrumb;
            this.icon = icon;
        }
    }
}
