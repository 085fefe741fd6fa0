package com.obvotia.mediaserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.localserver.AppSettings;
import app.localserver.ServerClient;
import app.server.ServerController;

/**
 * A client app's side in tests: a reply Messenger that keeps what it gets, and waits that let the
 * main looper run while background work goes on.
 */
public class TestClient {
    public final List<Message> replies = new CopyOnWriteArrayList<>();
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain(msg);
            replies.add(copy);
        }
    });

    /**
     * Makes the host a freshly installed device: it has primary storage, which Robolectric leaves
     * out, and the app has no all-files access yet, which Robolectric allows by default. Then the
     * application is created from the manifest (the tests load it lazily for this).
     */
    public static MediaServerApplication bootDevice() {
        return bootDevice(false);
    }

    public static MediaServerApplication bootDevice(boolean storageAccess) {
        ShadowEnvironment.addExternalDir("emulated-0");
        shadowOf(Shadow.newInstanceOf(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), "com.obvotia.mediaserver",
                storageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
        return (MediaServerApplication) RuntimeEnvironment.getApplication();
    }

    /** Waits until the condition holds, running the main looper; fails after the timeout. */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public Message awaitReply(long timeoutMillis) {
        int seen = replies.size();
        waitUntil("a reply", timeoutMillis, () -> replies.size() > seen);
        return replies.get(seen);
    }

    /** The extras a client passes to the service: its setup values and where to reply. */
    public Bundle config(int requestId, String requestToken, boolean defaultLibraries) {
        Bundle extras = new Bundle();
        extras.putString("claimToken", "claim-1");
        extras.putString("requestToken", requestToken);
        extras.putString("deviceName", "Living Room");
        extras.putBoolean("defaultLibraries", defaultLibraries);
        extras.putParcelable("messenger", messenger);
        extras.putInt("requestId", requestId);
        return extras;
    }

    /** Sends a message to the bound media server service and returns the screen it opens. */
    public Intent screenOpenedBy(int what) throws RemoteException {
        MediaServerService service = Robolectric.buildService(MediaServerService.class).create().get();
        Message message = Message.obtain(null, what);
        message.replyTo = messenger;
        new Messenger(service.onBind(new Intent())).send(message);
        Application app = RuntimeEnvironment.getApplication();
        waitUntil("a screen", 5000, () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The rows a guided step shows for its actions, as their texts. */
    public static List<CheckedTextView> rows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<CheckedTextView> rows = new ArrayList<>();
        ViewGroup step = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < step.getChildCount(); i++) {
            if (step.getChildAt(i) instanceof CheckedTextView) rows.add((CheckedTextView) step.getChildAt(i));
        }
        return rows;
    }

    /** A GET on the running server, as the app's own client makes it. */
    public static String get(String route) throws IOException {
        return ServerClient.execute(route, "GET").body().string();
    }

    /**
     * Stops the server and waits for its run to end, so the next test starts from a stopped
     * controller.
     */
    public static void stopServer() {
        ServerController.getInstance().stop();
        ServerController.getInstance().waitForServer();
    }

    /**
     * Settings are static and outlive the application of a test; this clears them.
     */
    public static void clearSettings() throws ReflectiveOperationException {
        Field prefs = AppSettings.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((android.content.SharedPreferences) prefs.get(null)).edit().clear().commit();
    }
}
