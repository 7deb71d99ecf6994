/*
 * Process-wide helper that runs work on the main thread or on one shared background thread.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ThreadUtils INSTANCE = new ThreadUtils();

    /**
     * One thread runs the background tasks one at a time in the order they were submitted, so they
     * never overlap.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    /** Runs at once on the main thread, otherwise posts to it. */
    public void runOnUiThread(Runnable task) {
        // Matching loopers means the caller is already on the main thread. Otherwise the task is
        // posted and runs later, after the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public void runInBackground(Runnable task) {
        background.execute(task);
    }
}
