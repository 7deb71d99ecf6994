/*
 * Room database at schema version 2 over three exam tables (question bank, test records, answers
 * per question), reached through one DAO accessor.
 */
package com.veltelor.lightingsimulation.qapannel;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import examdb.QuestionDao;
import examdb.DrivingTestBank;
import examdb.TableQuestionUserTest;
import examdb.TableUserTestInfo;

@Database(entities = {
        DrivingTestBank.class, TableUserTestInfo.class, TableQuestionUserTest.class
}, version = 2)
public abstract class AppExamDatabase extends RoomDatabase {

    public abstract QuestionDao getTestDao();

}
