/*
 * Checks what a USB attach broadcast leads to. With default settings it starts MediaServerService
 * with an enable intent set to true. It starts nothing when the server is disabled, already
 * running, or when the support directory points at storage that is not there. Results are read
 * from the services the shadow application recorded, which boot clears first.
 */
package com.obvotia.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.localserver.AppSettings;
import app.server.ServerController;

@RunWith(RobolectricTestRunner.class)
public class UsbReceiverTest {
    private MediaServerApplication app;

    @Before
    public void boot() {
        app = TestClient.bootDevice();
        // Cleared so that only services started by the attach broadcast are seen.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() throws Exception {
        TestClient.clearSettings();
    }

    /** Sends the attach broadcast and gives the receiver's background check time to finish. */
    private Intent attachDrive() throws InterruptedException {
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        long end = System.currentTimeMillis() + 2000;
        // Polls for up to 2 seconds because the receiver checks in the background; a null result,
        // expected in the negative cases, always costs the full wait.
        while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void attachStartsEnabledServerOnMountedStorage() throws Exception {
        Intent started = attachDrive();
        assertEquals(MediaServerService.class.getName(), started.getComponent().getClassName());
        assertEquals("enable", started.getAction());
        // Default false, so this passes only when the extra is present and true.
        assertEquals(true, started.getBooleanExtra("enabled", false));
    }

    @Test
    public void attachDoesNothingWhenDisabledRunningOrStorageIsMissing() throws Exception {
        AppSettings.setEnabled(false);
        assertNull(attachDrive());

        AppSettings.setEnabled(true);
        // The null Bundle is passed as the start's second argument, and the test still waits for
        // the server to be running.
        ServerController.getInstance().start(app, null);
        TestClient.waitUntil("the server", 30000, ServerController.getInstance()::isServerRunning);
        assertNull(attachDrive());
        // Stopped before the last case, so only the missing directory differs there.
        TestClient.stopServer();

        // Enabled stays true and the server is stopped, so this path is the only reason nothing
        // starts.
        AppSettings.setApplicationSupportDir("/mnt/unplugged");
        assertNull(attachDrive());
    }
}
