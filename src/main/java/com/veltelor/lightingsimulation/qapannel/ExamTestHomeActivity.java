/*
 * Test entry screen that fills the shared QaPanelManager with questions from the exam database and
 * starts a practice or wrong-question run. Each loader reads DrivingTestBank rows through the
 * QuestionRepository singleton and converts them with toQuestionItems. It sets them on the manager
 * before starting it with subject, carType and testType. Only loadAllQuestions calls
 * QuestionRepository.init, and it runs on its own thread; the other loaders read the database on
 * the calling thread. onCreate installs a fresh PanelConfig on the manager.
 */
package com.veltelor.lightingsimulation.qapannel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veltelor.lightingsimulation.R;
import com.nordato.qapannel.TestQaActivity;
import com.nordato.qapannel.QaPanelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.QuestionInfo;

import examdb.PanelConfig;
import examdb.QuestionDao;
import examdb.QuestionRepository;
import examdb.DrivingTestBank;

/**
 * 已弃用的题库测试入口页（使用 QaPanelManager 配置）。
 */
@Deprecated
public class ExamTestHomeActivity extends AppCompatActivity {

    private void onSubject4WrongClick(View view) {
        startSubject4WrongTest();
    }

    /**
     * The title is set to an empty string before the panel activity is opened.
     */
    private void onQaPanelClick(View view) {
        QaPanelManager.getInstance().setTitleText("");
        startActivity(new Intent(this, TestQaActivity.class));
    }

    /**
     * It uses no activity state and is registered through a static method reference in onCreate.
     */
    public static void onEndClick(View view) {
        QaPanelManager.getInstance().end();
    }

    private void onTestDbClick(View view) {
        loadAllInBackground();
    }

    /**
     * 在后台线程加载全部题目并交给答题面板。
     */
    public final void loadAllInBackground() {
        // A plain thread, not tied to the activity's lifecycle; its result reaches the manager
        // only through setQuestions.
        new Thread(this::loadAllQuestions).start();
    }

    private void onSubject1Click(View view) {
        startSubject1Test();
    }

    private void onSubject4Click(View view) {
        startSubject4Test();
    }

    private void onExamClick(View view) {
        onEmptyAction();
    }

    public final void onEmptyAction() {
    }

    private void onSubject1WrongClick(View view) {
        startSubject1WrongTest();
    }

    /**
     * 科目1练习。
     */
    public final void startSubject1Test() {
        // Questions are set before config().start(), so the run starts with this list; testType is
        // 0 for practice here and 2 for the wrong-question redo methods.
        List<DrivingTestBank> questions = QuestionRepository.getInstance().getDatabase().getTestDao().getSubject1Questions();
        QaPanelManager.getInstance().setQuestions(toQuestionItems(questions));
        QaPanelManager.getInstance().config().subject(1).carType(0).testType(0).start();
    }

    /**
     * 科目4错题重做。
     */
    public final void startSubject4WrongTest() {
        List<DrivingTestBank> questions = QuestionRepository.getInstance().getWrongQuestions(4);
        QaPanelManager.getInstance().setQuestions(toQuestionItems(questions));
        QaPanelManager.getInstance().config().subject(4).carType(0).testType(2).start();
    }

    /**
     * 科目1错题重做。
     */
    public final void startSubject1WrongTest() {
        List<DrivingTestBank> questions = QuestionRepository.getInstance().getWrongQuestions(1);
        QaPanelManager.getInstance().setQuestions(toQuestionItems(questions));
        // Same settings as the subject 4 redo apart from the subject; the builder calls only come
        // in a different order.
        QaPanelManager.getInstance().config().carType(0).subject(1).testType(2).start();
    }

    /**
     * 科目4练习。
     */
    public final void startSubject4Test() {
        QuestionDao dao = QuestionRepository.getInstance().getDatabase().getTestDao();
        List<DrivingTestBank> questions = dao.getSubject4Questions();
        QaPanelManager.getInstance().setQuestions(toQuestionItems(questions));
        QaPanelManager.getInstance().config().subject(4).carType(0).testType(0).start();
    }

    private void loadAllQuestions() {
        // init gets the application context, not the activity, and runs before getDatabase is
        // used.
        QuestionRepository.getInstance().init(getApplicationContext());
        QuestionDao dao = QuestionRepository.getInstance().getDatabase().getTestDao();
        List<DrivingTestBank> questions = dao.getAll();
        // Logs the row count; an empty table gives size 0 and an empty list for the panel.
        Log.d("TestQa","size: "+questions.size());
        QaPanelManager.getInstance().setQuestions(toQuestionItems(questions));
    }

    /**
     * 把题库实体转换为答题面板使用的题目。
     */
    public static List<QuestionInfo> toQuestionItems(List<DrivingTestBank> source) {
        // The output keeps the source order, one QuestionInfo per row.
        List<QuestionInfo> items = new ArrayList<>();
        for (DrivingTestBank item : source) {
            items.add(new QuestionInfo(
                    item.questionId,
                    item.qaType,
                    item.question,
                    getOptions(item.qaType, item),
                    item.analysis,
                    parseAnswerIndexes(item.answer),
                    item.image,
                    item.video
            ));
        }
        return items;
    }

    /**
     * 题型为 1（判断题）时只有两个选项，否则有四个。
     */
    public static String[] getOptions(Integer questionType, DrivingTestBank item) {
        if (questionType == 1) {
            // Type 1 (true/false) has only optionA and optionB; every other type has all four.
            return new String[]{item.optionA, item.optionB};
        }
        return new String[]{item.optionA, item.optionB, item.optionC, item.optionD};
    }

    /**
     * 把答案字母（A、B、C…）转换为选项下标。
     */
    public static Integer[] parseAnswerIndexes(String answer) {
        // A null answer gives an empty array rather than null.
        if (answer == null) {
            return new Integer[0];
        }
        // Maps "A" to 0 through "Z" to 25, built fresh on each call.
        Map<String, Integer> parseMap = new HashMap<>();
        char letter = 'A';
        for (int i = 0; i < 26; i++) {
            parseMap.put(String.valueOf(letter), i);
            letter++;
        }

        // Splitting on the empty pattern gives one string per character, so "ABD" becomes "A",
        // "B", "D" and then indexes 0, 1, 3; the length check drops any empty piece.
        String[] letters = answer.split("");
        List<Integer> indexes = new ArrayList<>();
        for (String s : letters) {
            if (s != null && s.length() > 0) {
                indexes.add(parseMap.get(s));
            }
        }
        return indexes.toArray(new Integer[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_test_home);

        findViewById(R.id.btnQaPanel).setOnClickListener(this::onQaPanelClick);
        findViewById(R.id.btnQaPanelEnd).setOnClickListener(ExamTestHomeActivity::onEndClick);
        findViewById(R.id.btnTestDb).setOnClickListener(this::onTestDbClick);
        findViewById(R.id.btnQaPanelSubject1).setOnClickListener(this::onSubject1Click);
        findViewById(R.id.btnQaPanelSubject4).setOnClickListener(this::onSubject4Click);
        findViewById(R.id.btnQaPanelExam).setOnClickListener(this::onExamClick);
        findViewById(R.id.btnQaPanelSubject1Wrong).setOnClickListener(this::onSubject1WrongClick);
        findViewById(R.id.btnQaPanelSubject4Wrong).setOnClickListener(this::onSubject4WrongClick);

        // The config is replaced on every onCreate, so settings from an earlier instance of this
        // screen are not carried over.
        QaPanelManager.getInstance().setConfig(new PanelConfig());
    }

}
