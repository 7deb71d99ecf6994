/*
 * Room entity for one row of the driving_test_bank table. Each field maps to the column named in
 * its annotation. A question carries up to four option texts in the option columns, plus optional
 * image and video names, its chapter, its subject and its car type.
 */
package examdb;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One question of the bank (table driving_test_bank). qaType: 0 single choice, 1 true/false,
 * 2 multiple choice; answer holds the right option letters, e.g. "AC".
 */
@Entity(tableName = "driving_test_bank")
public class DrivingTestBank {
    /**
     * Because question_id is the primary key, QuestionDao's REPLACE insert overwrites a row with
     * the same id instead of adding a second one.
     */
    @PrimaryKey
    @ColumnInfo(name = "question_id")
    public Integer questionId;
    @ColumnInfo(name = "question")
    public String question;
    @ColumnInfo(name = "option_a")
    public String optionA;
    @ColumnInfo(name = "option_b")
    public String optionB;
    @ColumnInfo(name = "option_c")
    public String optionC;
    @ColumnInfo(name = "option_d")
    public String optionD;
    @ColumnInfo(name = "image")
    public String image;
    @ColumnInfo(name = "video")
    public String video;
    @ColumnInfo(name = "qa_type")
    public Integer qaType;
    @ColumnInfo(name = "answer")
    public String answer;
    @ColumnInfo(name = "analysis")
    public String analysis;
    @ColumnInfo(name = "chapter_id")
    public Integer chapterId;
    /**
     * The values 1 and 4 select the rows returned by QuestionDao's subject queries.
     */
    @ColumnInfo(name = "subject")
    public Integer subject;
    @ColumnInfo(name = "car_type")
    public Integer carType;
}
