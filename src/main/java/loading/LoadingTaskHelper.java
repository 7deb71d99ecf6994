/*
 * Creates and shows the optional non-cancelable dialog on the calling thread, then runs the task
 * on a new plain thread. The result is posted back through MainHandler. There the dialog is
 * dismissed only if it is still showing and the activity is not destroyed, and the callback is
 * skipped entirely once the activity is destroyed.
 */
package loading;

import android.app.Activity;
import android.app.ProgressDialog;

import util.MainHandler;

/**
 * Runs a task off the main thread, optionally under a loading dialog, and hands its result to the
 * callback on the main thread.
 */
public final class LoadingTaskHelper {

    public interface Task<T> {
        T call();
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    private LoadingTaskHelper() {
    }

    public static <T> void runWithLoading(Activity activity, String message, Task<T> task, Callback<T> callback) {
        runWithLoadingFlag(true, activity, message, task, callback);
    }

    public static <T> void runWithLoadingFlag(boolean showLoading, Activity activity, String message, Task<T> task, Callback<T> callback) {
        ProgressDialog dialog = null;
        if (showLoading) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        }
        // A final copy so the lambdas below can capture the dialog, which stays null when
        // showLoading is false.
        final ProgressDialog loading = dialog;
        // Each call starts its own thread; there is no pool or queue.
        new Thread(() -> {
            T result = task.call();
            MainHandler.getInstance().post(() -> {
                if (loading != null && loading.isShowing() && !activity.isDestroyed()) {
                    loading.dismiss();
                }
                // The result is dropped when the activity has been destroyed, so the callback
                // never touches a dead screen.
                if (!activity.isDestroyed()) {
                    callback.onResult(result);
                }
            });
        }).start();
    }
}
