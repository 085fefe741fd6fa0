/*
 * Opens the permissions setup screen for a client and hands it the message data plus the messenger
 * and request id so that screen can reply. This action sends no reply itself.
 */
package app.server.action;

import app.context.BaseApplication;

import android.content.Intent;
import android.os.Message;

import com.obvotia.mediaserver.ui.permissions.SetupPermissionsActivity;

class SetupPermissionsAction extends MessageAction {
    SetupPermissionsAction(final Message message) {
        super(message);
        initializeConfig(message);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(BaseApplication.getInstance(), SetupPermissionsActivity.class);
        intent.putExtras(getConfig());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getInstance().startActivity(intent);
    }
}
