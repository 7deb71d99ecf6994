/*
 * Room's implementation of the exam database: it builds the SQLite open helper, creates, drops,
 * validates and clears the three tables, and lazily creates the single QuestionDao.
 * createOpenHelper wraps a RoomOpenHelper whose delegate Room calls as the file is created,
 * migrated or opened. The delegate's CREATE statements and the expected TableInfo in
 * onValidateSchema must describe the same columns, or validation reports a mismatch. The first
 * hash passed with the delegate is the same string createAllTables writes into room_master_table.
 * The invalidation tracker watches the same three table names used in every other method here.
 */
package com.veltelor.lightingsimulation.qapannel;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import examdb.QuestionDao;
import examdb.QuestionDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppExamDatabase_Impl extends AppExamDatabase {
  // Volatile so that a DAO published by one thread under the lock in getTestDao is seen fully
  // built by threads that read it without locking.
  public volatile QuestionDao testDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with version 2, matching the @Database version on the parent class.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo entries in
        // onValidateSchema; question_id is a nullable INTEGER primary key, mirrored there by
        // notNull false and primary key position 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `driving_test_bank` (`question_id` INTEGER, `question` TEXT, `option_a` TEXT, `option_b` TEXT, `option_c` TEXT, `option_d` TEXT, `image` TEXT, `video` TEXT, `qa_type` INTEGER, `answer` TEXT, `analysis` TEXT, `chapter_id` INTEGER, `subject` INTEGER, `car_type` INTEGER, PRIMARY KEY(`question_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_user_test_info` (`testId` TEXT NOT NULL, `testType` INTEGER NOT NULL, `carType` INTEGER NOT NULL, `subject` INTEGER NOT NULL, `testStartDateTime` TEXT, `testEndDateTime` TEXT, `complete` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, PRIMARY KEY(`testId`))");
        // aid is the only autoincrement key; the other two tables take their key from the inserted
        // row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_question_user_test` (`aid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `foreignTestId` TEXT, `testType` INTEGER NOT NULL, `foreignQuestionId` INTEGER NOT NULL, `car_type` INTEGER NOT NULL, `subject` INTEGER NOT NULL, `userAnswer` TEXT, `answerState` INTEGER NOT NULL, `hadCheckAnswer` INTEGER NOT NULL, `hadUserAnswer` INTEGER NOT NULL, `hadRemoveByWrongFlag` INTEGER NOT NULL)");
        // INSERT OR REPLACE on a fixed id keeps a single identity row; the stored string is the
        // same first hash passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '873d89f04b62be691a1ac086e7e84588')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `driving_test_bank`");
        _db.execSQL("DROP TABLE IF EXISTS `table_user_test_info`");
        _db.execSQL("DROP TABLE IF EXISTS `table_question_user_test`");
        // Registered callbacks are told after the drop, so they see the tables already gone;
        // mCallbacks may be null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this after createAllTables, so callbacks see the new tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is stored and the invalidation tracker started before user callbacks run, so a
        // callback that queries through this database finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacities 14, 8 and 11 equal each table's column count. Each Column gives name, SQL
        // type, not-null flag, primary key position (1 for the key, 0 otherwise), default value
        // and origin.
        final HashMap<String, TableInfo.Column> _columnsDrivingTestBank = new HashMap<String, TableInfo.Column>(14);
        _columnsDrivingTestBank.put("question_id", new TableInfo.Column("question_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("question", new TableInfo.Column("question", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("option_a", new TableInfo.Column("option_a", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("option_b", new TableInfo.Column("option_b", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("option_c", new TableInfo.Column("option_c", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("option_d", new TableInfo.Column("option_d", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("video", new TableInfo.Column("video", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("qa_type", new TableInfo.Column("qa_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("analysis", new TableInfo.Column("analysis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("chapter_id", new TableInfo.Column("chapter_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("subject", new TableInfo.Column("subject", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivingTestBank.put("car_type", new TableInfo.Column("car_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDrivingTestBank = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDrivingTestBank = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDrivingTestBank = new TableInfo("driving_test_bank", _columnsDrivingTestBank, _foreignKeysDrivingTestBank, _indicesDrivingTestBank);
        // TableInfo.read inspects the table actually in the file; equals compares columns, foreign
        // keys and indices, so an added, removed or retyped column makes this false.
        final TableInfo _existingDrivingTestBank = TableInfo.read(_db, "driving_test_bank");
        if (!_infoDrivingTestBank.equals(_existingDrivingTestBank)) {
          // Tables are checked in a fixed order and the first mismatch is returned with both
          // descriptions; tables after it are not checked.
          return new RoomOpenHelper.ValidationResult(false, "driving_test_bank(com.veltelor.lightingsimulation.qapannel.DrivingTestBank).\n"
                  + " Expected:\n" + _infoDrivingTestBank + "\n"
                  + " Found:\n" + _existingDrivingTestBank);
        }
        final HashMap<String, TableInfo.Column> _columnsTableUserTestInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsTableUserTestInfo.put("testId", new TableInfo.Column("testId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUserTestInfo.put("testType", new TableInfo.Column("testType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUserTestInfo.put("carType", new TableInfo.Column("carType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUserTestInfo.put("subject", new TableInfo.Column("subject", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUserTestInfo.put("testStartDateTime", new TableInfo.Column("testStartDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUserTestInfo.put("testEndDateTime", new TableInfo.Column("testEndDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUserTestInfo.put("complete", new TableInfo.Column("complete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableUserTestInfo.put("updateTimeMs", new TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableUserTestInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableUserTestInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableUserTestInfo = new TableInfo("table_user_test_info", _columnsTableUserTestInfo, _foreignKeysTableUserTestInfo, _indicesTableUserTestInfo);
        final TableInfo _existingTableUserTestInfo = TableInfo.read(_db, "table_user_test_info");
        if (!_infoTableUserTestInfo.equals(_existingTableUserTestInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "table_user_test_info(com.veltelor.lightingsimulation.qapannel.TableUserTestInfo).\n"
                  + " Expected:\n" + _infoTableUserTestInfo + "\n"
                  + " Found:\n" + _existingTableUserTestInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTableQuestionUserTest = new HashMap<String, TableInfo.Column>(11);
        _columnsTableQuestionUserTest.put("aid", new TableInfo.Column("aid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("foreignTestId", new TableInfo.Column("foreignTestId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("testType", new TableInfo.Column("testType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("foreignQuestionId", new TableInfo.Column("foreignQuestionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("car_type", new TableInfo.Column("car_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("subject", new TableInfo.Column("subject", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("userAnswer", new TableInfo.Column("userAnswer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("answerState", new TableInfo.Column("answerState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("hadCheckAnswer", new TableInfo.Column("hadCheckAnswer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("hadUserAnswer", new TableInfo.Column("hadUserAnswer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableQuestionUserTest.put("hadRemoveByWrongFlag", new TableInfo.Column("hadRemoveByWrongFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableQuestionUserTest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableQuestionUserTest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableQuestionUserTest = new TableInfo("table_question_user_test", _columnsTableQuestionUserTest, _foreignKeysTableQuestionUserTest, _indicesTableQuestionUserTest);
        final TableInfo _existingTableQuestionUserTest = TableInfo.read(_db, "table_question_user_test");
        if (!_infoTableQuestionUserTest.equals(_existingTableQuestionUserTest)) {
          return new RoomOpenHelper.ValidationResult(false, "table_question_user_test(com.veltelor.lightingsimulation.qapannel.TableQuestionUserTest).\n"
                  + " Expected:\n" + _infoTableQuestionUserTest + "\n"
                  + " Found:\n" + _existingTableQuestionUserTest);
        }
        // Reached only when all three tables match their expected description.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "873d89f04b62be691a1ac086e7e84588", "ecdd5a9b32f65838606a4a352fc68c95");
    // The helper is named from the Room configuration and uses the callback above, so creation,
    // migration and validation run whenever the factory's helper opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no shadow or view tables, only the three listed tables are observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "driving_test_bank","table_user_test_info","table_question_user_test");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM below block
    // until done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `driving_test_bank`");
      _db.execSQL("DELETE FROM `table_user_test_info`");
      _db.execSQL("DELETE FROM `table_question_user_test`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction even after a failed delete, so no transaction is
      // left open.
      super.endTransaction();
      // The checkpoint writes the write-ahead log back into the main file before VACUUM; the
      // cursor is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open, as when clearAllTables runs inside one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converter classes QuestionDao_Impl reports it needs, keyed by the DAO interface.
    _typeConvertersMap.put(QuestionDao.class, QuestionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations exist, so both the spec set and the migration list are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public QuestionDao getTestDao() {
    // Double-checked locking: the unlocked read skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each creating one.
    if (testDao != null) {
      return testDao;
    } else {
      synchronized(this) {
        if(testDao == null) {
          testDao = new QuestionDao_Impl(this);
        }
        return testDao;
      }
    }
  }
}
