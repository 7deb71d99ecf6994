/*
 * Keeps at most one BiuBiuCar view attached to the window manager. init stores the application
 * context that show() later uses. showFloatWindow adds the car at the bottom end of the screen,
 * and removeFloatWindow detaches it and clears the field so a later show can add it again.
 */
package floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.veltelor.lightingsimulation.view.biubiucar.BiuBiuCar;

/**
 * The car floating over the app, in a window of its own above every screen. Without the
 * overlay permission it opens the system page that grants it instead.
 */
public class FloatWindowManager {

    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    private Context appContext;
    private BiuBiuCar floatCar;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Shows the car with the context given to init.
     */
    public void show() {
        showFloatWindow(appContext);
    }

    public void showFloatWindow(Context context) {
        Context app = context.getApplicationContext();
        // A non-null floatCar means the view is already attached, so repeated calls never add a
        // second one.
        if (floatCar != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(app)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + app.getPackageName()));
            // The intent is started from the application context rather than an activity, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            // Nothing is shown on this path. Once the permission is granted, showFloatWindow has
            // to be called again.
            return;
        }
        float density = app.getResources().getDisplayMetrics().density;
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; earlier releases use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // The size is 120 by 80 dp converted to pixels; at density 2.0 that is 240 by 160 px.
        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) (120 * density),
                (int) (80 * density), type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.setTitle("BiuBiuCar");
        floatCar = new BiuBiuCar(app);
        app.getSystemService(WindowManager.class).addView(floatCar, params);
    }

    public void removeFloatWindow(Context context) {
        if (floatCar == null) {
            return;
        }
        context.getApplicationContext().getSystemService(WindowManager.class).removeView(floatCar);
        // Cleared only after removeView returns, so the next show call attaches a new car.
        floatCar = null;
    }
}
