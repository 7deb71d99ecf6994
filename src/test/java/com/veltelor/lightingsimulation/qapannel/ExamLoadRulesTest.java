/*
 * Tests how ExamManager loads each exam type from the bundled bank and where the order test
 * resumes. The manager and QaPanelManager are singletons shared across tests, so every load first
 * saves the subject and exam type to the session config. load returns the question ids in session
 * order and checks that the panel received the same number of questions. answer saves a practice
 * answer under a subject so that the wrong set has entries.
 */
package com.veltelor.lightingsimulation.qapannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordato.qapannel.QaPanelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.QuestionInfo;
import exam.ExamManager;
import examdb.DrivingTestBank;
import examdb.QuestionRepository;

@RunWith(RobolectricTestRunner.class)
public class ExamLoadRulesTest {

    private final ExamManager manager = ExamManager.getInstance();

    @Before
    public void openBank() {
        // The bank is loaded before each test, because loadQuestionData reads from it.
        manager.loadQuestions(RuntimeEnvironment.getApplication());
    }

    private List<Integer> load(int subject, int examType) {
        // The config is saved before loading, since loadQuestionData builds the session from the
        // saved config.
        manager.getSession().getConfig().setSubject(subject).setExamType(examType).save();
        assertTrue(manager.loadQuestionData());
        List<Integer> ids = new ArrayList<>();
        for (QuestionInfo info : manager.getSession().getQuestions()) {
            ids.add(info.id);
        }
        assertEquals(ids.size(), QaPanelManager.getInstance().getQuestions().size());
        return ids;
    }

    private List<Integer> bankIds(int subject) {
        List<Integer> ids = new ArrayList<>();
        // Keeps the DAO's order, so these ids can be compared with the order test's list.
        for (DrivingTestBank item : QuestionRepository.getInstance().getDatabase().getTestDao().getAll()) {
            if (item.subject == subject) {
                ids.add(item.questionId);
            }
        }
        return ids;
    }

    /** Answers a question in practice (order test) of a subject, right or wrong. */
    private void answer(int subject, int questionId, boolean right) {
        manager.getSession().getConfig().setSubject(subject).setExamType(0).save();
        // The right answer is given as {0}, so the pick 0 is right and the pick 1 is wrong,
        // whatever the question's real answer.
        QaPanelManager.getInstance().saveUserAnswer(questionId, Arrays.asList(right ? 0 : 1), new Integer[]{0});
    }

    @Test
    public void eachExamTypeLoadsItsQuestions() {
        List<Integer> subject1 = bankIds(1);
        List<Integer> subject4 = bankIds(4);
        assertFalse(subject1.isEmpty());
        // Order: the whole subject in bank order; timed and mock: the same questions, drawn at random.
        assertEquals(subject1, load(1, 0));
        // Type 3 draws from the same subject, with the same count and only ids from the bank.
        List<Integer> timed = load(1, 3);
        assertEquals(subject1.size(), timed.size());
        assertTrue(subject1.containsAll(timed));
        List<Integer> mock = load(4, 1);
        // The mock test holds MOCK_SIZE_SUBJECT_4 questions, or fewer when the bank has fewer.
        assertEquals(Math.min(subject4.size(), ExamManager.MOCK_SIZE_SUBJECT_4), mock.size());
        assertTrue(subject4.containsAll(mock));

        // Wrong set: the subject's questions answered wrong, not those right or of the other subject.
        answer(1, subject1.get(0), false);
        answer(1, subject1.get(1), true);
        answer(4, subject4.get(0), false);
        // Each subject's wrong set holds only its own wrong answer. The right answer and the other
        // subject's wrong answer are left out.
        assertEquals(Arrays.asList(subject1.get(0)), load(1, 2));
        assertEquals(Arrays.asList(subject4.get(0)), load(4, 2));

        manager.getSession().getConfig().setExamType(7).save();
        // Exam type 7 matches no type, so loading fails.
        assertFalse(manager.loadQuestionData());
    }

    @Test
    public void onlyTheOrderTestKeepsItsPlacePerSubjectUntilCleared() {
        // A mock test left on its third question keeps no place.
        load(1, 1);
        QaPanelManager.getInstance().jumpToQuestion(2);
        // Closing the run activity through its full lifecycle is what would save a place. After a
        // mock test, the order test still opens on its first question.
        Robolectric.buildActivity(ExamTestingActivity.class).setup().pause().stop().destroy();
        assertEquals(0, load(1, 0).indexOf(QaPanelManager.getInstance().getQuestionInfo().id));

        load(1, 0);
        QaPanelManager.getInstance().jumpToQuestion(4);
        answer(1, QaPanelManager.getInstance().getQuestionInfo().id, false);
        manager.getSession().getConfig().setExamType(0).save();
        // The order test is left on index 4 of subject 1. Subject 4's order test keeps its own
        // place at 0, and subject 1 resumes at 4.
        Robolectric.buildActivity(ExamTestingActivity.class).setup().pause().stop().destroy();
        load(4, 0);
        assertEquals(0, QaPanelManager.getInstance().getCurrentIndex());
        load(1, 0);
        assertEquals(4, QaPanelManager.getInstance().getCurrentIndex());

        // Clearing forgets the place and the order test's answers.
        manager.clearRecords();
        load(1, 0);
        assertEquals(0, QaPanelManager.getInstance().getCurrentIndex());
        // After clearing, the subject 1 wrong set is empty, so the practice answers are gone too.
        assertTrue(load(1, 2).isEmpty());
    }
}
