/*
 * Runs the native media server on a background thread and tracks its lifecycle through the started
 * and starting flags. start sets starting, launches a thread that waits for the server before
 * repairing sections, runs runServer on another background thread, and schedules a poller that
 * runs each startup step's start once the server reports ready. runServer waits up to 30 seconds
 * for storage, calls each step's prepare, then calls the native Start. When that returns or
 * throws, the flags are cleared and ProcessUtils.exitProcess is called.
 */
package app.server;

import app.context.BaseApplication;
import app.localserver.ServerClient;
import app.server.action.SetStorageLocationAction;
import app.server.listener.BroadcastStartedStep;
import app.server.listener.DatabaseSetupStep;
import app.server.listener.EnvironmentSetupStep;
import app.server.listener.ResourceExtractStep;
import app.server.listener.ServerInitStep;
import app.server.listener.ServerStartupStep;
import app.storage.task.MoveSupportDirTask;
import app.util.log.ProcessUtils;
import app.util.log.ServerLog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obvotia.android.NativePlexMediaServer;
import com.obvotia.mediaserver.MediaServerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Starts, stops and monitors the native media server.
 */
public class ServerController {

    /**
     * Created on demand by getScheduler and shut down by stop. The poller reschedules itself on
     * this field.
     */
    private ScheduledExecutorService scheduler;
    private final List<ServerStartupStep> listeners = new ArrayList<>();
    /**
     * started is set just before the native Start. starting is set from start until then. Both are
     * cleared when the server thread ends.
     */
    private boolean started;
    private boolean starting;

    private ServerController() {
        registerListeners();
    }

    /**
     * The holder creates the instance when SingletonHolder is first loaded, so registerListeners
     * runs once.
     */
    public static ServerController getInstance() {
        return SingletonHolder.instance;
    }

    private void registerListeners() {
        listeners.add(new DatabaseSetupStep());
        listeners.add(new ResourceExtractStep());
        listeners.add(new EnvironmentSetupStep());
        listeners.add(new ServerInitStep());
        listeners.add(new BroadcastStartedStep());
    }

    /**
     * Asks the media service to enable itself. From Android O on, starting a service from the
     * background requires startForegroundService.
     */
    private void startService() {
        Intent serviceIntent = new Intent(BaseApplication.getInstance(), MediaServerService.class);
        serviceIntent.setAction("enable");
        serviceIntent.putExtra("enabled", true);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            BaseApplication.getInstance().startForegroundService(serviceIntent);
        } else {
            BaseApplication.getInstance().startService(serviceIntent);
        }
    }

    /**
     * Replaces a missing or shut-down executor, so a start after stop gets a working scheduler.
     */
    private ScheduledExecutorService getScheduler() {
        if(scheduler == null || scheduler.isShutdown() || scheduler.isTerminated()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }

        return scheduler;
    }

    /**
     * Blocks in waitForServer and skips the section repair if the server stops starting before it
     * reports running.
     */
    private void ensureSectionsCorrect() {
        if (waitForServer()) {
            NativePlexMediaServer.EnsureSectionsAreCorrect();
        }
    }

    /**
     * Checks every 2 seconds while a start is in progress or done. Once
     * ServerClient.isStartStateMissing returns true, it runs each step's start once and stops
     * rescheduling. If both flags are cleared first, the chain ends without a log line.
     */
    private class ServerStartPoller implements Runnable {
        private Context context;
        private Bundle extras;

        ServerStartPoller (Context context, Bundle extras) {
            this.context = context;
            this.extras = extras;
        }

        @Override
        public void run() {
            if(starting || started) {
                if (ServerClient.isStartStateMissing()) {
                    ServerLog.logInfo("Server detected to be up and running.");
                    for (ServerStartupStep listener : listeners) {
                        listener.start(context, extras);
                    }
                } else {
                    scheduler.schedule(this, 2, TimeUnit.SECONDS);
                }
            }
        }
    }

    private void startServerThread(Context context) {
        runServer(context);
    }

    private void sendStorageResult(final String storageLocation, Boolean result, Bundle extras) {
        new SetStorageLocationAction(storageLocation, result, extras).execute();
    }

    private void startNativeServer(Context context) {
        for (ServerStartupStep listener : listeners) {
            listener.prepare(context);
        }

        ServerLog.logInfo("Starting server.");
        // The flags switch before the native call, so from here on waitForServer and the poller
        // see started.
        started = true;
        starting = false;
        NativePlexMediaServer.Start(context);
        ServerLog.logInfo("Server thread is finishing normally.");
    }

    private void runServer(Context context) {
        try {
            waitForMountPoint();
            MountPointFinder finder = new MountPointFinder();
            if (!finder.isMounted()) {
                ServerLog.logInfo("Server cannot be started because the mount point is not available.");
            } else {
                startNativeServer(context);
            }
        } catch (Exception e) {
            ServerLog.logError("Server thread crashed: %s", Log.getStackTraceString(e));
        } finally {
            started = false;
            starting = false;
            // Reached on every outcome, including a missing mount point or an exception.
            ProcessUtils.exitProcess();
        }
    }

    /**
     * Polls every 500 ms. After 30000 ms it simply returns and leaves the isMounted check in
     * runServer to detect missing storage.
     */
    private void waitForMountPoint() {
        long enterTime = System.currentTimeMillis();
        long timeout = 30000;  // 30 seconds

        // A fresh finder each time so that newly mounted storage is rescanned.
        while (!new MountPointFinder().isMounted()) {
            long waitTime = System.currentTimeMillis() - enterTime;
            if (waitTime < timeout) {
                ProcessUtils.sleep(500);
            } else {
                break;
            }
        }
    }

    public void startInBackground() {
        new Thread(this::ensureSectionsCorrect).start();
    }

    public boolean isServerRunning() {
        return ServerClient.isStartStateMissing();
    }

    /**
     * An empty or null storageLocation restarts the service and reports success at once. Otherwise
     * the support directory is moved to path first, and the reply carries the move's result once
     * onPostExecute runs.
     */
    public void updateStorageLocation(final String storageLocation, String path, Bundle extras) {
        if (TextUtils.isEmpty(storageLocation)) {
            startService();
            sendStorageResult(storageLocation, true, extras);
        } else {
            new MoveSupportDirTask(path) {
                @Override
                protected void onPostExecute(Boolean result) {
                    ServerLog.logInfo("Finished moving application support directory so let's start PMS again.");
                    startService();
                    sendStorageResult(storageLocation, result, extras);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Duplicate calls while starting or started are only logged. The first poll comes 2 seconds
     * later.
     */
    public void start(Context context, Bundle extras) {
        if(!started && !starting) {
            ServerLog.logInfo("Starting server...");
            starting = true;
            startInBackground();
            ProcessUtils.runInBackground(() -> startServerThread(context));
            getScheduler().schedule(new ServerStartPoller(context, extras), 2, TimeUnit.SECONDS);
        } else {
            ServerLog.logInfo("Not starting server because it's already %s.", (started ? "started" : "starting"));
        }
    }

    /**
     * Has no effect until startNativeServer has set started. started is only set after start
     * created the scheduler, so scheduler is non-null here.
     */
    public void stop() {
        if(started) {
            ServerLog.logInfo("Stopping server");
            started = false;
            scheduler.shutdownNow();
            NativePlexMediaServer.Stop();
        }
    }

    /**
     * Polls once a second. Returns true as soon as the server reports running, and false once
     * neither flag is set. Every tenth miss, e.g. after 10 and 20 seconds, logs a progress line.
     */
    public boolean waitForServer() {
        int counter = 0;
        ServerLog.logInfo("Waiting for server...");
        while (!isServerRunning()) {
            if (!started && !starting) {
                ServerLog.logInfo("Server is not starting anymore. Finishing wait.");
                return false;
            }
            counter++;
            if (counter % 10 == 0) {
                ServerLog.logInfo("Server not yet started, waiting longer...");
            }
            SystemClock.sleep(1000);
        }
        ServerLog.logInfo("Server has already started");

        return true;
    }

    private abstract static class SingletonHolder {
        private static ServerController instance = new ServerController();
    }
}
