// Stand-in for the leanback library's guided-step fragment, which no registry here serves. It shows
// a plain view: the guidance, then one row per action.
package android.support.v17.leanback.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GuidedStepSupportFragment extends Fragment {
    private final List<GuidedAction> actions = new ArrayList<>();

    /** Adds the fragment as the root step of the activity. */
    public static void addAsRoot(FragmentActivity activity, GuidedStepSupportFragment fragment, int containerId) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /** Shows the fragment in place of the current step, with a back-stack entry. */
    public static void add(FragmentManager fragmentManager, GuidedStepSupportFragment fragment) {
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** The guidance. */
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    /** Fills the actions. */
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    }

    /** Runs when an action is clicked. */
    public void onGuidedActionClicked(GuidedAction action) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actions.clear();
        onCreateActions(actions, savedInstanceState);
    }

    /**
     * Builds a plain vertical LinearLayout: title, description, an optional icon, then one
     * CheckedTextView per action. The leanback fragment instead lays these out through its
     * stylists and a list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        GuidanceStylist.Guidance guidance = onCreateGuidance(savedInstanceState);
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

        for (final GuidedAction action : actions) {
            CheckedTextView row = new CheckedTextView(context);
            row.setText(action.description == null ? action.title : action.title + "\n" + action.description);
            if (action.checkSetId != 0) {
                row.setCheckMarkDrawable(action.checked
                        ? android.R.drawable.checkbox_on_background
                        : android.R.drawable.checkbox_off_background);
                row.setChecked(action.checked);
            }
            // A click only calls onGuidedActionClicked and leaves the row's checked state as it
            // was. Leanback also updates the checked state of actions in a check set.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGuidedActionClicked(action);
                }
            });
            view.addView(row);
        }
        return view;
    }
}
