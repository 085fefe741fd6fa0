/*
 * Leanback guided step for one chosen storage location, built only through newInstance. The short
 * name and path travel as fragment arguments. The title shows the short name in move_title and the
 * description shows the path. Its single action hands both values back to the activity.
 */
package storagepicker;

import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import java.util.List;

import app.context.DrawableIds;
import app.context.R;
import android.support.v4.content.res.ResourcesCompat;

/**
 * Confirms the chosen storage location. Confirming puts the choice on the activity's intent and
 * finishes the activity, which applies it.
 */
public class StorageLocationFragment extends GuidedStepSupportFragment {
    /**
     * The activity reads these literal key strings from its intent, so renaming them breaks that
     * reader.
     */
    private static final String KEY_SHORT_NAME = "ChangeStorageLocationFragment:shortName";
    private static final String KEY_PATH = "ChangeStorageLocationFragment:path";

    public static StorageLocationFragment newInstance(String shortName, String path) {
        Bundle args = new Bundle();
        args.putString(KEY_SHORT_NAME, shortName);
        args.putString(KEY_PATH, path);
        StorageLocationFragment fragment = new StorageLocationFragment();
        // Arguments are kept across fragment recreation, unlike constructor fields.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.move_title, getArguments().getString(KEY_SHORT_NAME)),
                getArguments().getString(KEY_PATH), "",
                ResourcesCompat.getDrawable(getResources(), DrawableIds.storageIcon, null));
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(0).title(getString(R.string.move_action)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Copies both arguments under the same keys onto the intent.
        getActivity().getIntent().putExtras(getArguments());
        getActivity().finish();
    }
}
