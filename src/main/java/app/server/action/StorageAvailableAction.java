/*
 * Replies success while AppSettings reports it is not yet initialised, and failure once it is.
 */
package app.server.action;

import app.localserver.AppSettings;

import android.os.Message;

class StorageAvailableAction extends MessageAction {
    StorageAvailableAction(final Message message) {
        super(message);
    }

    @Override
    public void execute() {
        boolean result = !AppSettings.isInitialised();
        replyWithResult(result);
    }

}
