// Stand-in for the leanback library's guided action, under the name the app calls.
package android.support.v17.leanback.widget;

import android.content.Context;

public class i_2 {
    private final long id;
    public final CharSequence title;
    public CharSequence description;
    /** Non-zero when the action belongs to a set of checkable choices. */
    public final int checkSetId;
    public final boolean checked;

    private i_2(long id, CharSequence title, int checkSetId, boolean checked) {
        this.id = id;
        this.title = title;
        this.checkSetId = checkSetId;
        this.checked = checked;
    }

    /** The action's id. */
    public long b() {
        return id;
    }

    /** Sets the description. */
    public void K(CharSequence description) {
        this.description = description;
    }

    /**
     * Builds a guided action.
     */
    public static class a_2 {
        private long id;
        private CharSequence title;
        private int checkSetId;
        private boolean checked;

        public a_2(Context context) {
        }

        /** Id. */
        public a_2 d(long id) {
            this.id = id;
            return this;
        }

        /** Title. */
        public a_2 f(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Check set. */
        public a_2 b(int checkSetId) {
            this.checkSetId = checkSetId;
            return this;
        }

        /** Checked. */
        public a_2 c(boolean checked) {
            this.checked = checked;
            return this;
        }

        /** Builds the action. */
        public i_2 g() {
            return new i_2(id, title, checkSetId, checked);
        }
    }
}
