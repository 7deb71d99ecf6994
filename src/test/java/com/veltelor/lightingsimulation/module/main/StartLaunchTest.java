/*
 * Tests the start-up flow. On a first run the launcher waits about 1.5 s and then opens the
 * privacy page, even when the meta_act metadata is ad. Confirming the privacy dialog stores
 * acceptance and starts the main-page action, which leads on to settings. Cancelling stores
 * nothing and starts nothing. Once acceptance is stored, the launcher starts the main page and
 * then the ad-page splash.
 */
package com.veltelor.lightingsimulation.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.advert.hotsplash.tecent.SplashTecentActivity;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import u3.AppConfigManager;

@RunWith(RobolectricTestRunner.class)
public class StartLaunchTest {

    private Intent nextStarted() {
        // Each call takes one intent out of the started queue; null means none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchWaitsThenOpensPrivacyPage() {
        StartLaunchActivity launch = Robolectric.setupActivity(StartLaunchActivity.class);
        // Nothing is started at 1400 ms but something is by 1500 ms in total, so the wait falls
        // within (1400, 1500] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AcceptPrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void launchWithAnAdValueStillOpensThePrivacyPage() {
        Bundle meta = new Bundle();
        // Written into the application info that the package manager returns, so the launcher
        // reads meta_act as if the manifest declared it.
        meta.putString("meta_act", "ad");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        StartLaunchActivity launch = Robolectric.setupActivity(StartLaunchActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Even with meta_act set to ad, a first run still goes to the privacy page.
        assertEquals(AcceptPrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void confirmKeepsAcceptanceAndOpensMainPage() {
        AcceptPrivacyActivity privacy = Robolectric.setupActivity(AcceptPrivacyActivity.class);
        // The dialog is already showing once setup has finished, before any idling.
        assertTrue(privacy.dialog.isShowing());
        // The page and its buttons get a dialog's width, not just what the page asks for.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets layout run so the decor view has a width. On a 1080-pixel display, for
        // example, the check needs at least 972 pixels.
        int width = privacy.dialog.getWindow().getDecorView().getWidth();
        assertTrue(width >= privacy.getResources().getDisplayMetrics().widthPixels * 9 / 10);
        privacy.dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming must have stored acceptance before the next screen is checked.
        assertTrue(AppConfigManager.getInstance().isPrivacyAccepted());
        Intent main = nextStarted();
        // The main page is started by action rather than by class, so the manifest decides which
        // activity receives it.
        assertEquals("com.veltelor.lightingsimulation.main-page", main.getAction());
        assertTrue(privacy.isFinishing());
        // The action resolves to the main page, whose settings entry opens settings.
        assertEquals(MainActivity.class.getName(),
                privacy.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        // Built from the same intent the privacy page sent, so the main page starts as it would in
        // the app.
        MainActivity page = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        page.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancelLeavesWithoutAcceptance() {
        AcceptPrivacyActivity privacy = Robolectric.setupActivity(AcceptPrivacyActivity.class);
        // Cancel must leave acceptance unset, finish the page and start nothing.
        privacy.dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(AppConfigManager.getInstance().isPrivacyAccepted());
        assertTrue(privacy.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void laterLaunchOpensMainPageThenTheSplash() {
        // Storing acceptance before launch sends the launcher down the returning-user path.
        AppConfigManager.getInstance().setPrivacyAccepted(true);
        StartLaunchActivity launch = Robolectric.setupActivity(StartLaunchActivity.class);
        // 100 ms is enough here, unlike the wait of about 1.5 s on a first run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The splash, started last, shows over the main page (the latest start comes first here).
        Intent ad = nextStarted();
        assertEquals("com.veltelor.lightingsimulation.ad-page", ad.getAction());
        assertEquals(SplashTecentActivity.class.getName(),
                launch.getPackageManager().resolveActivity(ad, 0).activityInfo.name);
        // The main page comes out second, so it was started before the splash.
        assertEquals("com.veltelor.lightingsimulation.main-page", nextStarted().getAction());
        assertTrue(launch.isFinishing());
    }
}
