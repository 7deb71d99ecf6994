package share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import s3.ShareManager;
import v3.Logger;

/**
 * Shares the current page to WeChat as a picture.
 */
public final class ShareHelper {

    public static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    /**
     * Draws the page holding the trigger view and hands it to WeChat; source and type only go to
     * the log.
     */
    public void share(Activity activity, View trigger, int source, int type) {
        View page = trigger.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        page.draw(canvas);
        Logger.debug("ShareHelper", "share from " + activity.getLocalClassName() + " source " + source + " type " + type);
        ShareManager.getInstance().shareBitmap(bitmap);
    }
}
