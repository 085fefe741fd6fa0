/*
 * Opens the storage location screen for a client request. It passes along the message data plus
 * the client's messenger and request id, so the screen can reply later.
 */
package app.server.action;

import app.context.BaseApplication;
import com.obvotia.mediaserver.ui.storagelocation.ChangeServerStorageLocationActivity;

import android.content.Intent;
import android.os.Message;

public class ChangeStorageLocationAction extends MessageAction {

    private BaseApplication context;

    ChangeStorageLocationAction(final Message message) {
        super(message);
        initializeConfig(message);
        this.context = BaseApplication.getInstance();
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, ChangeServerStorageLocationActivity.class);
        intent.putExtras(getConfig());
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
