/*
 * Robolectric tests of the panel's widgets inside their layouts: the mock-exam count-down in the
 * number grid, folding of the grid, the standalone count-down widgets, and the image and video
 * views of a question. Because the widget package is instrumented, its System.currentTimeMillis
 * follows Robolectric's clock. Time is advanced either by idling the main looper or by pulling a
 * widget's startTime back so the next tick sees the time spent. Listener callbacks are appended to
 * one shared list, whose order the assertions check.
 */
package com.veltelor.lightingsimulation.qapannel;

import static com.veltelor.lightingsimulation.qapannel.QaPanelTest.openPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nordato.qapannel.QaPanelManager;
import com.nordato.qapannel.QuestionFragment;
import com.nordato.qapannel.WidgetImageView;
import com.nordato.qapannel.WidgetQuestionNumsPanel;
import com.nordato.qapannel.WidgetTimeCountDown;
import com.nordato.qapannel.WidgetTimeCountDownV2;
import com.nordato.qapannel.WidgetVideoView;
import com.veltelor.lightingsimulation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.QuestionInfo;

/**
 * The widgets working in the panel with their layouts. Their package is instrumented so that their
 * clock (System.currentTimeMillis) is Robolectric's, which idling moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nordato.qapannel")
public class QaWidgetsTest {
    private final QaPanelManager manager = QaPanelManager.getInstance();
    /**
     * Records listener calls in order; later assertions index into it, so entries added earlier
     * shift the positions.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Clears the singleton manager before each test so no run or host from an earlier test
     * remains.
     */
    @Before
    public void emptyPanel() {
        manager.getPanel().setHost(null);
        manager.end();
    }

    /**
     * Moves the main looper's clock forward, which runs due ticks and, through instrumentation,
     * also advances the widgets' clock.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countDownsShowTheirFormatAndCallTheListenerAtZero() {
        ExamTestHomeActivity home = Robolectric.setupActivity(ExamTestHomeActivity.class);
        // Added before the panel opens so that confirm and time-up from the number panel are both
        // recorded.
        manager.getPanel().addListener(new WidgetQuestionNumsPanel.NumsPanelListener() {
            public void onTimeUp() { calls.add("timeUp"); }
            public void onConfirm() { calls.add("confirm"); }
            public void onExpandChanged(boolean expanded) { }
            public void onDelete() { }
        });
        // A mock exam (type 1) counts down 45 minutes in the number panel.
        QuestionFragment panel = openPanel(home, R.id.btnQaPanelSubject1);
        // Test type 1 is a mock exam of 45 minutes: one second after start the text reads 45:00
        // minus 1 s, that is 44:59.
        manager.config().subject(1).testType(1).start();
        idle(1000);
        assertEquals("44:59", panel.numsPanel.countDownView.timeText.getText().toString());
        panel.numsPanel.confirmButton.performClick();
        // Pulling startTime back by the full mock-exam length makes the elapsed time exceed it, so
        // the next tick shows 00:00 and calls onTimeUp, after the confirm already recorded.
        panel.numsPanel.countDownView.startTime -= QaPanelManager.MOCK_EXAM_MILLIS;
        idle(1000);
        assertEquals("00:00", panel.numsPanel.countDownView.timeText.getText().toString());
        assertEquals("[confirm, timeUp]", calls.toString());
        // The grid opens and folds as asked.
        panel.numsPanel.setExpanded(false);
        assertEquals(View.GONE, panel.numsPanel.panelContainer.getVisibility());
        panel.numsPanel.setExpanded(true);
        assertEquals(View.VISIBLE, panel.numsPanel.panelContainer.getVisibility());

        // A count-down whose screen closes stops ticking.
        ActivityController<ExamTestHomeActivity> host = Robolectric.buildActivity(ExamTestHomeActivity.class).setup();
        // Created by hand and added to a separate host, so that destroying that host affects only
        // this widget.
        WidgetTimeCountDown alone = new WidgetTimeCountDown(host.get(), null);
        ((ViewGroup) host.get().findViewById(android.R.id.content)).addView(alone);
        alone.start(60000);
        host.pause().stop().destroy();
        // A pending message of what 1 would mean the count-down still ticks after its activity is
        // gone.
        assertFalse(alone.handler.hasMessages(1));

        // Shows the time left in seconds with one decimal: 3590 ms minus 100 ms idled leaves 3490
        // ms, shown as 3.4, so the fraction is cut, not rounded.
        WidgetTimeCountDownV2 v2 = new WidgetTimeCountDownV2(panel.requireContext(), null);
        v2.setTimeCountDownListener(() -> calls.add("v2"));
        v2.start(3590);
        idle(100);
        assertEquals("3.4", v2.timeText.getText().toString());
        // Pulling startTime back 4000 ms pushes elapsed past the 3590 ms total, so the text clamps
        // to 0.0 and the listener fires; it is the third entry after confirm and timeUp.
        v2.startTime -= 4000;
        idle(100);
        assertEquals("0.0", v2.timeText.getText().toString());
        assertEquals("v2", calls.get(2));
    }

    @Test
    public void questionMediaShowInTheQuestionView() throws Exception {
        QuestionFragment panel = openPanel(Robolectric.setupActivity(ExamTestHomeActivity.class), R.id.btnQaPanelSubject1);
        // Index 11 in subject 1 holds a question with an image; the bitmap decodes off the main
        // thread, so the loop sleeps and idles up to 250 times until the view becomes visible.
        manager.jumpToQuestion(11); // the stop sign question
        WidgetImageView image = panel.questionView.imageView;
        for (int i = 0; i < 250 && image.imageView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals("sign_stop.png", image.imagePath);
        assertEquals(24, ((BitmapDrawable) image.imageView.getDrawable()).getBitmap().getWidth());

        // Replacing the question list with one video question makes the question view show its
        // video widget with the cover visible.
        manager.setQuestions(Collections.singletonList(new QuestionInfo(99, 1, "视频题", new String[]{"正确", "错误"}, "", new Integer[]{0}, null, "v.mp4")));
        WidgetVideoView video = panel.questionView.videoView;
        assertNotNull(video);
        assertEquals(View.VISIBLE, video.cover.getVisibility());
        // It replays when it ends, but not once it has failed twice.
        ShadowVideoView player = shadowOf(video.videoView);
        // Playback is stopped first, so a START state after completion proves the widget restarted
        // it.
        video.videoView.stopPlayback();
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // After two errors a completion no longer restarts playback, leaving it at STOP.
        player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        video.videoView.stopPlayback();
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
    }
}
