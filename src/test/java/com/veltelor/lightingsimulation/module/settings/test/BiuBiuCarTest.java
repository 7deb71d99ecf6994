/*
 * Tests the debug screen for the animated car view. The paused Choreographer makes frames advance
 * only as the main looper's clock is moved, and idle moves it in 10 ms steps. The eyes, mouth and
 * body buttons play the JSON typed in the input, or a default when the input is blank or invalid.
 * The float buttons add the car to, and remove it from, the window manager.
 */
package com.veltelor.lightingsimulation.module.settings.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.view.biubiucar.BiuBiuCar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BiuBiuCarTest {

    @Before
    public void framesFollowTheClock() {
        // With the Choreographer paused, animation frames run only as the test advances the clock,
        // which makes the sampled values repeatable.
        ShadowChoreographer.setPaused(true);
    }

    /** Small steps: each frame of an animation then sees its own time. */
    private static void idle(long ms) {
        // Advances in 10 ms steps, so a request that is not a multiple of 10 is rounded up:
        // idle(25) runs three steps.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static boolean carFloats() {
        // Checks whether any root view held by the window manager is the car view.
        return WindowManagerGlobal.getInstance().getWindowViews().stream().anyMatch(v -> v instanceof BiuBiuCar);
    }

    @Test
    public void eyesWithEmptyInputWriteAndPlayTheDefaultThenItsReverse() {
        BiuBiuCarTestActivity screen = Robolectric.setupActivity(BiuBiuCarTestActivity.class);
        // Whitespace-only input counts as empty, so the default is written into the input and
        // played.
        screen.paramsInput.setText("  ");
        screen.findViewById(R.id.btnEyes).performClick();
        assertEquals("{\"durationMs\":6500,\"values\":[0.0,5.3,0.0]}", screen.paramsInput.getText().toString());
        // At 3250 ms, half of the 6500 ms duration, the values [0, 5.3, 0] peak at 5.3.
        idle(3250);
        assertEquals(5.3f, screen.carView.eyesRotation, 0.2f);
        // The reversed default follows once the first has ended.
        idle(6500);
        assertEquals(-5.3f, screen.carView.eyesRotation, 0.2f);
        screen.findViewById(R.id.btnClearData).performClick();
        assertEquals("", screen.paramsInput.getText().toString());
    }

    @Test
    public void mouthAndBodyPlayTheJsonInTheInput() {
        BiuBiuCarTestActivity screen = Robolectric.setupActivity(BiuBiuCarTestActivity.class);
        String json = "{\"durationMs\":1000,\"values\":[1.0,2.0]}";
        screen.paramsInput.setText(json);
        screen.findViewById(R.id.btnMouth).performClick();
        idle(500);
        // Halfway through 1000 ms from 1.0 to 2.0, the bounds of 1.2 and 1.8 leave room for easing
        // around 1.5.
        assertTrue(screen.carView.mouthScale > 1.2f && screen.carView.mouthScale < 1.8f);
        screen.findViewById(R.id.btnCarRect).performClick();
        // After 1100 ms both the mouth run and the body run, which started later from the same
        // input, have ended on the last value, 2.0.
        idle(1100);
        assertEquals(2.0f, screen.carView.mouthScale, 0.001f);
        assertEquals(2.0f, screen.carView.bodyScale, 0.001f);
        assertEquals(json, screen.paramsInput.getText().toString());

        // Input that is no JSON is told and plays the default, keeping the text for editing.
        screen.paramsInput.setText("{\"durationMs\":");
        screen.findViewById(R.id.btnMouth).performClick();
        idle(250);
        assertEquals("参数格式错误", ShadowToast.getTextOfLatestToast());
        // The 0.95 is the mouth value 250 ms into the default run.
        assertEquals(0.95f, screen.carView.mouthScale, 0.01f);
        assertEquals("{\"durationMs\":", screen.paramsInput.getText().toString());
    }

    @Test
    public void floatButtonsShowAndRemoveTheCarOverTheApp() {
        // Granting overlay permission first lets the show button add the car window.
        ShadowSettings.setCanDrawOverlays(true);
        BiuBiuCarTestActivity screen = Robolectric.setupActivity(BiuBiuCarTestActivity.class);
        screen.findViewById(R.id.btnShowFloat).performClick();
        assertTrue(carFloats());
        screen.findViewById(R.id.btnRemoveFloat).performClick();
        // Idling lets the removal finish before the window list is checked.
        idle(100);
        assertFalse(carFloats());
    }
}
