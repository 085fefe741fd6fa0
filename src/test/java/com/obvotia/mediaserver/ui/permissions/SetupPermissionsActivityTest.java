/*
 * Drives SetupPermissionsActivity's first guided-step row, the all-files access request, in three
 * cases. It is started from the main screen with reboot set and no client reply expected. It is
 * started by a client message and access is refused. It is started with access already granted.
 * Outcomes are read from finishing, extras on the activity's own intent, client replies, started
 * services and registered shutdown receivers.
 */
package com.obvotia.mediaserver.ui.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;

import com.obvotia.mediaserver.MediaServerApplication;
import com.obvotia.mediaserver.TestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SetupPermissionsActivityTest {
    private final TestClient client = new TestClient();
    private MediaServerApplication app;

    @Before
    public void boot() {
        app = TestClient.bootDevice();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() throws Exception {
        TestClient.clearSettings();
    }

    private ShadowActivity.IntentForResult askForAccess(Activity activity) {
        // Row 0 is the access action; its click starts the settings screen for a result, which
        // this returns.
        TestClient.rows(activity).get(0).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void fromMainScreenGrantFinishesWithSuccessAndRegistersShutdownReceiver() {
        Intent intent = new Intent(app, SetupPermissionsActivity.class)
                .putExtra("inform_client", false).putExtra("reboot", true);
        SetupPermissionsActivity activity = Robolectric.buildActivity(SetupPermissionsActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult request = askForAccess(activity);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        // The settings screen is pointed at this app's package.
        assertEquals(Uri.parse("package:com.obvotia.mediaserver"), request.intent.getData());

        // Granted before RESULT_OK is delivered, so the activity sees access on its recheck.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // success is read from the activity's own intent, not from a result intent.
        assertTrue(activity.getIntent().getBooleanExtra("success", false));
        // An exact count, so a receiver registered twice or not at all fails here.
        assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SHUTDOWN)).size());
        assertEquals("enable", shadowOf(app).getNextStartedService().getAction());
        // inform_client is false, so no reply goes out.
        assertTrue(client.replies.isEmpty());
    }

    @Test
    public void clientGetsFailureWhenAccessIsRefused() throws Exception {
        // Built from the intent the service starts for message 0, so it carries the extras a
        // client request produces.
        Intent intent = client.screenOpenedBy(0);
        SetupPermissionsActivity activity = Robolectric.buildActivity(SetupPermissionsActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult request = askForAccess(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        Message reply = client.awaitReply(5000);
        // A refusal replies 1001 with arg1 0 and starts no service.
        assertEquals(1001, reply.what);
        assertEquals(0, reply.arg1);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void accessAlreadyThereRepliesSuccessAtOnce() throws Exception {
        Intent intent = client.screenOpenedBy(0);
        // Access is granted before the activity exists, so the click opens no settings screen and
        // replies 1000 at once.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        SetupPermissionsActivity activity = Robolectric.buildActivity(SetupPermissionsActivity.class, intent).setup().get();

        TestClient.rows(activity).get(0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(1000, client.awaitReply(5000).what);
        // The service's intent sets no reboot extra.
        assertFalse(activity.getIntent().getBooleanExtra("reboot", false));
    }
}
