package examdb;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved answer (table table_question_user_test). answerState: 1 right, 2 wrong; userAnswer
 * holds the picked option indexes joined by commas, e.g. "0,2".
 */
@Entity(tableName = "table_question_user_test")
public class TableQuestionUserTest {
    @PrimaryKey(autoGenerate = true)
    public int aid;
    public String foreignTestId;
    public int testType;
    public int foreignQuestionId;
    @ColumnInfo(name = "car_type")
    public int carType;
    public int subject;
    public String userAnswer;
    public int answerState;
    public boolean hadCheckAnswer;
    public boolean hadUserAnswer;
    public boolean hadRemoveByWrongFlag;
}
