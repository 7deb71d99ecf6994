package com.veltelor.lightingsimulation.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jiguang.analytics.android.api.Event;
import cn.jiguang.analytics.android.api.LoginEvent;
import k3.AnalyticsTracker;
import stubserver.ServerTests;
import stubserver.WeChatHost;
import u3.UserSession;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loginFromSettingsSavesAndShowsUser() throws Exception {
        ServerTests.start();
        WeChatHost.install();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(settings.getString(R.string.settings_not_logged_in), settings.userText.getText().toString());
        settings.findViewById(R.id.btnWechatLogin).performClick();
        Intent toWeChat = nextStarted();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE_LOGIN";
        resp.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class, WeChatHost.answer(resp, "WXEntryActivity")).setup();
        ServerTests.settle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Intent back = nextStarted();
        assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
        SettingsActivity shown = Robolectric.buildActivity(SettingsActivity.class, back).setup().get();
        assertTrue(shown.userText.getText().toString().startsWith("微信用户"));
        assertEquals(UserSession.instance.getUser().getUserName(), shown.userText.getText().toString());
        Event event = AnalyticsTracker.getInstance().events.get(AnalyticsTracker.getInstance().events.size() - 1);
        assertTrue(((LoginEvent) event).success);
    }
}
