package app.server.action;

import app.context.MediaServerServiceBase;

import android.os.Message;

class ServerStateAction extends MessageAction {
    private final boolean replyOnSuccess;
    private final MediaServerServiceBase replier;

    ServerStateAction(final Message msg, final MediaServerServiceBase replier) {
        super(msg);
        // Only message 2 marks the server as running; message 3 does not.
        replyOnSuccess = msg.what == 2;
        this.replier = replier;
    }

    @Override
    public void execute() {
        // Passes no config to the reply channel. Both codes reply success regardless of which
        // state was set.
        replier.setServerRunning(replyOnSuccess, null);
        replyWithResult(true);
    }
}
