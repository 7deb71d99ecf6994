package exam;

import com.nordato.qapannel.QaPanelManager;

import common.QuestionInfo;
import v3.PrefsStore;

/**
 * The question set of a subject and the kept place of its order test.
 */
public final class ExamUtils {

    private static final String KEY_ORDER_PLACE = "KEY_ORDER_PLACE_";

    private ExamUtils() {
    }

    public static int toQuestionSet(int subject) {
        return subject == 1 ? 1 : 4;
    }

    /**
     * Keeps the question the order test of this subject and set stands on, so the next order test
     * resumes there.
     */
    public static void saveRecord(int subject, int questionSet) {
        QuestionInfo current = QaPanelManager.getInstance().getQuestionInfo();
        if (current != null) {
            PrefsStore.getInstance().getPrefs().edit().putInt(key(subject, questionSet), current.id).apply();
        }
    }

    /**
     * The id of the question kept by saveRecord, or 0 when none is kept.
     */
    public static int getRecord(int subject, int questionSet) {
        return PrefsStore.getInstance().getPrefs().getInt(key(subject, questionSet), 0);
    }

    public static void clearRecords() {
        PrefsStore.getInstance().getPrefs().edit()
                .remove(key(1, toQuestionSet(1)))
                .remove(key(4, toQuestionSet(4)))
                .apply();
    }

    private static String key(int subject, int questionSet) {
        return KEY_ORDER_PLACE + subject + "_" + questionSet;
    }
}
