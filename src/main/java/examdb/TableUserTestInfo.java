/*
 * Room entity for one test run, keyed by testId; QuestionDao_Impl saves it with INSERT OR REPLACE,
 * so saving the same testId again overwrites the row.
 */
package examdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One test run of the panel (table table_user_test_info).
 */
@Entity(tableName = "table_user_test_info")
public class TableUserTestInfo {
    @PrimaryKey
    @NonNull
    public String testId = "";
    public int testType;
    public int carType;
    public int subject;
    public String testStartDateTime;
    public String testEndDateTime;
    public boolean complete;
    public long updateTimeMs;
}
