/*
 * Tests the more-about settings page against the stub server, using the privacy page, version
 * check, notify toggle, coach application and spread-code binding. The click helpers reset the
 * last toast, tap a view on the page or in the latest dialog, settle the pending server calls, and
 * return the toast that followed, or null if none was shown. ServerTests.start must run before any
 * login or API call. The session used by the page is the one from the last login made before the
 * page opens.
 */
package com.veltelor.lightingsimulation.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.DbConstants;
import com.veltelor.lightingsimulation.module.webview.CrmebWebViewActivity;
import com.veltelor.lightingsimulation.module.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import i3.ApiService;
import stubserver.ServerTests;
import stubserver.StubServer;
import u3.AppConfigManager;
import u3.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MoreAboutTest {

    /**
     * Reassigned by each test before any helper that uses it is called.
     */
    private MoreAboutActivity page;

    /**
     * The toast is reset first so that an older toast is never mistaken for this click's result.
     * Settling lets the server response arrive before the toast is read.
     */
    private String click(int id) throws Exception {
        ShadowToast.reset();
        page.findViewById(id).performClick();
        ServerTests.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String clickDialog(int id) throws Exception {
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ServerTests.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Read from the application shadow, so activities started by the page or by a dialog are both
     * seen.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which can be compared
     * with R.drawable values.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Logs in with the given code and reads one config value with that token. Because the login
     * replaces the current session, the order of calls decides who the page sees.
     */
    private String configOf(String wechatCode, String key) throws Exception {
        return ApiService.instance.getApi().queryConfigs(ServerTests.login(wechatCode).getAppToken())
                .execute().body().getInfoConfigs().get(key);
    }

    @Test
    public void pagesTogglesCoachAndSpread() throws Exception {
        ServerTests.start();
        ServerTests.login("CODE_COACH");
        // The coach account applies to be a teacher, so that its spread code can be bound later in
        // this test.
        ApiService.instance.getApi().applyTeacher(UserSession.instance.getToken()).execute();
        String coachCode = configOf("CODE_COACH", "USER_MY_SIMPLE_SPREAD_CODE");
        // The student's login comes last, so the page opens as the student. The next assert bears
        // this out by expecting the student's own code and "-" for no coach.
        String myCode = configOf("CODE_STUDENT", "USER_MY_SIMPLE_SPREAD_CODE");
        page = Robolectric.setupActivity(MoreAboutActivity.class);
        ServerTests.settle();
        assertEquals("自己的:" + myCode + ", 我的教练:-", page.spreadInfoText.getText().toString());

        click(R.id.btnPrivacy);
        Intent privacy = nextStarted();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        // The privacy URL is loaded with a "?t=" query appended, so only the prefix is compared.
        assertTrue(shadowOf(web.pageView.webView).getLastLoadedUrl().startsWith(DbConstants.mPrivacyUrl + "?t="));
        assertEquals(page.getString(R.string.title_privacy_policy), web.pageView.titleBar.titleText.getText().toString());

        // The stub server's default latest version gives the already-up-to-date message.
        assertEquals(page.getString(R.string.app_has_last_version), click(R.id.btnVersion));
        click(R.id.btnNotify);
        // One tap turns notifications off, so the test expects them on by default.
        assertFalse(AppConfigManager.getInstance().isNotifyEnabled());
        assertEquals(R.drawable.toggle_close, icon(R.id.imgToggle));

        assertEquals(R.drawable.toggle_close, icon(R.id.imgApplyToggle));
        click(R.id.btnApply);
        // The apply dialog's positive button sends the application. Its success toast and the
        // toggle switching to open follow.
        assertEquals("申请成功", clickDialog(R.id.btnPositive));
        assertEquals(R.drawable.toggle_open, icon(R.id.imgApplyToggle));

        click(R.id.btnMySpread);
        CrmebWebViewActivity crmeb = Robolectric.buildActivity(CrmebWebViewActivity.class, nextStarted()).setup().get();
        String account = AppConfigManager.getInstance().getString("USER_KEY_CRMEB_ACCOUNT");
        assertTrue(shadowOf(crmeb.pageView.webView).getLastLoadedUrl().contains("account=" + account));
        // The spread page's title is masked until the right title button is tapped, after which it
        // starts with the account.
        assertEquals("******", crmeb.pageView.titleBar.titleText.getText().toString());
        crmeb.pageView.findViewById(R.id.btnRight1).performClick();
        assertTrue(crmeb.pageView.titleBar.titleText.getText().toString().startsWith(account + " | "));

        click(R.id.btnUpdateSpread);
        // Confirming with an empty input is refused with a prompt, and the same dialog is then
        // filled with the coach's code.
        assertEquals("请输入对方账号", clickDialog(R.id.btnPositive));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtInput)).setText(coachCode);
        assertEquals("绑定成功", clickDialog(R.id.btnPositive));
    }

    @Test
    public void aboutUsShowsItsLayout() {
        assertNotNull(Robolectric.setupActivity(AboutUsActivity.class).findViewById(R.id.btnAboutUs));
    }

    @Test
    public void refusalsWithoutLoginOrRightsOrNewestVersion() throws Exception {
        StubServer server = ServerTests.start();
        page = Robolectric.setupActivity(MoreAboutActivity.class);
        ServerTests.settle();
        String loginFirst = page.getString(R.string.tip_login_first);
        // Without a login, the positive button of the apply dialog only asks the user to log in.
        click(R.id.btnApply);
        assertEquals(loginFirst, clickDialog(R.id.btnPositive));
        click(R.id.btnApply);
        // The negative button opens the teacher application URL in the web view.
        clickDialog(R.id.btnNegative);
        assertEquals(ApiService.teacherApplyUrl, nextStarted().getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals(page.getString(R.string.lts_spread_user_tip), click(R.id.btnMySpread));
        assertEquals(loginFirst, click(R.id.btnUpdateSpread));

        // A higher version on the server changes the version toast. The finally block puts the
        // default back even when the assert fails.
        server.latestVersionCode = 2;
        try {
            assertNotEquals(page.getString(R.string.app_has_last_version), click(R.id.btnVersion));
        } finally {
            server.latestVersionCode = 1;
        }

        // Logged in, but no coach yet: no CRMEB account, and an unknown coach code is refused.
        ServerTests.login("CODE_PLAIN");
        page = Robolectric.setupActivity(MoreAboutActivity.class);
        ServerTests.settle();
        assertEquals("请稍后重试", click(R.id.btnMySpread));
        click(R.id.btnUpdateSpread);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtInput)).setText("999999");
        assertEquals("该推广码不是教练", clickDialog(R.id.btnPositive));
    }
}
