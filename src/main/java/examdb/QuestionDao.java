package examdb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import b3.Question;

/**
 * Queries of the exam database. Its implementation is the hand-written QuestionDao_Impl.
 */
@Dao
public interface QuestionDao {

    @Query("SELECT * FROM driving_test_bank ORDER BY question_id")
    List<DrivingTestBank> getAll();

    @Query("SELECT * FROM driving_test_bank WHERE subject = 1 ORDER BY question_id")
    List<DrivingTestBank> getSubject1Questions();

    @Query("SELECT * FROM driving_test_bank WHERE subject = 4 ORDER BY question_id")
    List<DrivingTestBank> getSubject4Questions();

    @Query("SELECT COUNT(*) FROM driving_test_bank")
    int getCount();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertQuestions(List<DrivingTestBank> questions);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTestInfo(TableUserTestInfo info);

    @Insert
    void insertUserAnswer(TableQuestionUserTest answer);

    /** Drops the earlier answer to one question in one test run, so each run keeps one per question. */
    @Query("DELETE FROM table_question_user_test WHERE foreignTestId = ? AND foreignQuestionId = ?")
    void deleteUserAnswer(String testId, int questionId);

    /** The bank questions of a subject that have a wrong answer not removed from the wrong list. */
    @Query("SELECT * FROM driving_test_bank WHERE question_id IN (SELECT foreignQuestionId FROM table_question_user_test WHERE subject = ? AND answerState = 2 AND hadRemoveByWrongFlag = 0) ORDER BY question_id")
    List<DrivingTestBank> getWrongQuestions(int subject);

    /** Takes a question off the wrong list; its answers stay saved. */
    @Query("UPDATE table_question_user_test SET hadRemoveByWrongFlag = 1 WHERE foreignQuestionId = ? AND answerState = 2")
    void removeWrong(int questionId);

    /** The wrong-question list: each question's latest wrong answer not removed, newest first. */
    @Query("SELECT b.question_id AS id, b.question AS content, b.answer AS answer, u.userAnswer AS userAnswer FROM table_question_user_test u JOIN driving_test_bank b ON b.question_id = u.foreignQuestionId WHERE u.aid IN (SELECT MAX(aid) FROM table_question_user_test WHERE answerState = 2 AND hadRemoveByWrongFlag = 0 GROUP BY foreignQuestionId) ORDER BY u.aid DESC")
    List<Question> getWrongList();
}
