package storagepicker;

import android.os.Bundle;
import android.support.v17.leanback.app.a_2;
import android.support.v17.leanback.widget.h_2;
import android.support.v17.leanback.widget.i_2;

import java.util.List;

import app.context.DrawableIds;
import app.context.R;
import valtezo.ResourceHelper;

/**
 * Confirms the chosen storage location. Confirming puts the choice on the activity's intent and
 * finishes the activity, which applies it.
 */
public class StorageLocationFragment extends a_2 {
    private static final String KEY_SHORT_NAME = "ChangeStorageLocationFragment:shortName";
    private static final String KEY_PATH = "ChangeStorageLocationFragment:path";

    public static StorageLocationFragment newInstance(String shortName, String path) {
        Bundle args = new Bundle();
        args.putString(KEY_SHORT_NAME, shortName);
        args.putString(KEY_PATH, path);
        StorageLocationFragment fragment = new StorageLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public h_2.a_2 J1(Bundle savedInstanceState) {
        return new h_2.a_2(getString(R.string.move_title, getArguments().getString(KEY_SHORT_NAME)),
                getArguments().getString(KEY_PATH), "",
                ResourceHelper.getDrawable(z(), DrawableIds.storageIcon, null));
    }

    @Override
    public void E1(List actions, Bundle savedInstanceState) {
        actions.add(new i_2.a_2(o()).d(0).f(E(R.string.move_action)).g());
    }

    @Override
    public void L1(i_2 action) {
        h().getIntent().putExtras(getArguments());
        h().finish();
    }
}
