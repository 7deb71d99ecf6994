/*
 * Checks ShareImageQrActivity end to end. A user with mySpreadUid u7 is saved, the page is made
 * visible and focused, and its QR is decoded with ZXing: it must hold ApiService.baseUrl plus
 * ?t=u7, with the accent colour at its centre pixel. Toggling the logo must give a new bitmap with
 * the same text and a different centre pixel. Sharing must start an activity whose extras rebuild
 * a SendMessageToWX request with image bytes. Native graphics mode makes the bitmaps hold real
 * pixels that can be decoded.
 */
package com.veltelor.lightingsimulation.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.api.LsUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import i3.ApiService;
import stubserver.WeChatHost;
import u3.UserSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageQrTest {

    /** Waits for the page's QR (made on a worker thread) and decodes it; returns its centre pixel too. */
    private String[] awaitQr(ShareImageQrActivity page, Bitmap old) throws Exception {
        Bitmap qr = null;
        // Polls up to 400 times at 10 ms, about four seconds, and idles the main looper each time
        // so that the worker's result can be posted. A bitmap that is the same object as old
        // counts as not yet replaced.
        for (int i = 0; i < 400 && (qr == null || qr == old); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            BitmapDrawable drawable = (BitmapDrawable) page.qrImage.getDrawable();
            qr = drawable == null ? null : drawable.getBitmap();
        }
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // RGBLuminanceSource takes the ARGB ints as they are, and HybridBinarizer thresholds them,
        // so coloured modules on white still read as dark.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // toHexString of an opaque pixel gives eight hex digits starting with ff, for example
        // ff123456; the test compares these strings.
        return new String[]{text, Integer.toHexString(qr.getPixel(w / 2, h / 2))};
    }

    @Test
    public void qrCarriesSpreadLinkWithOrWithoutLogoAndShares() throws Exception {
        WeChatHost.install();
        // A user as the server's login gives it (this page makes no server call; the graphics
        // mode puts this test in a Robolectric sandbox of its own, apart from the server stand-in).
        String uid = "u7";
        // Gson fills only mySpreadUid, and the page needs nothing more from the user.
        UserSession.instance.saveUser(new Gson().fromJson("{\"mySpreadUid\":\"" + uid + "\"}", LsUser.class));
        ActivityController<ShareImageQrActivity> controller = Robolectric.buildActivity(ShareImageQrActivity.class).setup().visible();
        controller.windowFocusChanged(true);
        ShareImageQrActivity page = controller.get();
        String[] withLogo = awaitQr(page, null);
        // With uid u7 the decoded text must be exactly baseUrl followed by ?t=u7.
        assertEquals(ApiService.baseUrl + "?t=" + uid, withLogo[0]);
        int accent = page.getResources().getColor(R.color.colorAccent);
        assertEquals(Integer.toHexString(accent), withLogo[1]);

        // Kept so the next wait can tell the new bitmap from this one by identity.
        Bitmap first = ((BitmapDrawable) page.qrImage.getDrawable()).getBitmap();
        page.findViewById(R.id.btnLogoToggle).performClick();
        String[] plain = awaitQr(page, first);
        assertEquals(withLogo[0], plain[0]);
        // The text stays the same while the centre changes, so only the middle depends on the logo
        // toggle.
        assertNotEquals(withLogo[1], plain[1]);

        page.findViewById(R.id.btnShare).performClick();
        // The share is read back from the start intent's extras and rebuilt into the SDK request.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        // A non-empty imageData shows that the QR bitmap was encoded into the message.
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }
}
