/*
 * Base for actions that answer client messages. It keeps the client's reply messenger and the
 * request code, and sends back a success or failure message tagged with that code. Actions built
 * from a Message can copy its data into a config Bundle that also stores the messenger and code,
 * so an action built later from that Bundle replies to the same client.
 */
package app.server.action;

import app.util.log.ServerLog;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class MessageAction {
    private final Messenger messenger;
    private final int requestId;

    private Bundle config;

    /**
     * Reads the keys written by initializeConfig. A Bundle without the messenger key gives a null
     * messenger, so replies are only logged.
     */
    MessageAction(final Bundle bundle) {
        this((Messenger) bundle.getParcelable("messenger"), bundle.getInt("requestId"));
    }

    MessageAction(final Message message) {
        // The request id is the message code itself, e.g. 6 for an info request.
        this(message.replyTo, message.what);
    }

    private MessageAction(final Messenger messenger, final int requestId) {
        this.messenger = messenger;
        this.requestId = requestId;
    }

    /**
     * Works on a clone, so the caller's message data is left unchanged. Must run before getConfig.
     */
    void initializeConfig(final Message message) {
        config = (Bundle) message.getData().clone();

        config.putParcelable("messenger", messenger);
        config.putInt("requestId", requestId);
    }

    Bundle getConfig() {
        if (config == null) {
            throw new IllegalStateException("Configuration hasn't been initialised yet. initializeConfig() should be called in the constructor first.");
        }

        return config;
    }

    public abstract void execute();

    protected void replyWithResult(boolean result) {
        sendReply(result, null);
    }

    protected void sendReply(boolean result, final Bundle data) {
        int messageType;

        if (result) {
            messageType = 1000; // request succeeded
        }
        else {
            messageType = 1001; // request failed
        }

        if (messenger == null) {
            ServerLog.logInfo(String.format("Couldn't reply to message of type %s because the messenger was null", messageType));

            return;
        }

        try {
            // arg1 carries the request code so the client can match the reply. The data travels as
            // obj and may be null.
            Message msg = Message.obtain(null, messageType, requestId, 0, data);

            messenger.send(msg);
        	ServerLog.logInfo(String.format("Message of type %s sent responding to message of type %s", messageType, requestId));
        } catch (RemoteException e) {
        	ServerLog.logInfo(String.format("Error when sending message of type %s", messageType));
        }
    }
}
