package app.server.action;

import app.context.MediaServerServiceBase;

import android.os.Message;

class ServerStateAction extends MessageAction {
    private final boolean running;
    private final MediaServerServiceBase service;

    ServerStateAction(final Message msg, final MediaServerServiceBase service) {
        super(msg);
        // Only message 2 marks the server as running; message 3 does not.
        running = msg.what == 2;
        this.service = service;
    }

    @Override
    public void execute() {
        // Passes no config to the service. Both codes reply success regardless of which
        // state was set.
        service.setServerRunning(running, null);
        replyWithResult(true);
    }
}
