package app.server.action;

import app.context.MediaServerServiceBase;

import android.os.Message;

class ServerStatusAction extends MessageAction {
    private final MediaServerServiceBase service;

    /**
     * Builds the config so the service can answer through the stored messenger and request
     * id. Always reports running as true.
     */
    ServerStatusAction(final Message msg, final MediaServerServiceBase service) {
        super(msg);
        initializeConfig(msg);

        this.service = service;
    }

    @Override
    public void execute() {
        service.setServerRunning(true, getConfig());
    }
}
