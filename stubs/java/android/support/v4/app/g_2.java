// Stand-in for the support library's fragment activity, under the name the app calls.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class g_2 extends Activity {
    /**
     * The fragment manager of this activity.
     */
    public FragmentManager h() {
        return getFragmentManager();
    }
}
