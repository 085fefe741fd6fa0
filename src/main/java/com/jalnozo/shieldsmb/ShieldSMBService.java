/*
 * Runs an SMB file server from a jar loaded at runtime and drives it through a five-value state
 * machine held in serverState. Requests arrive as Messenger messages (ServiceHandler) and as
 * intents (onStartCommand); startServer, stopServer and restartServer refresh the XML config and
 * set a transitional state under stateLock, and the ServerStateLoop thread does the slow shutdown
 * and start work, then publishes the settled state to the registered messengers. Network callbacks
 * and a restart intent re-bind after connectivity changes, debounced by a four-second timer. A
 * media-scan thread waits on a lock fetched from the jar and asks the settings service to rescan
 * on each notification. onCreate must run first, because it sets the static context, preferences,
 * lock and configs the rest reads.
 */
package com.jalnozo.shieldsmb;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import app.context.DrawableIds;
import app.context.StringIds;

import app.notification.NotificationChannels;
import app.util.log.AppUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShieldSMBService extends Service {

    static final String LOG_TAG = "ShieldSMBService";

    /**
     * True when a network- or intent-triggered restart may run. It is cleared right after a
     * restart and set back by wifiIdleTimer, so a burst of change events produces one restart.
     */
    private static boolean wifiIdle = true;
    private static CountDownTimer wifiIdleTimer;

    /**
     * Set by onDestroy. ServerStateLoop checks it at the top of each pass and again inside its
     * wait loop, and exits when it is set.
     */
    private static boolean shuttingDown;
    /**
     * Set when ServerStartTask begins and cleared only when the reflective shutdown call succeeds.
     * The stop and restart branches of the state loop skip shutdown when it is false.
     */
    private static boolean serverStarted;
    /**
     * Volatile because stopMediaScan clears it from another thread while the scan thread loops on
     * it.
     */
    private static volatile boolean mediaScanActive = true;
    /**
     * Cached grant. Once it is true, ensurePermissions returns without checking or prompting
     * again.
     */
    private static boolean permissionsGranted;
    private static Context appContext;
    private static SharedPreferences prefs;
    /**
     * These two classes are loaded once by loadJlanClasses and kept static, so a later service
     * instance reuses them. Every reflective helper below relies on them inside a catch-all block.
     */
    private static Class<?> jlanServerClass;
    private static Class<?> notifyHandlerClass;
    private static Thread mediaScanThread;
    private static Runnable serverThread;
    /**
     * Held for the whole sleep-and-check of the boot thread and of each network-check thread.
     * Delayed probes therefore run one after another instead of overlapping.
     */
    private Object restartLock = new Object();
    /**
     * Monitor for serverState changes and the handoff to ServerStateLoop. It is created in
     * onCreate and is null until then.
     */
    private Object stateLock;
    private StorageManager storageManager;
    private ConnectivityManager connectivityManager;
    /**
     * Last site-local address found on eth0 or wlan0, or received by intent. A null value makes
     * the network check give up before restarting.
     */
    private static InetAddress bindAddress;

    /**
     * Lock object fetched from the loaded jar after a start. Notifications on it wake the
     * media-scan thread.
     */
    public static Object scanLock;
    /**
     * On/off as last requested by start, restart or stop. While a transition is still running it
     * can differ from serverState.
     */
    public static volatile boolean serverOn;
    private static volatile int serverState; //0 = off, 1 = switching on, 2 = on, 3 = switching off, 4 = restarting
    /**
     * ensurePermissions waits on this after launching the permission activity, so whatever ends
     * that flow has to notify it, or the waiting thread stays blocked.
     */
    public static Object permissionLock = new Object();

    /**
     * Set by the RESTART_SMB intent before it waits and cleared by restartServer. If another
     * restart runs during the wait, the intent skips its own duplicate restart.
     */
    private static boolean restartRequested;

    /**
     * debugConfig is the parsed asset and releaseConfig is a deep copy without the debug elements.
     * The debug preference picks which one is edited and handed to the server.
     */
    private Document debugConfig;
    private Document releaseConfig;

    /**
     * Clients that asked for state broadcasts. The field is static, but the constructor replaces
     * it with an empty list for each new service instance.
     */
    private static ArrayList<Messenger> replyMessengers;

    static {
        // Debounce window of 4000 ms; onTick does nothing. Example: a restart at t=0 clears
        // wifiIdle, a second request at t=2 s is ignored, and at t=4 s onFinish sets the flag so
        // the next request restarts again.
        wifiIdleTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                wifiIdle = true;
            }
        };
    }

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        private void checkNetwork() {
            // Wait for a "stable" connection by sleeping 5.5 seconds and checking the resulting address
            if (!checkPermissions()) {
                log("Permission not granted, do nothing on network change");
                return;
            }
            // The probe runs on a new thread so the callback returns at once. The 5.5 s sleep
            // happens while holding restartLock, so queued probes each take their turn.
            new Thread() {
                @Override
                public void run() {
                    synchronized (restartLock) {
                        try {
                            sleep(5500);
                        } catch (Exception e) {
                        }
                        log("Slept for 5, running through network change checks");
                        // Acts only when the user last left the server on. eth0 is tried before
                        // wlan0.
                        if (prefs.getBoolean("nv_shieldsmb_last_server_state", false)) {
                            bindAddress = findInterfaceAddress("eth0");
                            if (bindAddress == null) {
                                bindAddress = findInterfaceAddress("wlan0");
                            }
                            if (bindAddress == null) {
                                // Stable address not found, kill off
                                log("No IP detected, kill off!");
                                return;
                            }
                            // Uses the same debounce as the restart intent: the first restart
                            // clears wifiIdle and starts the 4 s timer, and later checks in that
                            // window only log.
                            if (wifiIdle) {
                                log("Restarting server and setting wifiidlestate to false!");
                                restartServer(null);
                                wifiIdle = false;
                                wifiIdleTimer.start();
                            } else {
                                log("WifiIdleState is false, ignore restart");
                            }
                        }
                    }
                }
            }.start();
        }

        // Gaining and losing an Ethernet or Wi-Fi network both run the same check. After a loss,
        // the check can still find an address on the other interface and restart bound to it.
        @Override
        public void onAvailable(Network network) {
            log(network + " is connected!");
            checkNetwork();
        }

        @Override
        public void onLost(Network network) {
            log(network + " is lost! Reconnect to old IP if available");
            checkNetwork();
        }
    };

    /**
     * The thread that does the slow start and stop work. oldState carries the state to publish
     * when the work ends, and it is published at the top of the next pass under stateLock.
     * setState and notifyAll therefore wake waiters, such as the RESTART_SMB intent, only after
     * the transition has finished.
     */
    private class ServerStateLoop implements Runnable {
        @Override
        public void run() {
            int oldState = -1;
            while (true) {
                if (shuttingDown) {
                    break;
                }
                synchronized (stateLock) {
                    // -1 means there is nothing to publish, so the first pass after onCreate goes
                    // straight to waiting.
                    if (oldState == 2 || oldState == 0) {
                        setState(oldState);
                        stateLock.notifyAll();
                        oldState = -1;
                    }
                    // Sleeps while the state is settled (0 or 2). startServer, stopServer and
                    // restartServer set 1, 3 or 4 and notify to wake it.
                    while (serverState == 2 || serverState == 0) {
                        if (shuttingDown) return;
                        try {
                            stateLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // The switch runs outside stateLock, so requests can still take the lock and read
                // the state. They refuse to act until the state is back at 0 or 2.
                switch (serverState) {
                    // Stops the server and the media-scan thread when a server was started, then
                    // publishes 0 on the next pass.
                    case 3 : //shutdown
                        if (serverStarted) {
                            log("Server shutting down, kill everything.");
                            JlanServerControl.shutdownServer();
                            stopMediaScan();
                        }
                        oldState = 0;
                        continue;
                    // There is no break here. After shutting down and pausing 2.5 s, a restart
                    // falls through into the start branch; when nothing was running it starts
                    // straight away.
                    case 4 : // restart
                        if (serverStarted) {
                            JlanServerControl.shutdownServer();
                            stopMediaScan();
                            log("Server restarting, kill everything");
                            try {
                                Thread.sleep(2500);
                            } catch (InterruptedException e) {
                            }
                        }
                    case 1 : // turn on
                        // On a permission denial, the remembered on state is cleared so boot and
                        // network handling stop retrying, and the state returns to 0.
                        if (!ensurePermissions()) {
                            storeServerState(false);
                            oldState = 0;
                            continue;
                        }
                        // The server is constructed on its own thread. The fixed 2.5 s pause comes
                        // before the scan lock is read from the jar; a still-null lock is treated
                        // as a failed start, and the server is shut down.
                        serverThread = new ServerStartTask();
                        new Thread(serverThread, "JLANServerThread").start();
                        try {
                            Thread.sleep(2500);
                        } catch (InterruptedException e1) {
                        }
                        scanLock = ScanLockHelper.getScanLock();
                        if (scanLock == null) {
                            log("Scan lock was not passed from NotifyHandler to main service, shut it down!");
                            JlanServerControl.shutdownServer();
                            oldState = 0;
                            continue;
                        }
                        log("Obtained scan lock, starting mediascanthread");
                        //looks like server started
                        if (mediaScanThread != null) {
                            log("Old media scan thread is not null");
                            stopMediaScan();
                        }
                        // Set before the new thread starts, because the runnable's loop exits at
                        // once when this flag is false.
                        mediaScanActive = true;
                        mediaScanThread = new Thread(mediaScanRunnable, "MediaScanThread");
                        mediaScanThread.start();
                        oldState = 2;
                        continue;
                    // Any other value starts the next pass without doing any work.
                    default: continue;
                }
            }
        }
    }

    /**
     * Calls the static getScanLock of the loaded change-handler class. Any failure, including the
     * class not being loaded, is printed and yields null.
     */
    private abstract static class ScanLockHelper {
        public static Object getScanLock() {
            try {
                Method getScanLockMethod = notifyHandlerClass.getMethod("getScanLock");
                return getScanLockMethod.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Reflective wrapper over the loaded server class. Every call swallows its exceptions, so a
     * failed shutdown leaves serverStarted unchanged.
     */
    private static class JlanServerControl {

        private Object jlanServer;

        public static void resetShutdownFlags() {
                try {
                    Method resetShutdownFlagsMethod = jlanServerClass.getMethod("resetShutdownFlags");
                    resetShutdownFlagsMethod.invoke(null);
                } catch (Exception e) { }
        }

        public static void shutdownServer() {
            try {
                Method shutdownServerMethod = jlanServerClass.getMethod("shutdownServer");
                shutdownServerMethod.invoke(null);
                serverStarted = false;
            } catch (Exception e) { }
        }

        /**
         * ServerStartTask starts the server only by building this, passing the chosen config
         * Document to the loaded class's one-argument constructor. A failure is silent.
         */
        public JlanServerControl(Document configFile) {
            try {
                Constructor<?> jlanServerConstructor = jlanServerClass.getConstructor(Document.class);
                jlanServer = jlanServerConstructor.newInstance(configFile);
            } catch (Exception e) { }
        }
    }

    /**
     * Resets the jar's shutdown flags before constructing. serverStarted is set before
     * construction, so a later stop or restart calls shutdown even if construction failed.
     */
    private class ServerStartTask implements Runnable {
        @Override
        public void run() {
            JlanServerControl.resetShutdownFlags();
            serverStarted = true;
            if (!prefs.getBoolean("nv_shieldsmb_debug_pref_key", false)) {
                log ("Using non-debug build");
                new JlanServerControl(releaseConfig);
            } else {
                log ("Using debug build");
                new JlanServerControl(debugConfig);
            }
        }
    }

    /**
     * Sends what=6 with the state under server_state_key to each registered messenger and drops
     * any whose send throws. It is synchronized on the service, as register and unregister are, so
     * the list does not change during the iteration.
     */
    private synchronized void broadcastState() {
        log("Broadcasting return state " + serverState);
        Message msg = Message.obtain(null, 6, 0, 0);
        Bundle data = new Bundle();
        data.putInt("server_state_key", serverState);
        msg.setData(data);
        Iterator<Messenger> iter = replyMessengers.iterator();
        while (iter.hasNext()) {
            Messenger m = iter.next();
            try {
                m.send(msg);
            } catch (RemoteException ex) {
                Log.w(LOG_TAG, "Unable to broadcast to dead messenger");
                iter.remove();
            }
        }
    }

    /**
     * Holds scanLock for its whole life and releases it only inside wait. Each notify asks for a
     * rescan unless stopMediaScan has cleared mediaScanActive. An interrupt ends the loop and
     * restores the thread's interrupt flag.
     */
    private Runnable mediaScanRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (scanLock) {
                    while (mediaScanActive) {
                        scanLock.wait();
                        Log.d(LOG_TAG, "Notified by changehandler!");
                        if (mediaScanActive)
                            startMediaScan();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    };

    private static void log(String message) {
        // Messages appear only when the tag is loggable at DEBUG level.
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, message);
        }
    }

    /**
     * Returns at once when both classes are cached. Otherwise it copies the jar from assets into
     * the app data directory if missing, then loads it with the code cache as its optimized
     * directory and the system class loader as parent. It returns false if either class fails to
     * load; onCreate only logs that result.
     */
    private boolean loadJlanClasses(Context context) {
        if (jlanServerClass != null && notifyHandlerClass != null) {
            return true;
        }

        final String jarPath = context.getApplicationInfo().dataDir + "/Resources/alfresco-jlan.jar";
        if (!new File(jarPath).exists()) {
            copyAsset(context, "alfresco-jlan.jar", jarPath);
        }
        final File codeCacheDir = context.getCodeCacheDir();
        DexClassLoader classLoader = new DexClassLoader(jarPath, codeCacheDir.getAbsolutePath(), null, ClassLoader.getSystemClassLoader());
        try {
            jlanServerClass = classLoader.loadClass("org.alfresco.jlan.app.JLANCifsServer");
            notifyHandlerClass = classLoader.loadClass("org.alfresco.jlan.smb.server.notify.NvNotifyChangeHandler");
            return true;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Exception attempting to load JLAN", ex);
            return false;
        }
    }

    /**
     * Binder handed to clients by onBind. Incoming messages are dispatched to ServiceHandler.
     */
    final Messenger messenger = new Messenger(new ServiceHandler());

    public static boolean copyAsset(Context context, String assetName, String assetPath) {
        return AppUtils.copyAsset(context, assetName, assetPath);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The permission check runs on a new thread because ensurePermissions can block until the
        // permission flow notifies permissionLock. The binder is returned immediately.
        new Thread() {
            @Override
            public void run() {
                ensurePermissions();
            }
        }.start();

        return messenger.getBinder();
    }

    public ShieldSMBService() {
        super();
        replyMessengers = new ArrayList<>();
    }

    /**
     * Ignores messages without replyTo and adds a messenger only if no equal one is already
     * listed, so repeated registration does not duplicate broadcasts.
     */
    private synchronized void registerReplyTo(Message msg) {
        Messenger messenger = msg.replyTo;
        if (messenger == null) {
            return;
        }
        Iterator<Messenger> iter = replyMessengers.iterator();
        while (iter.hasNext()) {
            if (iter.next().equals(messenger)) {
                return;
            }
        }
        replyMessengers.add(messenger);
    }

    /**
     * Removes the first equal messenger. An unknown or null replyTo changes nothing.
     */
    private synchronized void unregisterReplyTo(Message msg) {
        Messenger messenger = msg.replyTo;
        if (messenger == null) {
            return;
        }
        Iterator<Messenger> iter = replyMessengers.iterator();
        while (iter.hasNext()) {
            if (iter.next().equals(messenger)) {
                iter.remove();
                return;
            }
        }
    }
    /**
     * Creates a silent channel (IMPORTANCE_NONE, hidden on the lock screen) and a notification
     * whose content intent is an empty Intent. startForeground needs this on Android 8.0 and
     * later, and it reads appContext, which onCreate sets first.
     */
    private Notification buildNotification() {
        String NOTIFICATION_CHANNEL_ID = "SMBChannelID";

        String channelName = "SambaServer Notification";
        NotificationChannel chan = NotificationChannels.createChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setDefaults(0)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(StringIds.notificationTitle))
                .setContentText("blank")
                .setOngoing(false)
                .setAutoCancel(true)
                .build();
        return notification;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The service goes foreground at creation on Android 8.0 and later. The boot, persist
            // and restart intents repeat this call.
            startForeground(1, buildNotification());
        }
        // A load failure is only logged. Later reflective calls then fail inside their own catch
        // blocks.
        if (!loadJlanClasses(getApplicationContext())) {
            log("JLANService failed.");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        shuttingDown = false;
        serverStarted = false;
        // stateLock must exist before the state loop thread starts, because the loop synchronizes
        // on it straight away.
        stateLock = new Object();
        serverState = 0;
        new Thread(new ServerStateLoop()).start();
        storageManager = getSystemService(StorageManager.class);
        log("JLANService initialized!");
        // The configs are parsed before updateDeviceName edits them. Start and restart edit them
        // again later.
        loadConfig();
        updateDeviceName();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Transport types in one request are alternatives, so Ethernet or Wi-Fi networks both
        // trigger the callback.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    @Override
    public void onDestroy() {
        // stopServer queues state 3 before shuttingDown is set. The loop still shuts the server
        // down if it picks the stop up before seeing the flag.
        stopServer(null);
        shuttingDown = true;
        log("JLAN shutting down");
        // The scan thread is stopped while scanLock is still set, because stopMediaScan does
        // nothing when scanLock is null.
        stopMediaScan();
        scanLock = null;
        connectivityManager.unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without all three permissions, every intent is ignored and the service is not recreated
        // by the system.
        if (!checkPermissions()) {
            return Service.START_NOT_STICKY;
        }
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("nv_boot_smb_server")) {
                log("Received boot intent");
                if (prefs.getBoolean("nv_shieldsmb_last_server_state", false)) {
                    log("Previous server state was intended to be on");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForeground(1, buildNotification());
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            synchronized (restartLock) {
                                try {
                                    // Waits 5 s for the network to settle. Under stateLock, the
                                    // server is started only if the state is still 0 and an
                                    // address is found.
                                    sleep(5000);
                                } catch (Exception e) {
                                }
                                synchronized (stateLock) {
                                    if (serverState == 0) {
                                        bindAddress = findInterfaceAddress("eth0");
                                        if (bindAddress == null) {
                                            bindAddress = findInterfaceAddress("wlan0");
                                        }
                                        if (bindAddress != null) {
                                            log("IP is valid, starting server from boot");
                                            startServer(null);
                                        }
                                    } else {
                                        log("Server already on, do nothing from boot");
                                    }
                                }
                            }
                        }
                    }.start();
                    // Sticky, so the service is recreated after being killed while meant to be on.
                    return Service.START_STICKY;
                } else {
                    log("Previous server state intended to be off, do nothing");
                    return Service.START_NOT_STICKY;
                }
            } else if (intent.getAction().equals("make_service_persistent")) {
                // This may block until the permission flow notifies permissionLock. The persist
                // request goes foreground either way.
                if (ensurePermissions()) {
                    log("Permission granted");
                }
                log("Received persist intent");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(1, buildNotification());
                }
                return Service.START_STICKY;
            } else if (intent.getAction().equals("nv_restart_smb_server")) {
                // The extra must hold 4 or 16 bytes. Any other length throws UnknownHostException
                // and leaves bindAddress null, and the restart still proceeds.
                byte[] bytes = intent.getByteArrayExtra("InetAddr");
                if (bytes != null) {
                    try {
                        bindAddress = InetAddress.getByAddress(bytes);
                    } catch (UnknownHostException e) {
                        log("Couldn't resolve IP address");
                        bindAddress = null;
                    }
                } else {
                    bindAddress = null;
                }
                if (wifiIdle) {
                    log("Restarting server and setting wifiidlestate to false!");
                    restartServer(null);
                    wifiIdle = false;
                    wifiIdleTimer.start();
                } else {
                    log("Restart detected but in false state so ignored");
                }
                return Service.START_STICKY;
            } else {
                if (intent.getAction().equals("debug_shieldsmb")) {
                    setDebugMode(true);
                }
                if (intent.getAction().equals("disable_debug_shieldsmb")) {
                    setDebugMode(false);
                }
                if (intent.getAction().equals("com.jalnozo.shieldsmb.RESTART_SMB")) {
                    log("Restart samba server called to reflect new changes to share");

                    if (prefs.getBoolean("nv_shieldsmb_last_server_state", false)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForeground(1, buildNotification());
                        }
                        // When a transition is in progress, this waits for one notify, which
                        // ServerStateLoop gives when it publishes the settled state. If a restart
                        // ran meanwhile it has cleared restartRequested, so this one is skipped.
                        // If the state is still transitional, restartServer cancels.
                        synchronized (stateLock) {
                            try {
                                restartRequested = true;
                                if (serverState == 1 || serverState == 4 || serverState == 3) {
                                    log("Wait for the previous server state to get resolved, these may take a few minutes");
                                    stateLock.wait();
                                }
                                if (restartRequested) {
                                    restartServer(null);
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
        }

        return Service.START_STICKY;
    }



    /**
     * Every state change goes through here, so registered messengers hear about each new value.
     */
    private void setState(int state) {
        serverState = state;
        broadcastState();
    }

    /**
     * Answers one requester with the same what=6 message that broadcastState uses, without
     * registering it.
     */
    private void replyState(Message msg) {
        Messenger messenger = msg.replyTo;
        Message message = Message.obtain(null, 6, 0, 0);
        Bundle data = new Bundle();
        log("State boolean is " + serverState);
        data.putInt("server_state_key", serverState);
        message.setData(data);
        try {
            log("Sending back return state " + serverState);
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startPermissionActivity() {
        final Intent intent = new Intent(this, ShieldSMBPermissionActivity.class);
        intent.setAction("shieldsmbpermissionaction");
        // NEW_TASK is needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns the cached grant when it is true. Otherwise it checks read and write storage and the
     * network-bind permission. If any is missing, it launches the permission activity, waits on
     * permissionLock, and returns whatever setPermissionsGranted left in permissionsGranted. When
     * all are present, it caches true without prompting.
     */
    private boolean ensurePermissions() {
        boolean granted;
        synchronized (permissionLock) {
            granted = permissionsGranted;
            if (!granted){
                    if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(appContext, "nvidia.permission.NET_BIND_SERVICE") != PackageManager.PERMISSION_GRANTED) {
                        startPermissionActivity();

                        try {
                            permissionLock.wait();
                        } catch (InterruptedException e) {
                        }
                    } else {
                        permissionsGranted = true;
                    }
                    granted = permissionsGranted;
                }
            }

         return granted;
    }

    static void setPermissionsGranted(boolean granted) {
        permissionsGranted = granted;
    }

    /**
     * Non-blocking check of the same three permissions. It never prompts and does not touch the
     * cached flag.
     */
    private boolean checkPermissions() {
        synchronized (permissionLock) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(appContext, "nvidia.permission.NET_BIND_SERVICE") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Starts a service in the system settings package by explicit class name, telling it that
     * files changed through SMB.
     */
    private void startMediaScan() {
        // Notify Media scan that changes are made via a service
        Intent startIntent = new Intent();
        startIntent.setClassName("com.android.tv.settings", "com.android.tv.settings.device.storage.ShieldSMBMediaScanService");
        startIntent.setAction("com.android.tv.settings.device.storage.ShieldSMBMediaScanService");
        appContext.startService(startIntent);
    }

    /**
     * Does nothing when scanLock is null. Otherwise it clears the flag and notifies under the lock
     * so a waiting scan thread leaves its loop, interrupts the thread if it is still alive, and
     * drops the reference.
     */
    private void stopMediaScan() {
        if (scanLock != null) {
            synchronized (scanLock) {
                mediaScanActive = false;
                scanLock.notifyAll();
            }
        } else {
            return;
        }
        if (mediaScanThread != null) {
            // Only if the thread has not terminated yet.
            if (mediaScanThread.getState() != Thread.State.TERMINATED) {
                mediaScanThread.interrupt();
            }
            mediaScanThread = null;
            log("De-referenced media scan thread.");
        }
    }

    /**
     * Appends a diskshare named after the volume description, with a driver class, a local path
     * and a size element, to the config the debug preference selects. Missing configs return
     * silently. Any exception, such as a missing shares element, is printed and leaves the partly
     * built share in place.
     */
    private void addRemovableShare(String inShareLabel, String inDescription, long availableSpace, long totalSpace) {
        try{
            if (debugConfig == null || releaseConfig == null) {
                return;
            }

            Document configFile;
            if (!prefs.getBoolean("nv_shieldsmb_debug_pref_key", false)) {
                configFile = releaseConfig;
            } else {
                configFile = debugConfig;
            }

            if (configFile == null) {
                return;
            }
            Element shares = (Element) configFile.getElementsByTagName("shares").item(0);
            Element diskshare = configFile.createElement("diskshare");
            diskshare.setAttribute("name", inDescription);
            diskshare.setAttribute("comment", "blank");
            shares.appendChild(diskshare);
            Node driver = configFile.createElement("driver");
            diskshare.appendChild(driver);
            Node driverClass = configFile.createElement("class");
            driverClass.setTextContent("org.alfresco.jlan.smb.server.disk.JavaFileDiskDriver");
            driver.appendChild(driverClass);
            Node localpath = configFile.createElement("LocalPath");
            // The path is /storage/ plus the label passed in, which updateShares supplies as the
            // file-system UUID. A UUID of 1A2B-3C4D maps to /storage/1A2B-3C4D.
            String sharePath = "/storage/" + inShareLabel;
            localpath.setTextContent(sharePath);
            driver.appendChild(localpath);
            Element size = configFile.createElement("size");
            size.setAttribute("totalSize", Long.valueOf(totalSpace).toString());
            size.setAttribute("freeSize", Long.valueOf(availableSpace).toString());
            diskshare.appendChild(size);
            log("Removable storage avail: " + availableSpace +" total: " + totalSpace);
            log("DiskShare: " + inDescription + " for " + sharePath);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * commit writes synchronously. The new mode applies at the next config edit or start, not to a
     * running server.
     */
    private void setDebugMode(boolean mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("nv_shieldsmb_debug_pref_key", mode);
        editor.commit();
    }

    private InetAddress findInterfaceAddress(String iface) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (ni.getName().equals(iface)) {
                    Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();

                    while (inetAddresses.hasMoreElements()) {
                        InetAddress interfaceAddress = inetAddresses.nextElement();
                        if (!interfaceAddress.isLoopbackAddress() && !interfaceAddress.isLinkLocalAddress()
                                && interfaceAddress.isSiteLocalAddress()) {
                            return interfaceAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the first announceDebug, sessionDebug and Debug elements from the release copy. A
     * missing element throws a NullPointerException, which reaches loadConfig's catch.
     */
    private void removeDebugNodes() {
        if (releaseConfig == null) {
            return;
        }
        Element announceDebug = (Element) releaseConfig.getElementsByTagName("announceDebug").item(0);
        Node parent = announceDebug.getParentNode();
        parent.removeChild(announceDebug);
        Element sessionDebug = (Element) releaseConfig.getElementsByTagName("sessionDebug").item(0);
        parent = sessionDebug.getParentNode();
        parent.removeChild(sessionDebug);
        Element debug = (Element) releaseConfig.getElementsByTagName("Debug").item(0);
        parent = debug.getParentNode();
        parent.removeChild(debug);
    }

    /**
     * Parses the asset into debugConfig, deep-copies its root into a fresh releaseConfig, then
     * strips the debug elements from the copy. On failure the exception is printed, and later
     * edits return early while either config is null.
     */
    private void loadConfig() {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            debugConfig = documentBuilder.parse(getAssets().open("jlanconfig.xml"));

            final Node root = debugConfig.getDocumentElement();
            // normalize merges adjacent text nodes. Whitespace between elements stays as text
            // nodes, which trimChildren counts.
            root.normalize();

            // Create release copy
            releaseConfig = documentBuilder.newDocument();
            Node importNode = releaseConfig.importNode(root, true);
            releaseConfig.appendChild(importNode);
            removeDebugNodes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePref(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The preference is saved first, so the name persists even when the configs are missing. Only
     * the first user element is renamed; if there is none, a user element is added under the first
     * users element.
     */
    private void setUsername(String username) {
        savePref("nv_shieldsmb_username", username);
        if (debugConfig == null || releaseConfig == null) {
            return;
        }
        try {
            if (!prefs.getBoolean("nv_shieldsmb_debug_pref_key", false)) {
                Element user = (Element) releaseConfig.getElementsByTagName("user").item(0);
                if (user != null) {
                    user.setAttribute("name", username);
                } else {
                    Element users = (Element) releaseConfig.getElementsByTagName("users").item(0);
                    user = releaseConfig.createElement("user");
                    user.setAttribute("name", username);
                    users.appendChild(user);
                }
            } else {
                Element user = (Element) debugConfig.getElementsByTagName("user").item(0);
                if (user != null) {
                    user.setAttribute("name", username);
                } else {
                    Element users = (Element)debugConfig.getElementsByTagName("users").item(0);
                    user = debugConfig.createElement("user");
                    user.setAttribute("name", username);
                    users.appendChild(user);
                }
            }
            log("Username saved is: " + username);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The password is stored in preferences, then written as the text of the first password
     * element. When that element is absent, one is created under the first user element.
     */
    private void setPassword(String password) {
        savePref("nv_shieldsmb_password", password);
        if (debugConfig == null || releaseConfig == null) {
            return;
        }
        try {
            if (!prefs.getBoolean("nv_shieldsmb_debug_pref_key", false)) {
                Element passwordElement = (Element) releaseConfig.getElementsByTagName("password").item(0);
                if (passwordElement == null) {
                    Element user = (Element) releaseConfig.getElementsByTagName("user").item(0);
                    passwordElement = releaseConfig.createElement("password");
                    passwordElement.setTextContent(password);
                    user.appendChild(passwordElement);
                } else {
                    passwordElement.setTextContent(password);
                }
            } else {
                Element passwordElement = (Element) debugConfig.getElementsByTagName("password").item(0);
                if (passwordElement == null) {
                    Element user = (Element)debugConfig.getElementsByTagName("user").item(0);
                    passwordElement = debugConfig.createElement("password");
                    passwordElement.setTextContent(password);
                    user.appendChild(passwordElement);
                } else {
                    passwordElement.setTextContent(password);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first three child nodes of shares, whitespace text nodes included, and removes the
     * rest from the end. Removable shares appended by addRemovableShare are dropped this way
     * before updateShares adds the current ones.
     */
    private static void trimChildren(Node parentElement) {
        while (parentElement.getChildNodes().getLength() > 3) {
            parentElement.removeChild(parentElement.getLastChild());
        }
    }

    /**
     * Copies the global device_name setting into the host element's name attribute. A null or
     * empty setting leaves the config unchanged.
     */
    private void updateDeviceName() {
        if (debugConfig == null) {
            return;
        }
        try {
            String deviceName = Settings.Global.getString(appContext.getContentResolver(), "device_name");
            if (deviceName == null) {
                log("Device name not found is null");
                return;
            }
            if (deviceName.equals("")) {
                log("Device name not found is blank");
                return;
            }
            if (!deviceName.matches("[a-zA-Z0-9]*")) {
                log ("Device name limitations, filtering");
                // Only the listed punctuation and spaces are removed; other characters stay.
                // Example: "Living Room TV" becomes "LivingRoomTV".
                deviceName = deviceName.replaceAll("[\\-\\+\\~\\`\\!@#$\\%\\^\\&\\*\\(\\)\\_ :;\\<\\>\\?\\/\\']","");
            }
            // Caps the name at 15 characters, the NetBIOS limit. "BedroomMediaPlayer" becomes
            // "BedroomMediaPla".
            if (deviceName.length() > 15) {
                deviceName = deviceName.substring(0, Math.min(deviceName.length(), 15));
            }
            Element hostNode;
            if (!prefs.getBoolean("nv_shieldsmb_debug_pref_key", false)) {
                hostNode = (Element)releaseConfig.getElementsByTagName("host").item(0);
            } else {
                hostNode = (Element)debugConfig.getElementsByTagName("host").item(0);
            }
            hostNode.setAttribute("name", deviceName);
            log("Device name is: " + deviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the size element of the first diskshare, which updateShares treats as the
     * internal-storage share, with the given free and total byte counts.
     */
    private void updateInternalStorage(long availableSpace, long totalSpace) {
        log("Setting internal storage avail: " + availableSpace + " and total: " + totalSpace);
        if (debugConfig == null || releaseConfig == null) {
            return;
        }
        try {
            Document configFile;
            if (!prefs.getBoolean("nv_shieldsmb_debug_pref_key", false)) {
                configFile = releaseConfig;
            } else {
                configFile = debugConfig;
            }

            if (configFile == null) {
                return;
            }
            NodeList shareNodeList = configFile.getElementsByTagName("diskshare");
            Element diskShareElement = (Element)shareNodeList.item(0);
            Node oldSize = diskShareElement.getElementsByTagName("size").item(0);
            if (oldSize != null) diskShareElement.removeChild(oldSize);
            Element size = configFile.createElement("size");
            size.setAttribute("totalSize", Long.valueOf(totalSpace).toString());
            size.setAttribute("freeSize", Long.valueOf(availableSpace).toString());
            diskShareElement.appendChild(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First trims old removable shares, then walks the storage volumes through the hidden
     * VolumeInfo API by reflection. The primary readable volume updates the first share's sizes,
     * and each readable public volume with a UUID and description gets its own share. Any
     * reflective failure is printed and stops the walk.
     */
    private void updateShares() {
        Element shares = null;
        try {
            if (debugConfig != null && releaseConfig != null) {
                Document configFile;
                if (!prefs.getBoolean("nv_shieldsmb_debug_pref_key", false)) {
                    configFile = releaseConfig;
                } else {
                    configFile = debugConfig;
                }

                if (configFile == null) {
                    return;
                }
                shares = (Element)configFile.getElementsByTagName("shares").item(0);
                if (shares == null) {
                    return;
                }
                trimChildren(shares);
            }
        } catch (Exception e) {
        }

        if (storageManager == null) {
            return;
        }

        log("Attempting to set new shares!");

        try {
            Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
            Method isPrimaryMethod = volumeInfoClass.getMethod("isPrimary");
            Method getTypeMethod = volumeInfoClass.getMethod("getType");
            Method getFsUuidMethod = volumeInfoClass.getMethod("getFsUuid");
            Method getPathMethod = volumeInfoClass.getMethod("getPath");
            Method isMountedReadableMethod = volumeInfoClass.getMethod("isMountedReadable");
            Method getVolumesMethod = StorageManager.class.getMethod("getVolumes");
            Method getBestVolumeDescMethod = StorageManager.class.getMethod("getBestVolumeDescription",volumeInfoClass);
            Field typePublicField = volumeInfoClass.getField("TYPE_PUBLIC");

            // TYPE_PUBLIC is a static field, so the object passed to get is ignored.
            int typePublic = (Integer) typePublicField.get(this);
            List volumes = (List) getVolumesMethod.invoke(storageManager);

            for (Object volumeInfo : volumes) {
                if ((Boolean) isPrimaryMethod.invoke(volumeInfo) && (Boolean) isMountedReadableMethod.invoke(volumeInfo)) {
                    final File volumePath = (File)getPathMethod.invoke(volumeInfo);
                    if (volumePath == null) {
                        log("No file path found for internal storage!");
                        // Returning here also skips any remaining volumes.
                        return;
                    }

                    updateInternalStorage(volumePath.getFreeSpace(), volumePath.getTotalSpace());
                } else if ((Integer) getTypeMethod.invoke(volumeInfo) == typePublic && (Boolean) isMountedReadableMethod.invoke(volumeInfo)) {
                    String fsuuid = (String) getFsUuidMethod.invoke(volumeInfo);
                    String volDesc = (String) getBestVolumeDescMethod.invoke(storageManager, volumeInfo);
                    // Public volumes without a UUID or description are skipped, and the walk goes
                    // on to the next volume.
                    if (fsuuid == null || volDesc == null) {
                        continue;
                    }

                    log("The mounted public volume fsuuid is " + fsuuid);
                    final File volumePath = (File) getPathMethod.invoke(volumeInfo);
                    if (volumePath == null) {
                        log("No file path found for removable storage!");
                        return;
                    }

                    addRemovableShare(fsuuid, volDesc, volumePath.getFreeSpace(), volumePath.getTotalSpace());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only from a settled state (0 or 2) and only when both username and password preferences
     * exist. It refreshes the device name, shares and credentials before setting state 4, so the
     * start task reads the updated config, and it clears restartRequested to absorb a pending
     * RESTART_SMB intent.
     */
    private void restartServer(Message msg) {
        synchronized (stateLock) {
            if (serverState == 2 || serverState == 0) {
                if (!prefs.contains("nv_shieldsmb_username") || !prefs.contains("nv_shieldsmb_password")) {
                    log("No user name and password set, server not started");
                    return;
                }
                updateDeviceName();
                updateShares();
                setUsername(prefs.getString("nv_shieldsmb_username", null));
                setPassword(prefs.getString("nv_shieldsmb_password", null));
                setState(4);
                serverOn = true;
                restartRequested = false;
                stateLock.notifyAll();
                return;
            }
            log("Unknown server state while restarting, cancelled");
        }
    }

    /**
     * Same preconditions and config refresh as restartServer, but it sets state 1. A request made
     * during a transition is dropped without a log message.
     */
    private void startServer(Message msg) {
        synchronized (stateLock) {
            if (serverState == 2 || serverState == 0) {
                if (!prefs.contains("nv_shieldsmb_username") || !prefs.contains("nv_shieldsmb_password")) {
                    log("No user name and password set, server not started");
                    return;
                }
                updateDeviceName();
                updateShares();
                setUsername(prefs.getString("nv_shieldsmb_username", null));
                setPassword(prefs.getString("nv_shieldsmb_password", null));
                setState(1);
                serverOn = true;
                stateLock.notifyAll();
            }
            return;
        }
    }

    /**
     * Needs no credentials. It queues state 3 only from a settled state, and marks the server as
     * requested off.
     */
    private void stopServer(Message msg) {
        synchronized (stateLock) {
            if (serverState == 2 || serverState == 0) {
                setState(3);
                serverOn = false;
                stateLock.notifyAll();
            }
            return;
        }
    }

    /**
     * The stored flag decides whether boot, network and RESTART_SMB handling try to bring the
     * server back.
     */
    private void storeServerState(boolean state) {
        log("Storing last server state as: " + state);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("nv_shieldsmb_last_server_state", state);
        editor.commit();
    }

    class ServiceHandler extends Handler {
        ServiceHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            log("Received Message " + msg.what);
            switch (msg.what) {
                // Start and stop (codes 0 and 4) also store the remembered on/off state before
                // acting. Codes 3 and 6 are not handled here; 6 is the code this service uses for
                // its outgoing state replies.
                case 0 :
                    storeServerState(true);
                    startServer(msg);
                    break;
                case 1 :
                    // When the bundle lacks the key, the fixed fallback value is stored as the
                    // username.
                    setUsername(msg.getData().getString("nvusername","Youllneverseemecoming"));
                    break;
                case 2 :
                    setPassword(msg.getData().getString("nvpasskey", "Youllneverguessthis"));
                    break;
                case 4 :
                    storeServerState(false);
                    stopServer(msg);
                    break;
                case 5 :
                    replyState(msg);
                    break;
                case 7 :
                    registerReplyTo(msg);
                    break;
                case 8 :
                    unregisterReplyTo(msg);
                    break;
                case 9 :
                    restartServer(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
