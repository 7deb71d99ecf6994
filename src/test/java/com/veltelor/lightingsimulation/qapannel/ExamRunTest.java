/*
 * Tests the exam run screen end to end: search, scoring, leaving and resuming, layout on a small
 * screen, the timed countdown and the mock pass mark. open loads the session the way the home page
 * does, then builds the run activity. handIn answers every question through the panel helpers in
 * QaPanelTest and returns the text of the result dialog. Each call to open resets the shared
 * QaPanelManager config, so earlier tests do not carry settings over.
 */
package com.veltelor.lightingsimulation.qapannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.view.android.CommonDialog;
import com.veltelor.lightingsimulation.view.android.XWebviewDialog;
import com.nordato.qapannel.QaPanelManager;
import com.nordato.qapannel.QuestionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import common.QuestionInfo;
import exam.ExamManager;
import exam.ExamUtils;
import examdb.PanelConfig;

@RunWith(RobolectricTestRunner.class)
public class ExamRunTest {

    /** Loads the session as the exam home does, then opens the exam run. */
    static ActivityController<ExamTestingActivity> open(int subject, int examType) {
        // A fresh PanelConfig is set before loading, so settings changed by an earlier test do not
        // carry over.
        QaPanelManager.getInstance().setConfig(new PanelConfig());
        ExamManager.getInstance().loadQuestions(RuntimeEnvironment.getApplication());
        ExamManager.getInstance().getSession().getConfig().setSubject(subject).setExamType(examType).save();
        assertTrue(ExamManager.getInstance().loadQuestionData());
        // The run activity reads a "title" extra, so one is always supplied.
        return Robolectric.buildActivity(ExamTestingActivity.class, new Intent().putExtra("title", "T")).setup();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txvMessage)).getText().toString();
    }

    @Test
    public void orderTestSearchesScoresLeavesAndResumes() {
        ActivityController<ExamTestingActivity> controller = open(1, 0);
        ExamTestingActivity run = controller.get();
        QuestionFragment panel = (QuestionFragment) run.getSupportFragmentManager().findFragmentById(R.id.container);
        // The order test for subject 1 shows a total of 100 and no countdown.
        assertEquals("100", panel.numsPanel.totalCountView.getText().toString());
        assertEquals(View.GONE, run.findViewById(R.id.layoutCountDown).getVisibility());

        run.queryButton.performClick();
        XWebviewDialog search = (XWebviewDialog) ShadowDialog.getLatestDialog();
        String stem = QaPanelManager.getInstance().getQuestionInfo().stem;
        // The search dialog's URL holds the current stem, URL-encoded.
        assertEquals("https://www.bing.com/search?q=" + Uri.encode(stem), search.url);
        search.findViewById(R.id.btn_confirm).performClick();
        assertFalse(search.isShowing());

        panel.numsPanel.confirmButton.performClick();
        // Handing in with no answers scores 0 and fails. Cancel closes the dialog and leaves the
        // run open.
        assertEquals("0分 | 遗憾，测试不合格", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        panel.nextButton.performClick();
        panel.nextButton.performClick();
        // After two taps on next the current index is 2, and its question id is the place that
        // should be saved.
        int placeId = QaPanelManager.getInstance().getQuestionInfo().id;
        run.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // Back asks for confirmation first, and confirming finishes the activity. The place is
        // saved as the lifecycle runs down.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(run.isFinishing());
        controller.pause().stop().destroy();

        // The record holds the question id of the place, not its index.
        assertEquals(placeId, ExamUtils.getRecord(1, ExamUtils.toQuestionSet(1)));
        open(1, 0);
        // Reopening the order test resumes at index 2.
        assertEquals(2, QaPanelManager.getInstance().getCurrentIndex());
    }

    /** On a 360×760dp screen each 100-question exam opens with its whole question above the open grid. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void hundredQuestionExamsShowTheQuestionAboveTheGrid() {
        QuestionFragment panel = null;
        // Exam types 0, 1 and 3 are the order, mock and timed tests. For subject 1, each of them
        // opens with 100 questions.
        for (int examType : new int[]{0, 1, 3}) {
            ExamTestingActivity run = open(1, examType).get();
            panel = (QuestionFragment) run.getSupportFragmentManager().findFragmentById(R.id.container);
            Rect shown = new Rect();
            assertTrue(panel.questionView.getGlobalVisibleRect(shown));
            // getGlobalVisibleRect returns true and the visible height equals the full height, so
            // no part of the question is clipped.
            assertEquals(panel.questionView.getHeight(), shown.height());
            assertEquals(View.VISIBLE, panel.numsPanel.panelContainer.getVisibility());
        }
        // The grid scrolls to its last cell, and tapping it opens that question.
        panel.numsPanel.recyclerView.scrollToPosition(99);
        View last = QaPanelTest.number(panel, 99);
        assertEquals("100", QaPanelTest.text(last, R.id.number_text));
        last.performClick();
        assertEquals(99, QaPanelManager.getInstance().getCurrentIndex());
    }

    @Test
    public void timedTestCountsDownSixSecondsAndRestarts() throws InterruptedException {
        ExamTestingActivity run = open(4, 3).get();
        assertEquals(View.VISIBLE, run.findViewById(R.id.layoutCountDown).getVisibility());
        // The timed test shows the countdown, hides the search button and uses a 6000 ms duration.
        assertEquals(View.GONE, run.queryButton.getVisibility());
        assertEquals(6000L, run.countDownView.duration);
        long started = run.countDownView.startTime;
        // The sleep lets the wall clock move, so a restarted startTime is strictly greater than
        // the first one.
        Thread.sleep(5);
        // The widget counts on the wall clock; at zero it calls its listener, which restarts it.
        run.countDownView.listener.onFinish();
        assertTrue(run.countDownView.startTime > started);
        assertEquals(6000L, run.countDownView.duration);
    }

    /** Answers every question in the panel, the first ones wrongly, then hands the exam in. */
    static String handIn(ExamTestingActivity run, int wrong) {
        QuestionFragment panel = (QuestionFragment) run.getSupportFragmentManager().findFragmentById(R.id.container);
        List<QuestionInfo> questions = QaPanelManager.getInstance().getQuestions();
        for (int i = 0; i < questions.size(); i++) {
            Integer[] right = questions.get(i).rightAnswers;
            if (i < wrong) {
                // One option alone is wrong: not the single right one, or only one of several.
                QaPanelTest.pick(panel, right[0] == 0 ? 1 : 0);
            } else {
                for (int option : right) {
                    QaPanelTest.pick(panel, option);
                }
            }
            // Submit is tapped only when it is shown. Otherwise the picks alone are left to record
            // the answer.
            if (panel.questionView.submitButton.getVisibility() == View.VISIBLE) {
                panel.questionView.submitButton.performClick();
            }
            panel.nextButton.performClick();
        }
        // The grid's confirm button hands the exam in, and the result dialog's text is returned.
        panel.numsPanel.confirmButton.performClick();
        return dialogText();
    }

    /** A mock exam is full size; subject 1 counts each right answer once, subject 4 twice; 90 passes. */
    @Test
    public void mockExamScoreAndPassMark() {
        // Subject 1's mock exam has MOCK_SIZE_SUBJECT_1 questions worth 1 point each. 10 wrong
        // answers leave 90, which passes, and 11 wrong leave 89, which fails.
        assertEquals("100分 | 恭喜，测试合格", handIn(open(1, 1).get(), 0));
        assertEquals(ExamManager.MOCK_SIZE_SUBJECT_1, QaPanelManager.getInstance().getQuestions().size());
        assertEquals("90分 | 恭喜，测试合格", handIn(open(1, 1).get(), 10));
        assertEquals("89分 | 遗憾，测试不合格", handIn(open(1, 1).get(), 11));
        // Subject 4's answers are worth 2 points each, so 5 wrong answers leave 90, which passes,
        // and 6 wrong leave 88, which fails.
        assertEquals("100分 | 恭喜，测试合格", handIn(open(4, 1).get(), 0));
        assertEquals(ExamManager.MOCK_SIZE_SUBJECT_4, QaPanelManager.getInstance().getQuestions().size());
        assertEquals("90分 | 恭喜，测试合格", handIn(open(4, 1).get(), 5));
        assertEquals("88分 | 遗憾，测试不合格", handIn(open(4, 1).get(), 6));
    }
}
