/*
 * Shows toasts with the application context saved by init; show and showSuccess differ only in
 * short versus long duration. Both post to a main-looper Handler, so callers on any thread get the
 * toast later on the main thread. init must run before the posted toast executes.
 */
package v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: the toast is posted to the main thread.
 */
public final class ToastUtil {

    private static Context appContext;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void init(Context context) {
        // Keeping the application context rather than the one passed in avoids holding on to an
        // activity.
        appContext = context.getApplicationContext();
    }

    public static void show(String message) {
        MAIN.post(() -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show());
    }

    public static void showSuccess(String message) {
        MAIN.post(() -> Toast.makeText(appContext, message, Toast.LENGTH_LONG).show());
    }
}
