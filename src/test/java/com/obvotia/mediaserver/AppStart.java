package com.obvotia.mediaserver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obvotia.mediaserver.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.context.R;

/**
 * The app's start in its host, Robolectric, which creates the application from the manifest. It
 * opens the main screen and prints what it shows, then does a client app's part: it starts the
 * media server service with the init action and the setup values given as -D properties, prints
 * the reply of the first-run setup and what the server then holds, and stops the server. Its name
 * keeps it out of `mvn test`; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static void show(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        if (view.getVisibility() == View.VISIBLE) System.out.println("  [" + view.getText() + "]");
    }

    @Test
    public void start() throws Exception {
        MediaServerApplication app = TestClient.bootDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Main screen:");
        show(main, R.id.companion_button);
        show(main, R.id.permissions_button);
        show(main, R.id.storage_warning);

        TestClient client = new TestClient();
        Bundle extras = new Bundle();
        extras.putString("claimToken", System.getProperty("claimToken"));
        extras.putString("requestToken", System.getProperty("requestToken"));
        extras.putString("deviceName", System.getProperty("deviceName"));
        extras.putBoolean("defaultLibraries", Boolean.getBoolean("defaultLibraries"));
        extras.putParcelable("messenger", client.messenger);
        extras.putInt("requestId", 1);
        Intent init = new Intent(app, MediaServerService.class).setAction("init").putExtras(extras);
        ServiceController<MediaServerService> service = Robolectric.buildService(MediaServerService.class, init)
                .create().startCommand(0, 1);

        Message reply = client.awaitReply(60000);
        System.out.println("First-run setup replied " + reply.what + (reply.what == 1000 ? " (success)" : " (failure)")
                + " to request " + reply.arg1);
        System.out.println("Server root: " + TestClient.get("/"));
        System.out.println("Server preferences: " + TestClient.get("/:/prefs"));
        System.out.println("Server libraries: " + TestClient.get("/library/sections"));

        service.withIntent(new Intent("stop")).startCommand(0, 2);
        TestClient.stopServer();
        System.out.println("Server stopped");
    }
}
