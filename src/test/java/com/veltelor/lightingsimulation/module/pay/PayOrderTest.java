/*
 * Tests PayOrderActivity against StubServer and WeChatHost. The first test logs in, opens the page
 * from settings, checks the price, pays and inspects the request sent to WeChat. It then answers
 * success twice: the page closes only after the server marks the order paid. The second test pays
 * without logging in and expects the login tip and no start. It then checks the toast that each
 * failure code gives.
 */
package com.veltelor.lightingsimulation.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;
import com.veltelor.lightingsimulation.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerTests;
import stubserver.StubServer;
import stubserver.WeChatHost;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** WeChat answers the payment with this code; the page reads it when it comes back. */
    private String payResult(ActivityController<PayOrderActivity> page, int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The answer is delivered through WXPayEntryActivity, as WeChat would deliver it to the
        // app.
        Robolectric.buildActivity(WXPayEntryActivity.class, WeChatHost.answer(resp, "WXPayEntryActivity")).setup();
        // pause then resume sends the page through its return, where it reads the answer; settle
        // comes before the toast is read.
        page.pause().resume();
        ServerTests.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void paysThroughWeChatAndClosesWhenServerSaysPaid() throws Exception {
        StubServer server = ServerTests.start();
        WeChatHost.install();
        ServerTests.login("CODE_PAY");
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.btnPayOrder).performClick();
        ServerTests.settle();
        ActivityController<PayOrderActivity> page = Robolectric.buildActivity(PayOrderActivity.class, nextStarted()).setup();
        ServerTests.settle();
        // The amount text must equal the server's memberPrice exactly, as a string.
        assertEquals(server.memberPrice, page.get().orderAmountText.getText().toString());

        page.get().findViewById(R.id.btnPayNow).performClick();
        ServerTests.settle();
        Intent toWeChat = nextStarted();
        // The pay request is sent to the WeChat package, and its extras are rebuilt into a PayReq
        // to check the prepay id.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertTrue(req.prepayId.startsWith("wx"));
        // A non-empty outTradeId is what markPaid needs below.
        assertFalse(page.get().outTradeId.isEmpty());

        // Code 0 alone does not close the page: before markPaid, the page stays open with one
        // toast, and after markPaid the same code gives another toast and finishes it.
        assertEquals("订单未支付", payResult(page, 0));
        assertFalse(page.get().isFinishing());
        server.markPaid(page.get().outTradeId);
        assertEquals("会员已开通", payResult(page, 0));
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void payNeedsLoginAndReportsWeChatFailures() throws Exception {
        ServerTests.start();
        WeChatHost.install();
        ActivityController<PayOrderActivity> page = Robolectric.buildActivity(PayOrderActivity.class).setup();
        page.get().findViewById(R.id.btnPayNow).performClick();
        ServerTests.settle();
        // Without login, the page shows the login tip and starts no payment activity.
        assertEquals(page.get().getString(R.string.tip_login_first), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // Each WeChat code gives its own toast; an unknown code such as -5 shows its number after
        // the colon.
        assertEquals("支付失败", payResult(page, -1));
        assertEquals("支付取消", payResult(page, -2));
        assertEquals("支付异常: -5", payResult(page, -5));
    }
}
