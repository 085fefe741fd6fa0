// Stand-in for the leanback library's guided action, which no registry here serves.
package android.support.v17.leanback.widget;

import android.content.Context;

public class GuidedAction {
    private final long id;
    public final CharSequence title;
    public CharSequence description;
    /** Non-zero when the action belongs to a set of checkable choices. */
    public final int checkSetId;
    public final boolean checked;

    private GuidedAction(long id, CharSequence title, int checkSetId, boolean checked) {
        this.id = id;
        this.title = title;
        this.checkSetId = checkSetId;
        this.checked = checked;
    }

    /** The action's id. */
    public long getId() {
        return id;
    }

    /** Sets the description. */
    public void setDescription(CharSequence description) {
        this.description = description;
    }

    /**
     * Builds a guided action.
     */
    public static class Builder {
        private long id;
        private CharSequence title;
        private int checkSetId;
        private boolean checked;

        public Builder(Context context) {
        }

        /** Id. */
        public Builder id(long id) {
            this.id = id;
            return this;
        }

        /** Title. */
        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Check set. */
        public Builder checkSetId(int checkSetId) {
            this.checkSetId = checkSetId;
            return this;
        }

        /** Checked. */
        public Builder checked(boolean checked) {
            this.checked = checked;
            return this;
        }

        /** Builds the action. */
        public GuidedAction build() {
            return new GuidedAction(id, title, checkSetId, checked);
        }
    }
}
