/*
 * Robolectric tests that drive the question panel the way a user would, starting from the home
 * screen. They check that the bank loads, that a home button opens TestQaActivity with a
 * QuestionFragment, and that picking an option grades it, saves a row and colours the number grid.
 * They also cover wrong-answer redo, ending the panel and recreating its screen. QaPanelManager is
 * a process-wide singleton, so every test begins by emptying it. The static helpers openPanel,
 * pick, number and text are also imported by the other panel test classes.
 */
package com.veltelor.lightingsimulation.qapannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.nordato.qapannel.QaPanelManager;
import com.nordato.qapannel.QuestionFragment;
import com.nordato.qapannel.TestQaActivity;
import com.nordato.qapannel.WidgetQuestionViewGroup;
import com.veltelor.lightingsimulation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import examdb.DrivingTestBank;
import examdb.QuestionDao;
import examdb.QuestionRepository;

@RunWith(RobolectricTestRunner.class)
public class QaPanelTest {
    /**
     * The same instance in every test and test class, so answers, score and config would carry
     * over without the reset below.
     */
    private final QaPanelManager manager = QaPanelManager.getInstance();

    /**
     * Runs before each test: the host is cleared and the run ended so no panel state from an
     * earlier test remains.
     */
    @Before
    public void emptyPanel() {
        manager.getPanel().setHost(null);
        manager.end();
    }

    /**
     * setupActivity drives the activity through create, start and resume, so its buttons are ready
     * to click.
     */
    private ExamTestHomeActivity home() {
        return Robolectric.setupActivity(ExamTestHomeActivity.class);
    }

    /** Clicks a home button that starts the panel and opens the TestQaActivity it asks for. */
    static QuestionFragment openPanel(ExamTestHomeActivity home, int buttonId) {
        // The click is expected to start an activity rather than show the panel in place; the next
        // started activity is popped from the application's queue, so each call consumes one
        // start.
        home.findViewById(buttonId).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestQaActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the panel activity's lifecycle, and idling the main looper lets posted
        // fragment transactions finish before the fragment list is read; the question fragment
        // must be the first fragment.
        TestQaActivity panel = Robolectric.buildActivity(TestQaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (QuestionFragment) panel.getSupportFragmentManager().getFragments().get(0);
    }

    static void pick(QuestionFragment panel, int option) {
        // The index counts from zero in option order, so 0 is the option labelled A.
        panel.questionView.optionsView.optionItems.get(option).findViewById(R.id.item_root).performClick();
    }

    static View number(QuestionFragment panel, int position) {
        // Idling first lets the RecyclerView lay out and bind its rows; an unbound position yields
        // no holder and the lookup then fails with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return panel.numsPanel.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return String.valueOf(((android.widget.TextView) root.findViewById(id)).getText());
    }

    /**
     * 150 rows split as 100 for subject 1 plus 50 for subject 4.
     */
    @Test
    public void shippedBankLoadsIntoDrivingTestBank() {
        // The application's start opened the exam database and loaded the bank.
        QuestionDao dao = QuestionRepository.getInstance().getDatabase().getTestDao();
        List<DrivingTestBank> all = dao.getAll();
        assertEquals(150, all.size());
        assertEquals(100, dao.getSubject1Questions().size());
        assertEquals(50, dao.getSubject4Questions().size());
        // Counted by qaType, which must lie in 0..2 or the array index fails; every type must
        // appear at least once and each row needs an answer and an analysis.
        int[] perType = new int[3];
        for (DrivingTestBank q : all) {
            perType[q.qaType]++;
            assertFalse(q.answer.isEmpty() || q.analysis.isEmpty());
        }
        assertTrue(perType[0] > 0 && perType[1] > 0 && perType[2] > 0);
        // A second start finds the bank loaded and does not load it twice.
        QuestionRepository.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals(150, dao.getCount());
    }

    /**
     * The first subject 1 question is true/false with answer A, so picking option 0 grades right:
     * the answer shows, options lock, score and answered count become 1, and grid cell 0 turns to
     * the right background.
     */
    @Test
    public void pickingGradesSavesAndTheNumberPanelJumps() {
        QuestionFragment panel = openPanel(home(), R.id.btnQaPanelSubject1);
        WidgetQuestionViewGroup q = panel.questionView;
        assertEquals("判断题", q.typeText.getText().toString());
        assertEquals("驾驶机动车在道路上行驶时，驾驶人应当随身携带机动车驾驶证。", q.stemText.getText().toString());
        assertEquals("A", text(q.optionsView.optionItems.get(0), R.id.text_num));
        assertEquals("100", panel.numsPanel.totalCountView.getText().toString());
        pick(panel, 0);
        assertEquals("正确答案：A ", q.answerText.getText().toString());
        assertTrue(q.explainText.getText().toString().startsWith("《道路交通安全法》"));
        assertFalse(q.optionsView.canOperate);
        assertEquals(1, manager.getScore());
        assertEquals("1", panel.numsPanel.answeredCountView.getText().toString());
        assertEquals(shadowOf(number(panel, 0).getBackground()).getCreatedFromResId(), R.drawable.sp_widget_question_nums_panel_bg_right);

        // Question 2 answered with option 0 is wrong; idling lets the save and grid update land
        // before they are read.
        number(panel, 1).performClick();
        assertEquals("饮酒后只要不超速，就可以驾驶机动车。", panel.questionView.stemText.getText().toString());
        pick(panel, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shadowOf(number(panel, 1).getBackground()).getCreatedFromResId(), R.drawable.sp_widget_question_nums_panel_bg_wrong);
        // In saved rows answerState 2 marks a wrong answer; the one row holds question 2, subject
        // 1 and the picked index stored as the text "0".
        Cursor wrong = QuestionRepository.getInstance().getDatabase()
                .query("SELECT foreignQuestionId, subject, userAnswer FROM table_question_user_test WHERE answerState = 2", null);
        assertEquals(1, wrong.getCount());
        wrong.moveToFirst();
        assertEquals(2, wrong.getInt(0));
        assertEquals(1, wrong.getInt(1));
        assertEquals("0", wrong.getString(2));

        // Back on the first question its answer shows again, locked.
        panel.prevButton.performClick();
        panel.prevButton.performClick();
        assertTrue(panel.questionView.optionsView.optionItems.get(0).isOptionSelected());
        assertFalse(panel.questionView.optionsView.canOperate);
        assertEquals("正确答案：A ", panel.questionView.answerText.getText().toString());
    }

    /**
     * btnTestDb loads the bank off the main thread, so the loop polls up to 250 times at 20 ms
     * (about 5 s) until all 150 questions are in the manager.
     */
    @Test
    public void homeLoadsBankStartsPracticeAndWrongRedoAndEndsPanel() throws Exception {
        ExamTestHomeActivity home = home();
        home.findViewById(R.id.btnTestDb).performClick();
        for (int i = 0; i < 250 && manager.getQuestions().size() < 150; i++) {
            Thread.sleep(20);
        }
        assertEquals(150, manager.getQuestions().size());

        // The subject 4 button starts practice (examType 0) over that subject's 50 questions;
        // picking option 1 (B) on a question whose answer is A saves a wrong answer.
        QuestionFragment panel = openPanel(home, R.id.btnQaPanelSubject4);
        assertEquals(4, manager.getExamConfig().getSubject());
        assertEquals(0, manager.getExamConfig().getExamType());
        assertEquals(50, manager.getQuestions().size());
        pick(panel, 1); // question 14's answer is A

        // The panel showing takes the wrong questions of subject 4.
        home.findViewById(R.id.btnQaPanelSubject4Wrong).performClick();
        assertEquals(2, manager.getExamConfig().getExamType());
        assertEquals(1, manager.getQuestions().size());
        assertEquals(14, manager.getQuestionInfo().id);
        assertEquals("1", panel.numsPanel.totalCountView.getText().toString());
        assertEquals("雾天行车时，应当开启雾灯和危险报警闪光灯。", panel.questionView.stemText.getText().toString());
        // Subject 1 has no wrong answers yet.
        home.findViewById(R.id.btnQaPanelSubject1Wrong).performClick();
        assertEquals(0, manager.getQuestions().size());

        // Ending finishes the open panel activity; the plain panel button then starts a fresh
        // TestQaActivity, read here from the home activity's own start queue.
        home.findViewById(R.id.btnQaPanelEnd).performClick();
        assertTrue(panel.requireActivity().isFinishing());
        home.findViewById(R.id.btnQaPanel).performClick();
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(TestQaActivity.class.getName(), again.getComponent().getClassName());
        // Turned, the screen keeps one panel.
        ActivityController<TestQaActivity> screen = Robolectric.buildActivity(TestQaActivity.class, again).setup().recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }
}
