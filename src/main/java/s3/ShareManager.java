/*
 * Wraps a bitmap in a WeChat image message with a small JPEG thumbnail and sends it to a single
 * chat through the WeChat API held by PayManager.
 */
package s3;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;

import payment.PayManager;

/**
 * Shares to a WeChat chat; WeChat's answer comes back through wxapi.WXEntryActivity.
 */
public class ShareManager {

    private static final ShareManager INSTANCE = new ShareManager();

    private static final int THUMB_SIZE = 120;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void shareBitmap(Bitmap bitmap) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is 120 px wide, with its height scaled to keep the aspect ratio; for
        // example, a 1080 by 1920 bitmap gives 120 by 213 (integer division).
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth(), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The thumbnail is compressed at JPEG quality 80 and passed to WeChat as thumbData bytes.
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        message.thumbData = out.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is made unique per millisecond so WeChat's reply can be matched to
        // this request.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession targets a single chat rather than moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        PayManager.getInstance().sendToWeChat(req);
    }
}
