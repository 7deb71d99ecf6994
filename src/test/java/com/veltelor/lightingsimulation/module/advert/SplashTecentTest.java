/*
 * Checks SplashTecentActivity started through the ad-page action. With the need_start_demo_list
 * extra, it must open MainActivity and finish within two seconds. Without the extra, it must still
 * be open at 1.5 s, be finishing by 2 s, and have started nothing.
 */
package com.veltelor.lightingsimulation.module.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.veltelor.lightingsimulation.module.advert.hotsplash.tecent.SplashTecentActivity;
import com.veltelor.lightingsimulation.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTecentTest {

    private static Intent adPage() {
        Intent intent = new Intent("com.veltelor.lightingsimulation.ad-page");
        // The component comes from the manifest's mapping of the action, so the page is reached
        // the way other callers reach it.
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        return intent;
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every post that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void noAdThenMainPageWhenAsked() {
        Intent intent = adPage().putExtra("need_start_demo_list", true);
        SplashTecentActivity splash = Robolectric.buildActivity(SplashTecentActivity.class, intent).setup().get();
        idle(2000);
        // The started intent names MainActivity explicitly, so its component class is compared
        // directly.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAdWaitsOutTheTimeoutThenOnlyFinishes() {
        SplashTecentActivity splash = Robolectric.buildActivity(SplashTecentActivity.class, adPage()).setup().get();
        // At 1500 ms the page must still be open, and by 2000 ms in total it must be finishing;
        // this brackets its timeout within that half-second.
        idle(1500);
        assertFalse(splash.isFinishing());
        idle(500);
        assertTrue(splash.isFinishing());
        // With no extra, the page only finishes and must not start any other activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
