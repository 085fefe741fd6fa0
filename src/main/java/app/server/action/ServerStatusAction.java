package app.server.action;

import app.context.MediaServerServiceBase;

import android.os.Message;

class ServerStatusAction extends MessageAction {
    private final MediaServerServiceBase replyChannel;

    /**
     * Builds the config so the reply channel can answer through the stored messenger and request
     * id. Always reports running as true.
     */
    ServerStatusAction(final Message msg, final MediaServerServiceBase replyChannel) {
        super(msg);
        initializeConfig(msg);

        this.replyChannel = replyChannel;
    }

    @Override
    public void execute() {
        replyChannel.setServerRunning(true, getConfig());
    }
}
