/*
 * Stores and reads the exam tables through Room's runtime classes. Three insertion adapters write
 * question-bank rows, test runs and single answers. Two shared statements delete one answer and
 * mark wrong answers as removed. Every write asserts it is not inside a suspending transaction and
 * then runs in its own transaction. Reads go through DBUtil.query, and most bank reads go through
 * queryBank, which releases the cursor and the pooled RoomSQLiteQuery in finally. bindText and
 * bindInteger turn Java nulls into SQL NULL.
 */
package examdb;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import b3.Question;

/**
 * Written by hand in the style of Room 2.4.2's generated code (no room-compiler in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionDao_Impl implements QuestionDao {
  // The database that every adapter and shared statement is built against, and whose transactions
  // the DAO methods open and close.
  private final RoomDatabase __db;

  // Writes with INSERT OR REPLACE, so a question that clashes on a key with an existing row
  // replaces that row instead of failing.
  private final EntityInsertionAdapter<DrivingTestBank> __insertionAdapterOfDrivingTestBank;

  private final EntityInsertionAdapter<TableUserTestInfo> __insertionAdapterOfTableUserTestInfo;

  private final EntityInsertionAdapter<TableQuestionUserTest> __insertionAdapterOfTableQuestionUserTest;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserAnswer;

  private final SharedSQLiteStatement __preparedStmtOfRemoveWrong;

  public QuestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDrivingTestBank = new EntityInsertionAdapter<DrivingTestBank>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes used below: question_id is 1 and car_type
        // is 14.
        return "INSERT OR REPLACE INTO `driving_test_bank` (`question_id`,`question`,`option_a`,`option_b`,`option_c`,`option_d`,`image`,`video`,`qa_type`,`answer`,`analysis`,`chapter_id`,`subject`,`car_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrivingTestBank value) {
        // The integer-like fields go through bindInteger because they can be null; a null
        // questionId is bound as SQL NULL.
        bindInteger(stmt, 1, value.questionId);
        bindText(stmt, 2, value.question);
        bindText(stmt, 3, value.optionA);
        bindText(stmt, 4, value.optionB);
        bindText(stmt, 5, value.optionC);
        bindText(stmt, 6, value.optionD);
        bindText(stmt, 7, value.image);
        bindText(stmt, 8, value.video);
        bindInteger(stmt, 9, value.qaType);
        bindText(stmt, 10, value.answer);
        bindText(stmt, 11, value.analysis);
        bindInteger(stmt, 12, value.chapterId);
        bindInteger(stmt, 13, value.subject);
        bindInteger(stmt, 14, value.carType);
      }
    };
    this.__insertionAdapterOfTableUserTestInfo = new EntityInsertionAdapter<TableUserTestInfo>(__db) {
      @Override
      public String createQuery() {
        // testId is the entity's primary key, so saving the same test again replaces its row, for
        // example to update complete and updateTimeMs.
        return "INSERT OR REPLACE INTO `table_user_test_info` (`testId`,`testType`,`carType`,`subject`,`testStartDateTime`,`testEndDateTime`,`complete`,`updateTimeMs`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableUserTestInfo value) {
        bindText(stmt, 1, value.testId);
        stmt.bindLong(2, value.testType);
        stmt.bindLong(3, value.carType);
        stmt.bindLong(4, value.subject);
        bindText(stmt, 5, value.testStartDateTime);
        bindText(stmt, 6, value.testEndDateTime);
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the same is done for
        // the three flags of an answer row.
        stmt.bindLong(7, value.complete ? 1 : 0);
        stmt.bindLong(8, value.updateTimeMs);
      }
    };
    this.__insertionAdapterOfTableQuestionUserTest = new EntityInsertionAdapter<TableQuestionUserTest>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an aid of 0 into NULL, so SQLite assigns the next key for a fresh
        // answer whose aid was left at 0. A nonzero aid is used as given, and OR ABORT makes a
        // clash with an existing aid throw instead of overwriting.
        return "INSERT OR ABORT INTO `table_question_user_test` (`aid`,`foreignTestId`,`testType`,`foreignQuestionId`,`car_type`,`subject`,`userAnswer`,`answerState`,`hadCheckAnswer`,`hadUserAnswer`,`hadRemoveByWrongFlag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableQuestionUserTest value) {
        // aid is bound as a plain long; the value 0 is the one the SQL above maps to a generated
        // key.
        stmt.bindLong(1, value.aid);
        bindText(stmt, 2, value.foreignTestId);
        stmt.bindLong(3, value.testType);
        stmt.bindLong(4, value.foreignQuestionId);
        stmt.bindLong(5, value.carType);
        stmt.bindLong(6, value.subject);
        bindText(stmt, 7, value.userAnswer);
        stmt.bindLong(8, value.answerState);
        stmt.bindLong(9, value.hadCheckAnswer ? 1 : 0);
        stmt.bindLong(10, value.hadUserAnswer ? 1 : 0);
        stmt.bindLong(11, value.hadRemoveByWrongFlag ? 1 : 0);
      }
    };
    // A SharedSQLiteStatement is compiled once and reused. Each use must pair acquire with
    // release, as deleteUserAnswer does.
    this.__preparedStmtOfDeleteUserAnswer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_question_user_test WHERE foreignTestId = ? AND foreignQuestionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveWrong = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // answerState 2 marks a wrong answer. The update flags every wrong answer to this question
        // in every test and subject, and it keeps the rows, so they drop out of both
        // wrong-question queries.
        final String _query = "UPDATE table_question_user_test SET hadRemoveByWrongFlag = 1 WHERE foreignQuestionId = ? AND answerState = 2";
        return _query;
      }
    };
  }

  @Override
  public void insertQuestions(final List<DrivingTestBank> questions) {
    // Room's guard that throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction. If any row throws, endTransaction runs
      // without setTransactionSuccessful and none of the rows are kept.
      __insertionAdapterOfDrivingTestBank.insert(questions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTestInfo(final TableUserTestInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTableUserTestInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUserAnswer(final TableQuestionUserTest answer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTableQuestionUserTest.insert(answer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserAnswer(final String testId, final int questionId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction opens. The finally block
    // releases it so the next caller can reuse the compiled statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserAnswer.acquire();
    bindText(_stmt, 1, testId);
    _stmt.bindLong(2, questionId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, whether the delete
      // succeeded or threw.
      __preparedStmtOfDeleteUserAnswer.release(_stmt);
    }
  }

  @Override
  public void removeWrong(final int questionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveWrong.acquire();
    _stmt.bindLong(1, questionId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveWrong.release(_stmt);
    }
  }

  @Override
  public List<DrivingTestBank> getAll() {
    // Ownership of the pooled query passes to queryBank, which releases it.
    return queryBank(RoomSQLiteQuery.acquire("SELECT * FROM driving_test_bank ORDER BY question_id", 0));
  }

  @Override
  public List<DrivingTestBank> getSubject1Questions() {
    // The subject is a literal in the SQL, so no arguments are bound; the acquire count is 0.
    return queryBank(RoomSQLiteQuery.acquire("SELECT * FROM driving_test_bank WHERE subject = 1 ORDER BY question_id", 0));
  }

  @Override
  public List<DrivingTestBank> getSubject4Questions() {
    return queryBank(RoomSQLiteQuery.acquire("SELECT * FROM driving_test_bank WHERE subject = 4 ORDER BY question_id", 0));
  }

  @Override
  public List<DrivingTestBank> getWrongQuestions(final int subject) {
    // The IN subquery collapses duplicates. A question answered wrong in several tests appears
    // once, in question_id order. The subject filter applies to the answer rows, not to the bank
    // rows.
    final String _sql = "SELECT * FROM driving_test_bank WHERE question_id IN (SELECT foreignQuestionId FROM table_question_user_test WHERE subject = ? AND answerState = 2 AND hadRemoveByWrongFlag = 0) ORDER BY question_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, subject);
    return queryBank(_statement);
  }

  @Override
  public int getCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM driving_test_bank", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always yields one row. The 0 fallback only covers a cursor that cannot move to
      // its first row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Question> getWrongList() {
    // For each question, MAX(aid) picks its newest wrong answer that has not been removed, and the
    // join adds the bank text. For example, if question 7 was answered wrong with aid 3 and again
    // with aid 9, only the aid 9 row and its userAnswer are returned. Rows are ordered newest
    // first, and answers whose question is not in the bank are dropped by the inner JOIN.
    final String _sql = "SELECT b.question_id AS id, b.question AS content, b.answer AS answer, u.userAnswer AS userAnswer FROM table_question_user_test u JOIN driving_test_bank b ON b.question_id = u.foreignQuestionId WHERE u.aid IN (SELECT MAX(aid) FROM table_question_user_test WHERE answerState = 2 AND hadRemoveByWrongFlag = 0 GROUP BY foreignQuestionId) ORDER BY u.aid DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by position, so indexes 0 to 3 must keep matching the order of the
      // aliases in the SELECT.
      final List<Question> _result = new ArrayList<Question>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Question _item = new Question();
        _item.id = _cursor.getInt(0);
        _item.content = _cursor.isNull(1) ? null : _cursor.getString(1);
        _item.answer = _cursor.isNull(2) ? null : _cursor.getString(2);
        _item.userAnswer = _cursor.isNull(3) ? null : _cursor.getString(3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Resolves every column index by name once, before the loop. If the result lacks one of these
  // columns, getColumnIndexOrThrow throws. Callers hand over the statement, which is released here
  // together with the cursor.
  private List<DrivingTestBank> queryBank(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfOptionA = CursorUtil.getColumnIndexOrThrow(_cursor, "option_a");
      final int _cursorIndexOfOptionB = CursorUtil.getColumnIndexOrThrow(_cursor, "option_b");
      final int _cursorIndexOfOptionC = CursorUtil.getColumnIndexOrThrow(_cursor, "option_c");
      final int _cursorIndexOfOptionD = CursorUtil.getColumnIndexOrThrow(_cursor, "option_d");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
      final int _cursorIndexOfQaType = CursorUtil.getColumnIndexOrThrow(_cursor, "qa_type");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfAnalysis = CursorUtil.getColumnIndexOrThrow(_cursor, "analysis");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfCarType = CursorUtil.getColumnIndexOrThrow(_cursor, "car_type");
      // The list is presized to the row count. An empty result gives an empty list, not null.
      final List<DrivingTestBank> _result = new ArrayList<DrivingTestBank>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DrivingTestBank _item = new DrivingTestBank();
        // Each field is boxed, so a NULL column becomes a Java null instead of the 0 that getInt
        // would return.
        _item.questionId = _cursor.isNull(_cursorIndexOfQuestionId) ? null : _cursor.getInt(_cursorIndexOfQuestionId);
        _item.question = _cursor.isNull(_cursorIndexOfQuestion) ? null : _cursor.getString(_cursorIndexOfQuestion);
        _item.optionA = _cursor.isNull(_cursorIndexOfOptionA) ? null : _cursor.getString(_cursorIndexOfOptionA);
        _item.optionB = _cursor.isNull(_cursorIndexOfOptionB) ? null : _cursor.getString(_cursorIndexOfOptionB);
        _item.optionC = _cursor.isNull(_cursorIndexOfOptionC) ? null : _cursor.getString(_cursorIndexOfOptionC);
        _item.optionD = _cursor.isNull(_cursorIndexOfOptionD) ? null : _cursor.getString(_cursorIndexOfOptionD);
        _item.image = _cursor.isNull(_cursorIndexOfImage) ? null : _cursor.getString(_cursorIndexOfImage);
        _item.video = _cursor.isNull(_cursorIndexOfVideo) ? null : _cursor.getString(_cursorIndexOfVideo);
        _item.qaType = _cursor.isNull(_cursorIndexOfQaType) ? null : _cursor.getInt(_cursorIndexOfQaType);
        _item.answer = _cursor.isNull(_cursorIndexOfAnswer) ? null : _cursor.getString(_cursorIndexOfAnswer);
        _item.analysis = _cursor.isNull(_cursorIndexOfAnalysis) ? null : _cursor.getString(_cursorIndexOfAnalysis);
        _item.chapterId = _cursor.isNull(_cursorIndexOfChapterId) ? null : _cursor.getInt(_cursorIndexOfChapterId);
        _item.subject = _cursor.isNull(_cursorIndexOfSubject) ? null : _cursor.getInt(_cursorIndexOfSubject);
        _item.carType = _cursor.isNull(_cursorIndexOfCarType) ? null : _cursor.getInt(_cursorIndexOfCarType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // A null value is bound as SQL NULL and is never passed to bindString.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // The Integer is unboxed only when it is non-null, so a missing value is stored as NULL and not
  // as 0.
  private static void bindInteger(SupportSQLiteStatement stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  // Reports that this DAO needs no Room type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
