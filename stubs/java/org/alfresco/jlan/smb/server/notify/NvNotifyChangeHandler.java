// Stand-in for the SMB server library's change handler: it hands out the lock that the server
// notifies when shared files change. The lock exists only while a server runs.
package org.alfresco.jlan.smb.server.notify;

public class NvNotifyChangeHandler {
    public static volatile Object scanLock;

    public static Object getScanLock() {
        return scanLock;
    }
}
