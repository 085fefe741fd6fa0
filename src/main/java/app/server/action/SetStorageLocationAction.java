/*
 * Replies to a storage location change with the outcome and the location under keyStorageLocation.
 * The config Bundle supplies the messenger and request code.
 */
package app.server.action;

import android.os.Bundle;

public class SetStorageLocationAction extends MessageAction {

    private final boolean success;
    private final String storageLocation;

    public SetStorageLocationAction(String storageLocation, boolean success, Bundle config) {
        super(config);
        this.storageLocation = storageLocation;
        this.success = success;
    }

    @Override
    public void execute() {
        Bundle data = new Bundle();
        data.putString("keyStorageLocation", storageLocation);
        sendReply(success, data);
    }
}
