// Stand-in for the leanback library's guided-step fragment, under the name the app calls. It shows
// a plain view: the guidance, then one row per action.
package android.support.v17.leanback.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v17.leanback.widget.h_2;
import android.support.v17.leanback.widget.i_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends Fragment {
    private final List<i_2> actions = new ArrayList<>();

    /** Adds the fragment as the root step of the activity. */
    public static void m1(Activity activity, a_2 fragment, int containerId) {
        activity.getFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /** Shows the fragment in place of the current step, with a back-stack entry. */
    public static void k1(FragmentManager fragmentManager, a_2 fragment) {
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** The guidance. */
    public h_2.a_2 J1(Bundle savedInstanceState) {
        return new h_2.a_2("", "", "", null);
    }

    /** Fills the actions. */
    public void E1(List actions, Bundle savedInstanceState) {
    }

    /** Runs when an action is clicked. */
    public void L1(i_2 action) {
    }

    public String E(int resId) {
        return getString(resId);
    }

    public Resources z() {
        return getResources();
    }

    public Context o() {
        return getActivity();
    }

    public Activity h() {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actions.clear();
        E1(actions, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        h_2.a_2 guidance = J1(savedInstanceState);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setText(guidance.title);
        view.addView(title);
        TextView description = new TextView(context);
        description.setText(guidance.description);
        view.addView(description);
        if (guidance.icon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(guidance.icon);
            view.addView(icon);
        }

        for (final i_2 action : actions) {
            CheckedTextView row = new CheckedTextView(context);
            row.setText(action.description == null ? action.title : action.title + "\n" + action.description);
            if (action.checkSetId != 0) {
                row.setCheckMarkDrawable(action.checked
                        ? android.R.drawable.checkbox_on_background
                        : android.R.drawable.checkbox_off_background);
                row.setChecked(action.checked);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L1(action);
                }
            });
            view.addView(row);
        }
        return view;
    }
}
