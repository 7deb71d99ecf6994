/*
 * Tests the settings page: a long press on the feedback text copies the contact string to the
 * clipboard, three entries start their activities, and the login button shows a toast when WeChat
 * is missing.
 */
package com.veltelor.lightingsimulation.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.main.ShareImageQrActivity;
import com.veltelor.lightingsimulation.module.pay.PayOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerTests;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Taps a view and returns the class name of the next activity started in the app. It throws if
     * nothing was started.
     */
    private String clickAndNext(SettingsActivity page, int id) {
        page.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void copiesContactAndOpensEntries() throws Exception {
        // The page loads the configs: with no server, its failure message could be the last toast.
        ServerTests.start();
        SettingsActivity page = Robolectric.setupActivity(SettingsActivity.class);
        // The long press copies the feedback contact string resource to the clipboard.
        page.findViewById(R.id.txvFeedback).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page.getString(R.string.settings_feedback_qq), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(PayOrderActivity.class.getName(), clickAndNext(page, R.id.btnPayOrder));
        assertEquals(ShareImageQrActivity.class.getName(), clickAndNext(page, R.id.btnShareQr));
        assertEquals(MoreAboutActivity.class.getName(), clickAndNext(page, R.id.btnMoreAbout));
        // Without WeChat the login request goes nowhere and says so.
        page.findViewById(R.id.btnWechatLogin).performClick();
        // Idling the main looper lets the login request finish before the asserts check that
        // nothing was started and that the install-WeChat toast appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(page.getString(R.string.tip_install_wechat), ShadowToast.getTextOfLatestToast());
    }
}
