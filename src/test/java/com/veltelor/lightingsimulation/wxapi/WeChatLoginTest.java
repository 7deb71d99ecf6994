/*
 * Tests of WeChat sign-in and sharing as they return through WXEntryActivity. WeChatHost installs
 * WeChat's package and builds the intents WeChat would send back, and ServerTests starts the local
 * server and waits for the app's calls to finish. Each case checks the toast, that the next
 * started activity is SettingsActivity, the user held in UserSession, and the last analytics line
 * logged under the tag AnalyticsTracker. The success case goes first from the settings button out
 * to WeChat, then back through the entry activity and the server to the shown user name.
 */
package com.veltelor.lightingsimulation.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerTests;
import stubserver.StubServer;
import stubserver.WeChatHost;
import u3.UserSession;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /**
     * Pops the oldest activity start recorded on the application; each call consumes one.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** What the analytics stand-in logged. */
    private java.util.List<ShadowLog.LogItem> events() {
        // Each tracked event is written to the Robolectric log under this tag.
        return ShadowLog.getLogsForTag("AnalyticsTracker");
    }

    private String lastEvent() {
        // The newest entry; it fails if nothing has been logged yet.
        return events().get(events().size() - 1).msg;
    }

    @Test
    public void loginFromSettingsSavesAndShowsUser() throws Exception {
        // The server must be running and WeChat's package installed before the click, or the SDK
        // would not send its request as a started intent.
        ServerTests.start();
        WeChatHost.install();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(settings.getString(R.string.settings_not_logged_in), settings.userText.getText().toString());
        settings.findViewById(R.id.btnWechatLogin).performClick();
        Intent toWeChat = nextStarted();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The request is rebuilt from the outgoing intent's extras to check that it asks for the
        // user-info scope.
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE_LOGIN";
        resp.errCode = 0;
        // A successful response with a code makes the entry activity log in on the server;
        // settle() waits for that call and its answer on the main looper.
        Robolectric.buildActivity(WXEntryActivity.class, WeChatHost.answer(resp, "WXEntryActivity")).setup();
        ServerTests.settle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The entry activity returns to settings, whose text then matches the saved user's name.
        Intent back = nextStarted();
        assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
        SettingsActivity shown = Robolectric.buildActivity(SettingsActivity.class, back).setup().get();
        assertTrue(shown.userText.getText().toString().startsWith("微信用户"));
        assertEquals(UserSession.instance.getUser().getUserName(), shown.userText.getText().toString());
        assertEquals("LoginEvent(Wechat){success=true}", lastEvent());
    }

    @Test
    public void shareResultOpensSettings() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // A share response needs no server call, so idling the main looper is enough for its toast
        // and the return to settings.
        Robolectric.buildActivity(WXEntryActivity.class, WeChatHost.answer(resp, "WXEntryActivity")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Answers WeChat's login response; each outcome ends on settings with nobody logged in. */
    private String login(int errCode, String code) throws Exception {
        // Returns the newest toast, which can date from an earlier call unless toasts are reset
        // first.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        Robolectric.buildActivity(WXEntryActivity.class, WeChatHost.answer(resp, "WXEntryActivity")).setup();
        ServerTests.settle();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(UserSession.instance.getUser());
        return ShadowToast.getTextOfLatestToast();
    }

    private String lastErrCode() {
        String event = lastEvent();
        assertTrue(event, event.startsWith("LoginEvent(Wechat){success=false, errCode="));
        // Keeps the text between errCode= and the next comma or brace: for {success=false,
        // errCode=400003} the result is 400003.
        return event.replaceFirst("(?s).*errCode=([^,}]*).*", "$1");
    }

    @Test
    public void failedLoginsTakeTheirBranches() throws Exception {
        // Kept so the next server answer can be faulted: dropped, empty 500, or 200 without a
        // user.
        StubServer server = ServerTests.start();
        int tracked = events().size();
        // Cancel (-2) and denial (-4) end before any server call and log no event, so the event
        // count stays the same.
        assertEquals("已取消", login(-2, "C"));
        assertEquals("已拒绝授权", login(-4, "C"));
        assertEquals(tracked, events().size());

        server.faultNext(0, null);
        login(0, "CODE_DROPPED");
        assertEquals("400003", lastErrCode());
        server.faultNext(500, "");
        assertEquals("请重新登录2", login(0, "CODE_500"));
        assertEquals("400002", lastErrCode());
        server.faultNext(200, "{\"code\":0,\"message\":\"ok\"}");
        assertEquals("请重新登录1", login(0, "CODE_NO_USER"));
        assertEquals("400001", lastErrCode());
        // The server refuses a response without a code: tracked with its code, no message.
        ShadowToast.reset();
        assertEquals("登录中…", login(0, null));
        assertEquals("400", lastErrCode());
    }
}
