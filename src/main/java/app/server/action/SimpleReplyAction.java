/*
 * Sends a fixed success or failure reply to the client recorded in a config Bundle.
 */
package app.server.action;

import android.os.Bundle;

public class SimpleReplyAction extends MessageAction {
    private final boolean result;

    public SimpleReplyAction(Bundle config, boolean result) {
        super(config);
        this.result = result;
    }

    @Override
    public void execute() {
        replyWithResult(result);
    }
}
