/*
 * Receives client messages on this Handler's thread, turns each into an action through
 * MessageDispatcher and runs it. Unsupported codes yield null and are dropped after logging.
 */
package app.server;

import app.context.MediaServerServiceBase;
import app.server.action.MessageAction;
import app.server.action.MessageDispatcher;
import app.util.log.ServerLog;

import android.os.Handler;
import android.os.Message;

public class ServerMessageHandler extends Handler {

    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private final MediaServerServiceBase service;

    public ServerMessageHandler(MediaServerServiceBase service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        ServerLog.logInfo(String.format("Message %s received", msg.what));

        // The service is passed along so that some actions can set or report its running state.
        MessageAction action = dispatcher.createAction(msg, service);

        if (action != null) {
            action.execute();
        }
    }
}
