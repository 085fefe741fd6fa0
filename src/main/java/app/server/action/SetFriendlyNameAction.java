/*
 * Writes the client-supplied device name to the FriendlyName preference using the request token,
 * and replies with whether the write succeeded.
 */
package app.server.action;

import app.localserver.PreferenceWriter;

import android.os.AsyncTask;
import android.os.Message;

class SetFriendlyNameAction extends MessageAction {
    private final String deviceName;
    private final String requestToken;

    SetFriendlyNameAction(final Message message) {
        super(message);
        deviceName = message.getData().getString("deviceName");
        requestToken = message.getData().getString("requestToken");
    }

    @Override
    public void execute() {
        // The write and the reply both run on the AsyncTask pool, off the handler thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = PreferenceWriter.setPref(requestToken, "FriendlyName", deviceName);
                replyWithResult(result);
            }
        });
    }
}
