// Stand-in for the SMB server library's server, which the app loads at run time from an asset jar
// that is not shipped. It takes the configuration, logs what it would serve and makes the scan lock
// that the change handler hands out; it serves no files. It uses plain Java only, because the app
// loads it through a class loader of its own.
package org.alfresco.jlan.app;

import org.alfresco.jlan.smb.server.notify.NvNotifyChangeHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class JLANCifsServer {
    private static final Logger LOG = Logger.getLogger("JLANCifsServer");
    private static volatile boolean shutdownRequested;

    public JLANCifsServer(Document config) {
        if (shutdownRequested) {
            LOG.info("Shutdown requested, not starting");
            return;
        }
        Element host = (Element) config.getElementsByTagName("host").item(0);
        Element user = (Element) config.getElementsByTagName("user").item(0);
        List<String> shares = new ArrayList<>();
        NodeList diskShares = config.getElementsByTagName("diskshare");
        for (int i = 0; i < diskShares.getLength(); i++) {
            Element share = (Element) diskShares.item(i);
            String path = share.getElementsByTagName("LocalPath").item(0).getTextContent();
            shares.add(share.getAttribute("name") + "=" + path);
        }
        LOG.info("Serving host " + host.getAttribute("name") + " for user " + user.getAttribute("name")
                + " with shares " + shares);
        NvNotifyChangeHandler.scanLock = new Object();
    }

    public static void shutdownServer() {
        shutdownRequested = true;
        NvNotifyChangeHandler.scanLock = null;
        LOG.info("Server shut down");
    }

    public static void resetShutdownFlags() {
        shutdownRequested = false;
    }
}
