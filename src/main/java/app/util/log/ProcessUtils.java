/*
 * Small process helpers for killing the app's own process, sleeping and starting a plain thread.
 */
package app.util.log;

import android.os.Process;

public abstract class ProcessUtils {
    public static void exitProcess() {
        Process.killProcess(Process.myPid());
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so callers can still see the interrupt after sleep
            // returns early.
            Thread.currentThread().interrupt();
        }
    }

    public static void runInBackground(Runnable task) {
        new Thread(task).start();
    }
}
