/*
 * Maps each client message code from 0 to 7 to a new action, one per message. Codes 2 and 3 share
 * ServerStateAction, which tells them apart itself. Any other code returns null after a log line,
 * and ServerMessageHandler skips it.
 */
package app.server.action;

import app.context.MediaServerServiceBase;
import app.util.log.ServerLog;

import android.os.Message;

public class MessageDispatcher {
    /**
     * Only codes 1, 2 and 3 receive the service, because only their actions set its running state.
     */
    public MessageAction createAction(final Message msg, final MediaServerServiceBase service) {
        MessageAction action;

        // Message codes sent by the client
        switch (msg.what) {
            case 0:
                action = new SetupPermissionsAction(msg);
                break;

            case 1:
                action = new ServerStatusAction(msg, service);
                break;

            case 2:
            case 3:
                action = new ServerStateAction(msg, service);
                break;

            case 4:
                action = new SetFriendlyNameAction(msg);
                break;

            case 5:
                action = new StorageAvailableAction(msg);
                break;

            case 6:
                action = new RequestInfoAction(msg);
                break;

            case 7:
                action = new ChangeStorageLocationAction(msg);
                break;

            default:
                action = null;
                ServerLog.logInfo(String.format("Message %s not supported", msg.what));
                break;
        }

        return action;
    }
}
