package com.veltelor.lightingsimulation.qapannel;

import static com.veltelor.lightingsimulation.qapannel.QaPanelTest.number;
import static com.veltelor.lightingsimulation.qapannel.QaPanelTest.openPanel;
import static com.veltelor.lightingsimulation.qapannel.QaPanelTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;

import com.nordato.qapannel.QaPanelManager;
import com.nordato.qapannel.QuestionFragment;
import com.nordato.qapannel.WidgetQuestionOptionItem;
import com.nordato.qapannel.WidgetQuestionViewGroup;
import com.veltelor.lightingsimulation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import examdb.PanelConfig;
import examdb.QuestionRepository;

/** Selection and grading rules and the answers they save. */
@RunWith(RobolectricTestRunner.class)
public class QaRulesTest {
    private final QaPanelManager manager = QaPanelManager.getInstance();
    private QuestionFragment panel;

    @Before
    public void subject4Practice() {
        manager.getPanel().setHost(null);
        manager.end();
        panel = openPanel(Robolectric.setupActivity(ExamTestHomeActivity.class), R.id.btnQaPanelSubject4);
    }

    /** Saved rows of one question: "userAnswer/answerState/hadUserAnswer", newest last. */
    private String saved(int questionId) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = QuestionRepository.getInstance().getDatabase().query(
                "SELECT userAnswer, answerState, hadUserAnswer, subject, testType FROM table_question_user_test WHERE foreignQuestionId = ? ORDER BY aid",
                new Object[]{questionId})) {
            while (c.moveToNext()) {
                assertEquals(4, c.getInt(3));
                assertEquals(0, c.getInt(4));
                sb.append(sb.length() > 0 ? " " : "").append(c.getString(0)).append('/').append(c.getInt(1)).append('/').append(c.getInt(2));
            }
        }
        return sb.toString();
    }

    private int badgeBackground(int option) {
        WidgetQuestionOptionItem item = panel.questionView.optionsView.optionItems.get(option);
        return shadowOf(item.optionsBtn.background.getBackground()).getCreatedFromResId();
    }

    @Test
    public void multipleChoiceKeepsSeveralAndGradesOnSubmit() {
        manager.jumpToQuestion(8); // question 22, answer ABC
        WidgetQuestionViewGroup q = panel.questionView;
        assertEquals("多选题", q.typeText.getText().toString());
        assertEquals(View.VISIBLE, q.submitButton.getVisibility());
        pick(panel, 0);
        pick(panel, 1);
        // Not graded yet: both stay picked, the answer is hidden, the partial answer is saved as wrong.
        assertEquals("[0, 1]", q.optionsView.getUserAnswer().toString());
        assertTrue(q.optionsView.canOperate);
        assertEquals("", q.answerText.getText().toString());
        assertEquals("0,1/2/1", saved(22));
        // Back on it later: the picks show again, still open and ungraded.
        manager.jumpToQuestion(9);
        manager.jumpToQuestion(8);
        q = panel.questionView;
        assertEquals("[0, 1]", q.optionsView.getUserAnswer().toString());
        assertTrue(q.optionsView.canOperate);
        assertEquals("", q.answerText.getText().toString());
        pick(panel, 2);
        q.submitButton.performClick();
        assertEquals("正确答案：A B C ", q.answerText.getText().toString());
        assertFalse(q.optionsView.canOperate);
        // One row per question in a run: the last answer replaced the earlier ones.
        assertEquals("0,1,2/1/1", saved(22));
        assertEquals(1, manager.getScore());
        assertEquals(R.drawable.sp_widget_question_nums_panel_bg_right, shadowOf(number(panel, 8).getBackground()).getCreatedFromResId());

        // Missing a right option is wrong; the missed ones are marked.
        manager.jumpToQuestion(9); // question 23, answer ABC
        pick(panel, 0);
        panel.questionView.submitButton.performClick();
        assertEquals("0/2/1", saved(23));
        assertEquals(R.drawable.check_icon_bg_right_with_wrong, badgeBackground(1));
        assertEquals(R.drawable.check_icon_bg_right_with_wrong, badgeBackground(2));
        assertEquals(R.drawable.sp_widget_question_nums_panel_bg_wrong, shadowOf(number(panel, 9).getBackground()).getCreatedFromResId());

        // Submitting nothing is wrong and saved as no answer; the untouched question stays plain.
        manager.jumpToQuestion(10);
        panel.questionView.submitButton.performClick();
        assertEquals("/2/0", saved(24));
        assertEquals("", saved(25));
        assertEquals(R.drawable.sp_widget_question_nums_panel_bg, shadowOf(number(panel, 11).getBackground()).getCreatedFromResId());
        assertEquals(1, manager.getScore());
        assertEquals("3", panel.numsPanel.answeredCountView.getText().toString());
    }

    @Test
    public void singleChoicePicksOneAndGradesAtOnceOnlyWithAnswerSync() {
        manager.jumpToQuestion(4); // question 18, single choice, answer B
        pick(panel, 0);
        // Graded at once: wrong pick marked wrong, the right one marked right, options locked.
        assertEquals(R.drawable.template_qa_check_icon_wrong, shadowOf(panel.questionView.optionsView.optionItems.get(0).optionsBtn.checkIcon.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.template_qa_chevk_icon_right, shadowOf(panel.questionView.optionsView.optionItems.get(1).optionsBtn.checkIcon.getBackground()).getCreatedFromResId());
        assertEquals("正确答案：B ", panel.questionView.answerText.getText().toString());
        assertEquals("0/2/1", saved(18));

        PanelConfig noSync = new PanelConfig();
        noSync.answerSync = false;
        manager.setConfig(noSync);
        manager.jumpToQuestion(5); // question 19, answer C
        pick(panel, 0);
        pick(panel, 2);
        // A second pick replaces the first; nothing is graded, the answer is saved.
        assertEquals("[2]", panel.questionView.optionsView.getUserAnswer().toString());
        assertTrue(panel.questionView.optionsView.canOperate);
        assertEquals("", panel.questionView.answerText.getText().toString());
        assertEquals("2/1/1", saved(19));
        assertEquals(0, manager.getScore());
    }
}
