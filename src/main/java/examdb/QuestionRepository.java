/*
 * Keeps one process-wide handle to the Room database named app_exam.db. init must run before
 * getDatabase, getWrongQuestions or the directory getters. It builds the database once per
 * application context and closes the previous one when the context changes. When the bank table is
 * empty, it parses question_bank.json with Gson, inserts the questions, and copies the qa_images
 * assets into the app's files directory.
 */
package examdb;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.room.Room;

import com.google.gson.Gson;
import com.veltelor.lightingsimulation.qapannel.AppExamDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the exam database and fills driving_test_bank from the bank shipped in the assets
 * (question_bank.json, its images under qa_images/).
 */
public class QuestionRepository {
    public static final String DB_NAME = "app_exam.db";
    public static final String BANK_ASSET = "question_bank.json";
    public static final String IMAGE_ASSETS = "qa_images";

    /**
     * An eager singleton. All callers share the same context and database fields, and only init
     * writes them.
     */
    private static final QuestionRepository INSTANCE = new QuestionRepository();

    private Context context;
    private AppExamDatabase database;

    public static QuestionRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the database (again when handed another application) and loads the bank when its
     * table is empty. Runs queries, so a caller may prefer a worker thread.
     */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // The database is rebuilt only when none is open or the application context differs by
        // identity. Repeated init calls with the same application context reuse it.
        if (database == null || this.context != app) {
            if (database != null) {
                database.close();
            }
            this.context = app;
            // allowMainThreadQueries lets the DAO's blocking calls run on the main thread without
            // Room throwing.
            database = Room.databaseBuilder(app, AppExamDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        QuestionDao dao = database.getTestDao();
        // Seeding runs only on an empty bank. insertQuestions adds the whole list in one
        // transaction, and the images are copied only after that insert returns.
        if (dao.getCount() == 0) {
            try {
                dao.insertQuestions(readBank(app.getAssets()));
                copyImages(app.getAssets(), getImageDir());
            } catch (IOException e) {
                // A missing or unreadable asset becomes an unchecked exception, so init declares
                // no IOException.
                throw new IllegalStateException("question bank unreadable", e);
            }
        }
    }

    public AppExamDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("QuestionRepository.init has not run");
        }
        return database;
    }

    public Context getContext() {
        return context;
    }

    public List<DrivingTestBank> getWrongQuestions(int subject) {
        return getDatabase().getTestDao().getWrongQuestions(subject);
    }

    public File getImageDir() {
        // The same files/qa_images directory that copyImages fills during seeding.
        return new File(context.getFilesDir(), IMAGE_ASSETS);
    }

    public File getVideoDir() {
        return new File(context.getFilesDir(), "qa_videos");
    }

    private static List<DrivingTestBank> readBank(AssetManager assets) throws IOException {
        try (InputStream in = assets.open(BANK_ASSET)) {
            // Gson maps the JSON array onto DrivingTestBank objects by field name; Arrays.asList
            // returns a fixed-size list backed by that array.
            DrivingTestBank[] bank = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), DrivingTestBank[].class);
            return Arrays.asList(bank);
        }
    }

    private static void copyImages(AssetManager assets, File dir) throws IOException {
        String[] names = assets.list(IMAGE_ASSETS);
        dir.mkdirs();
        // A null listing from the asset manager is treated as no images.
        for (String name : names == null ? new String[0] : names) {
            try (InputStream in = assets.open(IMAGE_ASSETS + "/" + name);
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns 0 or -1. FileOutputStream overwrites
                // any file of the same name.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
    }
}
