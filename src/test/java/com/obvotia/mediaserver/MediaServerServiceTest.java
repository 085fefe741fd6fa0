/*
 * Drives MediaServerService through a Robolectric ServiceController in two ways: Messenger
 * messages sent to its binder, and start-command intents. It checks the replies, broadcasts,
 * settings, files and the running server's HTTP answers. bind() creates a fresh service for each
 * test. tearDown stops the server and clears the static settings so no state carries into the next
 * test. Replies arrive on TestClient's messenger. request waits for the next one while the main
 * looper runs.
 */
package com.obvotia.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import app.localserver.AppSettings;
import app.server.ServerController;
import app.server.listener.ResourceExtractStep;

@RunWith(RobolectricTestRunner.class)
public class MediaServerServiceTest {
    /**
     * One client per test instance, so its replies list keeps growing across every request in a
     * test; the final count in clientMessagesWhileTheServerRuns depends on that.
     */
    private final TestClient client = new TestClient();
    private MediaServerApplication app;
    private ServiceController<MediaServerService> controller;
    private Messenger service;

    @Before
    public void bind() {
        app = TestClient.bootDevice();
        controller = Robolectric.buildService(MediaServerService.class).create();
        // Binding with an empty Intent gives the service's binder, and wrapping it in a Messenger
        // lets tests send plain Message objects.
        service = new Messenger(controller.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // stopServer runs even in tests that never start the server, so every test ends with a
        // stopped controller.
        TestClient.stopServer();
        TestClient.clearSettings();
    }

    /**
     * replyTo is set on every message so the service can answer on client.messenger; a null Bundle
     * leaves the message without data.
     */
    private void send(int what, Bundle data) throws Exception {
        Message message = Message.obtain(null, what);
        message.replyTo = client.messenger;
        if (data != null) message.setData(data);
        service.send(message);
    }

    /**
     * Returns the first reply that arrives after this send and fails the test if none comes within
     * 30 seconds.
     */
    private Message request(int what, Bundle data) throws Exception {
        send(what, data);
        return client.awaitReply(30000);
    }

    /**
     * The shadow keeps every broadcast sent, so once this turns true it stays true for the rest of
     * the test.
     */
    private boolean startedBroadcastSent() {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.obvotia.mediaserver.started".equals(intent.getAction()));
    }

    private void awaitServerUp() {
        TestClient.waitUntil("the server", 30000, ServerController.getInstance()::isServerRunning);
    }

    @Test
    public void firstRunClaimsNamesAndMakesDefaultLibraries() throws Exception {
        Bundle data = client.config(0, "token-1", true);
        // With the messenger extra gone, the reply can only travel through the replyTo that send
        // sets.
        data.remove("messenger");
        Message reply = request(1, data);
        assertEquals(1000, reply.what);
        // arg1 is 1, the message's what, although the config's requestId is 0.
        assertEquals(1, reply.arg1);
        assertTrue(AppSettings.isInitialised());
        assertTrue(startedBroadcastSent());

        String external = Environment.getExternalStorageDirectory().getPath();
        // The friendly name comes from the config's deviceName.
        assertTrue(TestClient.get("/").contains(" myPlexSigninState=\"ok\" friendlyName=\"Living Room\""));
        String prefs = TestClient.get("/:/prefs");
        // Both settings must sit next to each other in this order, because they are checked as one
        // concatenated substring.
        assertTrue(prefs, prefs.contains("<Setting id=\"ScheduledLibraryUpdatesEnabled\" value=\"1\"/>"
                + "<Setting id=\"ScheduledLibraryUpdateInterval\" value=\"86400\"/>"));
        // The backup path ends in a slash, and the directory must also exist on disk.
        String backups = external + "/Plex Media Server/Database Backups/";
        assertTrue(prefs.contains("<Setting id=\"ButlerDatabaseBackupPath\" value=\"" + backups + "\"/>"));
        assertTrue(new File(backups).isDirectory());

        String sections = TestClient.get("/library/sections");
        // Each row is type, title and folder name under external storage; Photos maps to the
        // folder Pictures, so title and folder can differ.
        String[][] expected = {{"movie", "Movies", "Movies"}, {"show", "TV Shows", "TV Shows"},
                {"photo", "Photos", "Pictures"}, {"movie", "Other Videos", "Other Videos"}, {"artist", "Music", "Music"}};
        for (String[] section : expected) {
            String location = external + "/" + section[2];
            assertTrue(sections, sections.contains("<Directory type=\"" + section[0] + "\" title=\"" + section[1]
                    + "\" location=\"" + location + "\"/>"));
            assertTrue(new File(location).isDirectory());
        }
        File database = new File(app.getApplicationInfo().dataDir,
                "Plex Media Server/Plug-in Support/Databases/com.obvotia.plugins.library.db");
        assertTrue(database.exists());
    }

    @Test
    public void clientMessagesWhileTheServerRuns() throws Exception {
        // Message 5 answers 1000 before the initialised flag is set and 1001 after
        // markInitialised.
        assertEquals(1000, request(5, null).what);
        AppSettings.markInitialised();
        assertEquals(1001, request(5, null).what);

        // The reply to message 2 comes before the server is up, so the test polls for it.
        assertEquals(1000, request(2, null).what);
        awaitServerUp();

        Bundle rename = new Bundle();
        rename.putString("deviceName", "Den");
        rename.putString("requestToken", "token-1");
        Message renamed = request(4, rename);
        assertEquals(1000, renamed.what);
        assertEquals(4, renamed.arg1);
        assertTrue(TestClient.get("/").contains("friendlyName=\"Den\""));
        rename.remove("requestToken");
        // The same rename without requestToken is refused with 1001.
        assertEquals(1001, request(4, rename).what);

        Message info = request(6, null);
        assertEquals(1000, info.what);
        // The location is still Internal, because nothing in this test moved the data.
        assertEquals("Internal", ((Bundle) info.obj).getString("keyStorageLocation"));

        // send, not request: what 42 gets no reply, and the final count confirms it, seven replies
        // for 5, 5, 2, 4, 4, 6 and 3.
        send(42, null);
        Message stopped = request(3, null);
        assertEquals(3, stopped.arg1);
        assertEquals(1000, stopped.what);
        assertFalse(ServerController.getInstance().isServerRunning());
        // Message 3 also clears the enabled flag, unlike the stop intent in
        // startCommandsInitEnableAndStop, which leaves it set.
        assertFalse(AppSettings.isEnabled());
        assertEquals(7, client.replies.size());
    }

    @Test
    public void startCommandsInitEnableAndStop() throws Exception {
        // The init extras carry the messenger and requestId 9, so the reply reaches the client
        // with arg1 9; the service goes foreground with a notification on the general channel.
        MediaServerService running = controller.withIntent(new Intent("init").putExtras(client.config(9, "token-1", false)))
                .startCommand(0, 1).get();
        Notification notification = shadowOf(running).getLastForegroundNotification();
        assertEquals("general", notification.getChannelId());
        Message reply = client.awaitReply(30000);
        assertEquals(1000, reply.what);
        assertEquals(9, reply.arg1);

        controller.withIntent(new Intent("stop")).startCommand(0, 2);
        assertFalse(ServerController.getInstance().isServerRunning());
        // The server is reported stopped at once, but the test waits for its run to end before
        // checking that enabled is still true.
        ServerController.getInstance().waitForServer();
        assertTrue(AppSettings.isEnabled());

        controller.withIntent(new Intent("enable").putExtra("enabled", true)).startCommand(0, 3);
        awaitServerUp();
        // An enable intent without the extra turns the server off, clears enabled and makes the
        // service stop itself.
        controller.withIntent(new Intent("enable")).startCommand(0, 4);
        assertFalse(ServerController.getInstance().isServerRunning());
        assertFalse(AppSettings.isEnabled());
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void startOnceInitialisedSkipsSetup() throws Exception {
        AppSettings.markInitialised();
        // Plain send, because an initialised start gives no reply; the test instead waits for the
        // broadcast and then checks that no sign-in happened.
        send(1, client.config(0, "token-1", true));
        TestClient.waitUntil("the started broadcast", 30000, this::startedBroadcastSent);
        assertTrue(client.replies.isEmpty());
        assertFalse(TestClient.get("/").contains("myPlexSigninState=\"ok\""));
    }

    @Test
    public void failingSetupRepliesFailureAndDisablesServer() throws Exception {
        // Cleared so the next started service read later is the disable intent from this failure.
        shadowOf(app).clearStartedServices();
        // A null requestToken makes setup fail.
        Message reply = request(1, client.config(0, null, false));
        assertEquals(1001, reply.what);
        assertFalse(AppSettings.isInitialised());
        assertFalse(ServerController.getInstance().isServerRunning());

        // The host hands the service the request to disable itself.
        Intent disable = shadowOf(app).getNextStartedService();
        assertEquals("enable", disable.getAction());
        assertFalse(disable.getBooleanExtra("enabled", true));
        // Robolectric only records startService calls, so the recorded intent is fed back to the
        // service by hand.
        controller.withIntent(disable).startCommand(0, 1);
        assertFalse(AppSettings.isEnabled());
    }

    @Test
    public void resourcesAreExtractedAgainOnlyWhenTheirVersionChanges() {
        File resources = new File(app.getApplicationInfo().dataDir, "Resources");
        File stale = new File(resources, "stale");
        resources.mkdirs();
        new File(resources, "stale").mkdir();
        // An old version is recorded so that the first prepare sees a change.
        AppSettings.setResourcesServerVersion("0.9");

        ResourceExtractStep step = new ResourceExtractStep();
        step.prepare(app);
        // A version change wipes the old Resources content, extracts the database and stores a
        // version.
        assertFalse(stale.exists());
        assertTrue(new File(resources, "com.obvotia.plugins.library.db").exists());
        assertNotNull(AppSettings.getResourcesServerVersion());

        stale.mkdir();
        // The version is unchanged now, so prepare leaves the recreated stale directory alone.
        step.prepare(app);
        assertTrue(stale.exists());
    }
}
