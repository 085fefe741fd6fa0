/*
 * Tests moving server data from internal to shared storage. One path goes through
 * ChangeServerStorageLocationActivity, which the service opens for message 7. The other calls
 * ServerController.updateStorageLocation directly. boot creates an internal server data directory
 * with a Databases folder, so each move has something to carry. A successful move relocates the
 * directory, repoints the support dir setting, replies with the new location and starts an enable.
 * A failed move keeps everything internal.
 */
package com.obvotia.mediaserver.ui.storagelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obvotia.mediaserver.MediaServerApplication;
import com.obvotia.mediaserver.TestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.localserver.AppSettings;
import app.server.ServerController;
import app.server.listener.DatabaseSetupStep;
import storagepicker.StorageLocationFragment;

@RunWith(RobolectricTestRunner.class)
public class ChangeServerStorageLocationActivityTest {
    private final TestClient client = new TestClient();
    private MediaServerApplication app;
    private File serverData;
    private String shared;

    @Before
    public void boot() throws Exception {
        app = TestClient.bootDevice();
        shadowOf(app).clearStartedServices();
        // Internal server data under the app's data directory.
        serverData = new File(app.getApplicationInfo().dataDir, DatabaseSetupStep.SERVER_DATA_DIR);
        new File(serverData, "Databases").mkdirs();
        // External storage exists only because bootDevice added it.
        shared = Environment.getExternalStorageDirectory().getPath();
    }

    @After
    public void tearDown() throws Exception {
        TestClient.clearSettings();
    }

    private ChangeServerStorageLocationActivity openedByClient() throws Exception {
        Intent intent = client.screenOpenedBy(7);
        return Robolectric.buildActivity(ChangeServerStorageLocationActivity.class, intent).setup().get();
    }

    @Test
    public void choosingAnotherLocationMovesServerDataAndReplies() throws Exception {
        ChangeServerStorageLocationActivity activity = openedByClient();
        List<CheckedTextView> rows = TestClient.rows(activity);
        // Rows show the action title, then its description on a new line; only the current
        // location is checked.
        assertEquals("Internal storage\nCurrent location", rows.get(0).getText().toString());
        assertTrue(rows.get(0).isChecked());
        assertEquals("Shared storage", rows.get(1).getText().toString());
        assertFalse(rows.get(1).isChecked());

        rows.get(1).performClick();
        List<CheckedTextView> confirm = TestClient.rows(activity);
        // The first confirm row's parent is the step view, whose child 0 is the title TextView.
        android.view.ViewGroup step = (android.view.ViewGroup) confirm.get(0).getParent();
        assertEquals("Move server data to Shared?", ((TextView) step.getChildAt(0)).getText().toString());
        // Row 0 of the confirm step accepts the move.
        confirm.get(0).performClick();
        assertTrue(activity.isFinishing());

        // The move finishes in the background, so the reply may take a while.
        Message reply = client.awaitReply(10000);
        assertEquals(1000, reply.what);
        // arg1 7 matches the message what 7 that opened the screen.
        assertEquals(7, reply.arg1);
        assertEquals("Shared", ((Bundle) reply.obj).getString("keyStorageLocation"));
        assertTrue(new File(shared, DatabaseSetupStep.SERVER_DATA_DIR + "/Databases").isDirectory());
        assertFalse(serverData.exists());
        assertEquals(shared, AppSettings.getApplicationSupportDir());
        assertEquals("enable", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void choosingCurrentLocationDoesNothing() throws Exception {
        ChangeServerStorageLocationActivity activity = openedByClient();
        TestClient.rows(activity).get(0).performClick();
        // Called again only to idle the main looper, so any pending fragment transaction has run
        // before the checks.
        TestClient.rows(activity);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof StorageLocationFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedMoveRepliesFailureAndKeepsLocation() throws Exception {
        // The target already exists on shared storage, so the move fails.
        new File(shared, DatabaseSetupStep.SERVER_DATA_DIR + "/Databases").mkdirs();
        // requestId 7 and the messenger extra let the reply reach this client.
        Bundle config = client.config(7, null, false);

        ServerController.getInstance().updateStorageLocation("Shared", shared, config);
        Message reply = client.awaitReply(10000);
        assertEquals(1001, reply.what);
        // The failure reply still names the requested location.
        assertEquals("Shared", ((Bundle) reply.obj).getString("keyStorageLocation"));
        assertTrue(serverData.exists());
        assertEquals(app.getApplicationInfo().dataDir, AppSettings.getApplicationSupportDir());
    }
}
