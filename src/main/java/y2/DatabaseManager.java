package y2;

import android.content.Context;

import com.veltelor.lightingsimulation.qapannel.AppExamDatabase;

import examdb.QuestionRepository;

/**
 * The app's database: the exam database of QuestionRepository.
 */
public final class DatabaseManager {

    private static final DatabaseManager INSTANCE = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Opens the database first when no screen has opened it yet. */
    public AppExamDatabase getDatabase() {
        QuestionRepository.getInstance().init(context);
        return QuestionRepository.getInstance().getDatabase();
    }
}
