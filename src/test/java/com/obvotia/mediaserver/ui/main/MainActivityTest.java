/*
 * Tests MainActivity's companion button and its permission views against a shadow package manager.
 * Without the companion package the button reads "Get the app" and opens the market link. When no
 * activity resolves that link, it opens the web listing instead. With a launcher activity
 * installed, the button reads "Open the app" and launches that activity. The last test follows the
 * round trip to the permission setup screen and back.
 */
package com.obvotia.mediaserver.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.obvotia.mediaserver.MediaServerApplication;
import com.obvotia.mediaserver.TestClient;
import com.obvotia.mediaserver.ui.permissions.SetupPermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import app.context.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MediaServerApplication app;
    /**
     * Used to install packages and register resolvable intents before the activity is opened.
     */
    private ShadowPackageManager packages;

    @Before
    public void boot() {
        app = TestClient.bootDevice();
        packages = shadowOf(app.getPackageManager());
    }

    @After
    public void tearDown() throws Exception {
        TestClient.clearSettings();
    }

    private MainActivity open() {
        // setup() runs the activity through create, start and resume, so the button text reflects
        // what is installed at that moment.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Button companionButton(Activity activity) {
        return activity.findViewById(R.id.companion_button);
    }

    @Test
    public void withoutCompanionAppOpensStoreListingOrWebListing() {
        MainActivity activity = open();
        Button button = companionButton(activity);
        assertEquals("Get the app", button.getText().toString());

        // With activity checks off by default, Robolectric records the start whether or not
        // anything handles it.
        button.performClick();
        assertEquals(Uri.parse("market://details?id=com.obvotia.android"),
                shadowOf(activity).getNextStartedActivity().getData());

        // No store on the device: the market link can't be opened, so the web listing is.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obvotia.android"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web intent resolves, to a made-up browser activity.
        packages.addResolveInfoForIntent(web, browser);
        button.performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withCompanionAppInstalledLaunchesIt() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.obvotia.android.tv";
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = companion.packageName;
        packages.installPackage(companion);
        ComponentName launcher = new ComponentName(companion.packageName, "Launcher");
        // A MAIN/LAUNCHER filter on a registered activity lets a launcher query for the package
        // find it.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        // The package is installed before open, because the text is set during setup.
        MainActivity activity = open();
        Button button = companionButton(activity);
        assertEquals("Open the app", button.getText().toString());
        button.performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void permissionViewsShowUntilAccessIsGrantedInSetup() {
        MainActivity activity = open();
        View permissionsButton = activity.findViewById(R.id.permissions_button);
        // Both are visible because bootDevice left all-files access ungranted.
        assertEquals(View.VISIBLE, permissionsButton.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.storage_warning).getVisibility());

        permissionsButton.performClick();
        ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetupPermissionsActivity.class.getName(), setup.intent.getComponent().getClassName());
        // The request code is pinned, and the result is matched to it.
        assertEquals(2296, setup.requestCode);
        // In a new task the result would come back cancelled at once, before the user answers.
        assertEquals(0, setup.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(setup.intent.getBooleanExtra("reboot", false));
        // The default here is true, so the check passes only if the extra is explicitly false.
        assertFalse(setup.intent.getBooleanExtra("inform_client", true));

        // Access is granted before the result arrives, so handling the result sees it and hides
        // both views.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, permissionsButton.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.storage_warning).getVisibility());
    }
}
