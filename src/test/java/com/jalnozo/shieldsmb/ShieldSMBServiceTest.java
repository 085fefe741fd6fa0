/*
 * Robolectric tests for the SMB service, driven as a client would. A Messenger sends numbered
 * messages, and the replies collect in a TestClient. States in the replies are compared as whole
 * sequences, and the server's java.util.logging output is captured into serverLog. Intents go
 * straight to onStartCommand, and permission screens are answered by hand. Shared preferences,
 * started services and a reflected config field back the checks.
 */
package com.jalnozo.shieldsmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.obvotia.mediaserver.MediaServerApplication;
import com.obvotia.mediaserver.TestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.w3c.dom.Document;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import app.context.DrawableIds;

@RunWith(RobolectricTestRunner.class)
public class ShieldSMBServiceTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "nvidia.permission.NET_BIND_SERVICE"};
    /**
     * A JVM-wide logger, so the handler must be removed after each test or messages pile up in
     * later runs.
     */
    private static final Logger SMB_SERVER_LOG = Logger.getLogger("JLANCifsServer");

    private final TestClient client = new TestClient();
    /**
     * Copy-on-write because the server logs from its own threads while the test reads the list.
     */
    private final List<String> serverLog = new CopyOnWriteArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            serverLog.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private MediaServerApplication app;
    private ServiceController<ShieldSMBService> controller;
    private Messenger service;

    @Before
    public void boot() {
        app = TestClient.bootDevice();
        Settings.Global.putString(app.getContentResolver(), "device_name", "Living-Room Box 2000!");
        // Resets the service's static permission flag, so every test starts from not granted.
        ShieldSMBService.setPermissionsGranted(false);
        SMB_SERVER_LOG.addHandler(logHandler);
    }

    @After
    public void tearDown() throws Exception {
        // controller is set only by bind, so tests that never bind skip this.
        if (controller != null) controller.destroy();
        SMB_SERVER_LOG.removeHandler(logHandler);
        TestClient.clearSettings();
    }

    private void bind() throws Exception {
        // The service is created directly, and its binder becomes the Messenger for all later
        // sends.
        controller = Robolectric.buildService(ShieldSMBService.class).create();
        service = new Messenger(controller.get().onBind(new Intent()));
        send(7, null, null);
        // Runs the main looper's queued work so the bind message has been handled before the test
        // goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void send(int what, String key, String value) throws Exception {
        Message message = Message.obtain(null, what);
        // The service replies to this messenger, which is how client.replies fills up.
        message.replyTo = client.messenger;
        if (key != null) message.getData().putString(key, value);
        service.send(message);
    }

    /** Sets the share's user name and password, as a client does before it starts the server. */
    private void setCredentials() throws Exception {
        send(1, "nvusername", "alice");
        send(2, "nvpasskey", "secret");
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<Integer> states() {
        List<Integer> states = new ArrayList<>();
        for (Message reply : client.replies) {
            // A reply with what 6 adds its state value, and any other reply adds the negated what.
            // For example, a reply with what 3 appears as -3.
            states.add(reply.what == 6 ? reply.getData().getInt("server_state_key") : -reply.what);
        }
        return states;
    }

    private void awaitStates(Integer... expected) {
        try {
            // The whole list must match, not just its start, so an extra or missing reply fails
            // after 20 seconds.
            TestClient.waitUntil("states " + Arrays.toString(expected), 20000, () -> states().equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // Adds the states actually received so a failure shows the mismatch.
            throw new AssertionError(e.getMessage() + ", got " + states());
        }
    }

    private int command(String action) {
        // Calls onStartCommand directly with start id 1 and returns its stickiness for the
        // assertions.
        return controller.get().onStartCommand(new Intent(action), 0, 1);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private List<Intent> startedServices(String className) {
        List<Intent> started = new ArrayList<>();
        // Draining the shadow's queue consumes the entries, so a later call sees only services
        // started after this one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) started.add(intent);
        }
        return started;
    }

    @Test
    public void clientStartsRenamesQueriesRestartsAndStopsTheServer() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        bind();
        // No credentials yet: the server stays off rather than share with built-in ones.
        send(0, null, null);
        send(5, null, null);
        // Only a single 0 state is expected here, so the start message without credentials adds no
        // state reply.
        awaitStates(0);
        setCredentials();
        send(0, null, null);
        awaitStates(0, 1, 2);
        // The expected host name LivingRoomBox20 is the device name with its hyphen, spaces and !
        // dropped and cut to 15 characters.
        assertTrue(serverLog.toString(), serverLog.contains(
                "Serving host LivingRoomBox20 for user alice with shares [Internal=/storage/emulated/0]"));
        // The private releaseConfig field holds the server's XML config. It is read by reflection
        // to check that the password was written and that debug is off.
        Field releaseConfig = ShieldSMBService.class.getDeclaredField("releaseConfig");
        releaseConfig.setAccessible(true);
        Document config = (Document) releaseConfig.get(controller.get());
        assertEquals("secret", config.getElementsByTagName("password").item(0).getTextContent());
        assertEquals(0, config.getElementsByTagName("Debug").getLength());

        send(5, null, null);
        awaitStates(0, 1, 2, 2);

        // A change on a share wakes the media scan.
        synchronized (ShieldSMBService.scanLock) {
            ShieldSMBService.scanLock.notifyAll();
        }
        TestClient.waitUntil("a media scan", 5000, () -> !startedServices(
                "com.android.tv.settings.device.storage.ShieldSMBMediaScanService").isEmpty());

        send(9, null, null);
        awaitStates(0, 1, 2, 2, 4, 2);
        send(4, null, null);
        awaitStates(0, 1, 2, 2, 4, 2, 3, 0);
        assertTrue(serverLog.contains("Server shut down"));
        // After the stop, the saved last server state must be false. The default true makes a
        // missing key fail too.
        assertFalse(prefs().getBoolean("nv_shieldsmb_last_server_state", true));
    }

    @Test
    public void intentsKeepTheServiceRestartItAndToggleDebug() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        bind();
        setCredentials();
        // With the permissions granted, the service becomes foreground and sticky. The
        // permission-less test expects START_NOT_STICKY instead.
        assertEquals(Service.START_STICKY, command("make_service_persistent"));
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(DrawableIds.notificationIcon, notification.getSmallIcon().getResId());
        assertEquals("File sharing is on", notification.extras.getString(Notification.EXTRA_TITLE));

        command("debug_shieldsmb");
        assertTrue(prefs().getBoolean("nv_shieldsmb_debug_pref_key", false));
        command("disable_debug_shieldsmb");
        assertFalse(prefs().getBoolean("nv_shieldsmb_debug_pref_key", true));

        // Off before: neither boot nor a share change starts the server.
        assertEquals(Service.START_NOT_STICKY, command("nv_boot_smb_server"));
        command("com.jalnozo.shieldsmb.RESTART_SMB");
        // commit writes synchronously, so the next command already sees the server as last on.
        prefs().edit().putBoolean("nv_shieldsmb_last_server_state", true).commit();
        command("com.jalnozo.shieldsmb.RESTART_SMB");
        awaitStates(4, 2);

        // A share change while the server restarts waits for that restart, then restarts it again.
        send(9, null, null);
        awaitStates(4, 2, 4);
        // This command blocks until the running restart ends, so it runs on its own thread, joined
        // for up to 20 seconds.
        Thread shareChange = new Thread(() -> command("com.jalnozo.shieldsmb.RESTART_SMB"));
        shareChange.start();
        shareChange.join(20000);
        assertFalse("the share change still waits", shareChange.isAlive());
        awaitStates(4, 2, 4, 2, 4, 2);

        // The network change carries an IPv4 address as four raw bytes and uses start id 2.
        Intent networkChange = new Intent("nv_restart_smb_server").putExtra("InetAddr", new byte[] {127, 0, 0, 1});
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(networkChange, 0, 2));
        awaitStates(4, 2, 4, 2, 4, 2, 4, 2);
    }

    /** Answers the next permission screen the service opened, after it asked for the three. */
    private void answerPermissionScreen(boolean grant) {
        TestClient.waitUntil("a permission screen", 5000, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ShieldSMBPermissionActivity activity = Robolectric.buildActivity(ShieldSMBPermissionActivity.class, intent).create().get();
        // The activity must have requested the permissions under this request code.
        assertEquals(3238, shadowOf(activity).getLastRequestedPermission().requestCode);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Delivers the same answer for all three permissions directly, as the system dialog would.
        activity.onRequestPermissionsResult(3238, PERMISSIONS, new int[] {result, result, result});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionsStartWaitsForTheUsersAnswer() throws Exception {
        // Binding asks in the background, and so does the start.
        bind();
        setCredentials();
        assertEquals(Service.START_NOT_STICKY, command("make_service_persistent"));
        send(0, null, null);
        // Two screens are answered next because the bind and the start each opened one.
        awaitStates(1);
        answerPermissionScreen(false);
        answerPermissionScreen(false);
        awaitStates(1, 0);
        assertFalse(prefs().getBoolean("nv_shieldsmb_last_server_state", true));

        // One screen serves this start, and granting it lets the server come up.
        send(0, null, null);
        answerPermissionScreen(true);
        awaitStates(1, 0, 1, 2);
    }

    @Test
    public void bootStartsTheServiceOnlyWithThePermissions() {
        String smb = ShieldSMBService.class.getName();
        // Without the permissions, the boot broadcast must not start the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(startedServices(smb).isEmpty());

        shadowOf(app).grantPermissions(PERMISSIONS);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // startedServices already drained the first check, so this sees only the start from the
        // second boot.
        assertEquals("nv_boot_smb_server", startedServices(smb).get(0).getAction());
    }
}
