/*
 * Handles a disable request. When enabled is false, it tells the media service to disable itself
 * and stops the controller. In every case it then replies with enabled as the result, so a request
 * with enabled true only gets a reply.
 */
package app.server.action;

import app.context.BaseApplication;
import app.server.ServerController;
import com.obvotia.mediaserver.MediaServerService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DisableServerAction extends MessageAction {

    private final boolean enabled;

    /**
     * config must hold the messenger and requestId entries that MessageAction reads.
     */
    public DisableServerAction(boolean enabled, Bundle config) {
        super(config);
        this.enabled = enabled;
    }

    @Override
    public void execute() {
        if(!enabled) {
            Context context = BaseApplication.getInstance();
            Intent serviceIntent = new Intent(context, MediaServerService.class);
            serviceIntent.setAction("enable");
            serviceIntent.putExtra("enabled", false);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            ServerController.getInstance().stop();
        }
        replyWithResult(enabled);
    }
}
