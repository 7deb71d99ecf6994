package exam;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nordato.qapannel.QaPanelManager;
import com.veltelor.lightingsimulation.qapannel.ExamTestHomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.QuestionInfo;
import common.ThreadUtils;
import examdb.DrivingTestBank;
import examdb.QuestionDao;
import examdb.QuestionRepository;

/**
 * The exam screens' questions: the bank's state and the session of the exam to run (its config,
 * questions and question set).
 */
public class ExamManager {

    /** Questions a mock exam draws: 100 for subject 1; subject 4 draws 50, each counting twice. */
    public static final int MOCK_SIZE_SUBJECT_1 = 100;
    public static final int MOCK_SIZE_SUBJECT_4 = 50;

    private static final ExamManager INSTANCE = new ExamManager();

    private final Session session = new Session();

    private volatile boolean loaded;

    public static ExamManager getInstance() {
        return INSTANCE;
    }

    public static class Session {
        private final QaPanelManager.ExamConfig config = new QaPanelManager.ExamConfig();
        private List<QuestionInfo> questions = new ArrayList<>();
        private int questionSet;

        public QaPanelManager.ExamConfig getConfig() {
            return config;
        }

        public List<QuestionInfo> getQuestions() {
            return questions;
        }

        public int getQuestionSet() {
            return questionSet;
        }

        public void setQuestionSet(int questionSet) {
            this.questionSet = questionSet;
        }

        /** Empties the session after an exam; the chosen subject and type stay. */
        public void reset() {
            questions = new ArrayList<>();
            questionSet = 0;
        }
    }

    public Session getSession() {
        return session;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opens the exam database; its first opening fills the bank from the file shipped with the app. */
    public void loadQuestions(Context context) {
        QuestionRepository.getInstance().init(context);
    }

    /** The bank counts as loaded once it holds questions. */
    public void prepare() {
        loaded = dao().getCount() > 0;
    }

    /**
     * Loads the questions of the configured subject and exam type into the session and the panel:
     * 0 order (all, in order, from the kept place on), 1 mock (a random draw), 2 wrong set (the
     * questions answered wrong and still on the wrong list), 3 timed (all, shuffled). An unknown
     * type loads nothing.
     */
    public boolean loadQuestionData() {
        QaPanelManager.ExamConfig config = session.getConfig();
        int subject = config.getSubject();
        List<DrivingTestBank> bank = subject == 1 ? dao().getSubject1Questions() : dao().getSubject4Questions();
        int place = 0;
        switch (config.getExamType()) {
            case 0:
                int kept = ExamUtils.getRecord(subject, ExamUtils.toQuestionSet(subject));
                for (int i = 0; i < bank.size(); i++) {
                    if (bank.get(i).questionId == kept) {
                        place = i;
                    }
                }
                break;
            case 1:
                Collections.shuffle(bank);
                bank = bank.subList(0, Math.min(bank.size(), subject == 1 ? MOCK_SIZE_SUBJECT_1 : MOCK_SIZE_SUBJECT_4));
                break;
            case 2:
                bank = QuestionRepository.getInstance().getWrongQuestions(subject);
                break;
            case 3:
                Collections.shuffle(bank);
                break;
            default:
                return false;
        }
        List<QuestionInfo> questions = ExamTestHomeActivity.toQuestionItems(bank);
        session.questions = questions;
        config.save();
        QaPanelManager.getInstance().setQuestions(questions);
        // The panel may be on screen, so the move happens on the main thread (before the exam opens).
        int start = place;
        ThreadUtils.getInstance().runOnUiThread(() -> QaPanelManager.getInstance().jumpToQuestion(start));
        return true;
    }

    /** Forgets the order tests' places and the answers given in them. */
    public void clearRecords() {
        ExamUtils.clearRecords();
        SupportSQLiteDatabase db = QuestionRepository.getInstance().getDatabase().getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM table_question_user_test WHERE testType = ?", new Object[]{0});
        db.execSQL("DELETE FROM table_user_test_info WHERE testType = ?", new Object[]{0});
    }

    private static QuestionDao dao() {
        return QuestionRepository.getInstance().getDatabase().getTestDao();
    }
}
