package com.nordato.qapannel;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import common.ImageCache;
import common.QaUtils;
import common.QuestionInfo;
import common.ThreadUtils;
import examdb.PanelConfig;
import examdb.QuestionDao;
import examdb.QuestionRepository;
import examdb.TableQuestionUserTest;
import examdb.TableUserTestInfo;

/**
 * The question panel's state: the questions handed to it with their answers, the current one, the
 * exam config and panel settings; it saves every answer to the exam database.
 */
public class QaPanelManager {
    /** Time allowed for a mock exam (exam type 1). */
    public static final long MOCK_EXAM_MILLIS = 45 * 60 * 1000;

    private static final QaPanelManager INSTANCE = new QaPanelManager();

    private volatile List<QuestionInfo> questions = new ArrayList<>();
    private int currentIndex;
    private PanelConfig setting = new PanelConfig();
    private ExamConfig examConfig = new ExamConfig();
    private String titleText = "";
    private String testId;
    private final Panel panel = new Panel();
    private final Decryptor decryptor = new Decryptor();

    public static QaPanelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Subject, exam type (0 order/practice, 1 mock, 2 wrong questions, 3 timed) and car type of
     * the questions in the panel; save() makes it the panel's config.
     */
    public static class ExamConfig {
        private int version;
        private int subject = 1;
        private int examType;
        private int carType;

        public ExamConfig setVersion(int version) {
            this.version = version;
            return this;
        }

        public ExamConfig setSubject(int subject) {
            this.subject = subject;
            return this;
        }

        public ExamConfig setExamType(int examType) {
            this.examType = examType;
            return this;
        }

        public ExamConfig setCarType(int carType) {
            this.carType = carType;
            return this;
        }

        public void save() {
            INSTANCE.examConfig = this;
        }

        public int getSubject() {
            return subject;
        }

        public int getExamType() {
            return examType;
        }

        public int getCarType() {
            return carType;
        }
    }

    /** config().subject(..).carType(..).testType(..).start() */
    public class ConfigBuilder {
        private final ExamConfig config = new ExamConfig();

        public ConfigBuilder subject(int subject) {
            config.setSubject(subject);
            return this;
        }

        public ConfigBuilder carType(int carType) {
            config.setCarType(carType);
            return this;
        }

        public ConfigBuilder testType(int testType) {
            config.setExamType(testType);
            return this;
        }

        /**
         * Starts a test run of the questions in the panel with this config from the first
         * question, and opens the panel (TestQaActivity) unless it is showing already.
         */
        public void start() {
            config.save();
            testId = null;
            currentIndex = 0;
            ensureTest();
            ThreadUtils.getInstance().runOnUiThread(QaPanelManager.this::openPanel);
        }
    }

    /** The panel's screen side: its host fragment and who listens to its number panel. */
    public static class Panel {
        private final List<WidgetQuestionNumsPanel.NumsPanelListener> listeners = new CopyOnWriteArrayList<>();
        private QuestionFragment host;

        public void addListener(WidgetQuestionNumsPanel.NumsPanelListener listener) {
            listeners.add(listener);
            if (host != null) {
                host.numsPanel.showConfirmButton();
            }
        }

        public void removeListener(WidgetQuestionNumsPanel.NumsPanelListener listener) {
            listeners.remove(listener);
        }

        public List<WidgetQuestionNumsPanel.NumsPanelListener> getListeners() {
            return listeners;
        }

        public void setHost(QuestionFragment host) {
            this.host = host;
        }

        public QuestionFragment getHost() {
            return host;
        }

        public WidgetQuestionNumsPanel getNumsPanel() {
            return host == null ? null : host.numsPanel;
        }
    }

    /**
     * Reads a media file of the image folder. The bank shipped with the app keeps its images
     * unencrypted, so the bytes are taken as they are; they go into the image cache.
     */
    public class Decryptor {
        public byte[] decryptFile(String path) throws IOException {
            byte[] bytes = Files.readAllBytes(new File(getImageDir(), path).toPath());
            ImageCache.getInstance().put(path, bytes);
            return bytes;
        }
    }

    public ConfigBuilder config() {
        return new ConfigBuilder();
    }

    /** Closes the panel and empties it. */
    public void end() {
        questions = new ArrayList<>();
        currentIndex = 0;
        testId = null;
        QuestionFragment host = panel.host;
        if (host != null && host.getActivity() != null) {
            host.getActivity().finish();
        }
    }

    /** Hands the panel its questions (from any thread); the shown panel moves to the first. */
    public void setQuestions(List<QuestionInfo> list) {
        questions = new ArrayList<>(list);
        currentIndex = 0;
        testId = null;
        refreshHost();
    }

    public List<QuestionInfo> getQuestions() {
        return questions;
    }

    public void setConfig(PanelConfig config) {
        setting = config;
    }

    public PanelConfig getSetting() {
        return setting;
    }

    public ExamConfig getExamConfig() {
        return examConfig;
    }

    public void setTitleText(String text) {
        titleText = text == null ? "" : text;
        ThreadUtils.getInstance().runOnUiThread(() -> {
            if (panel.host != null) {
                panel.host.showTitle();
            }
        });
    }

    public String getTitleText() {
        return titleText;
    }

    /** Number of questions answered right. */
    public int getScore() {
        int score = 0;
        for (QuestionInfo info : questions) {
            if (info.getResult() == 1) {
                score++;
            }
        }
        return score;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** The question now shown, or null when the panel is empty. */
    public QuestionInfo getQuestionInfo() {
        List<QuestionInfo> list = questions;
        return currentIndex < list.size() ? list.get(currentIndex) : null;
    }

    public Panel getPanel() {
        return panel;
    }

    public void jumpToQuestion(int position) {
        if (position < 0 || position >= questions.size()) {
            return;
        }
        currentIndex = position;
        if (panel.host != null) {
            panel.host.showQuestion(position);
        }
    }

    public File getImageDir() {
        return QuestionRepository.getInstance().getImageDir();
    }

    public File getVideoDir() {
        return QuestionRepository.getInstance().getVideoDir();
    }

    public Decryptor getDecryptor() {
        return decryptor;
    }

    /**
     * Saves the answer to table_question_user_test as right (1) or wrong (2) with the config's
     * subject and exam type; a later answer to the same question in the same run replaces it.
     */
    public void saveUserAnswer(int questionId, List<Integer> userAnswer, Integer[] rightAnswers) {
        TableQuestionUserTest row = new TableQuestionUserTest();
        row.foreignTestId = ensureTest();
        row.testType = examConfig.getExamType();
        row.foreignQuestionId = questionId;
        row.carType = examConfig.getCarType();
        row.subject = examConfig.getSubject();
        row.userAnswer = QaUtils.joinIndexes(userAnswer);
        row.answerState = QaUtils.isAnswerRight(userAnswer, rightAnswers) ? 1 : 2;
        row.hadCheckAnswer = setting.isAnswerSync();
        row.hadUserAnswer = !userAnswer.isEmpty();
        QuestionDao dao = QuestionRepository.getInstance().getDatabase().getTestDao();
        dao.deleteUserAnswer(row.foreignTestId, questionId);
        dao.insertUserAnswer(row);
    }

    /** The id of the current test run; the first call of a run records the run. */
    private synchronized String ensureTest() {
        if (testId == null) {
            TableUserTestInfo info = new TableUserTestInfo();
            info.testId = UUID.randomUUID().toString();
            info.testType = examConfig.getExamType();
            info.carType = examConfig.getCarType();
            info.subject = examConfig.getSubject();
            info.testStartDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            info.updateTimeMs = System.currentTimeMillis();
            QuestionRepository.getInstance().getDatabase().getTestDao().insertTestInfo(info);
            testId = info.testId;
        }
        return testId;
    }

    private void refreshHost() {
        ThreadUtils.getInstance().runOnUiThread(() -> {
            if (panel.host != null) {
                panel.host.showQuestions();
            }
        });
    }

    private void openPanel() {
        if (panel.host != null) {
            panel.host.showQuestions();
            return;
        }
        Context context = QuestionRepository.getInstance().getContext();
        context.startActivity(new Intent(context, TestQaActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
