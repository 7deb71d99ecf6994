/*
 * Shows the home screen of the question-bank exam. On creation it wires every button, loads the
 * question bank in a loading task and embeds a web page at the bottom. The subject buttons write
 * subject 1 or 4 into the session config held by ExamManager and recolor the mode buttons. Each
 * mode button writes an exam type (0 order, 1 mock, 2 wrong-set, 3 cool), refreshes the app
 * configs, loads the questions and opens ExamTestingActivity with a title built from that same
 * config. Because of this, the subject and type must be saved before the exam page is opened.
 */
package com.veltelor.lightingsimulation.qapannel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import c3.BaseActivity;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.api.LsAppConfigs;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;
import com.veltelor.lightingsimulation.module.webview.SimpleWebViewFragment;
import com.veltelor.lightingsimulation.view.ButtonViewStyle1;
import com.veltelor.lightingsimulation.view.TitleBarView;
import com.veltelor.lightingsimulation.view.android.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import share.ShareHelper;

import exam.ExamManager;
import examdb.PanelConfig;
import examdb.QuestionRepository;

import u3.AppConfigManager;

import util.DialogUtil;
import util.DonationManager;
import v3.Logger;
import util.MainHandler;
import v3.ToastUtil;

import loading.LoadingTaskHelper;

import com.nordato.qapannel.QaPanelManager;

import floatwindow.FloatWindowManager;

public class ExamTestHomeV2Activity extends BaseActivity {
    /**
     * These view fields are null until onCreate and bindViews look them up; the click handlers
     * assume both have already run.
     */
    public TitleBarView titleBar;
    public Button checkBankButton;
    public Button subject1Button;
    public Button subject4Button;
    public ButtonViewStyle1 orderTestButton;
    public ButtonViewStyle1 mockTestButton;
    public ButtonViewStyle1 coolTestButton;
    public ButtonViewStyle1 wrongSetTestButton;
    public ButtonViewStyle1 shareWechatButton;
    public ButtonViewStyle1 thankAuthorButton;
    public ButtonViewStyle1 feedbackButton;
    public ButtonViewStyle1 biubiuCarButton;
    /**
     * bindViews fills this list with the eight mode buttons, and selectSubject1 and selectSubject4
     * loop over it to recolor labels, so a button left out keeps its old color. Each call to
     * bindViews appends again.
     */
    public final List<ButtonViewStyle1> examButtons = new ArrayList<>();

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_test_v2_home);
        titleBar = findViewById(R.id.titlebarView);
        titleBar.setTitle(getResources().getString(R.string.main_btn_q_subject_1_4_free));
        // The check button is looked up before refreshBankStatus, which reads it to set its
        // enabled state and text.
        checkBankButton = findViewById(R.id.btnCheckExamBank);
        checkBankButton.setOnClickListener(v -> onCheckBankClicked(v));
        // bindViews ends with selectSubject1, so every creation saves subject 1 into the session
        // config, whatever subject was stored before.
        bindViews();
        refreshBankStatus();
        // A new PanelConfig is handed to the panel manager before the bank load starts.
        QaPanelManager.getInstance().setConfig(new PanelConfig());
        // The load's callback calls refreshBankStatus again, so the check button updates once
        // loading ends, on top of the state shown right above.
        checkAndLoadQuestionBank();
        setupAd();
        // A recreated page gets its bottom page back from the fragment manager.
        if (savedInstanceState == null) {
            addBottomWebFragment();
        }
    }

    @Override
    public boolean isAdEnabled() {
        return true;
    }

    @Override
    public View getAdContainer() {
        return findViewById(R.id.adContainer);
    }

    // Bind Views

    public final void bindViews() {
        // The clear-record button is only given a listener and is kept in no field.
        findViewById(R.id.btnClsOrderTestingRecord).setOnClickListener(v -> onClearRecordClicked(v));
        subject1Button = findViewById(R.id.btnSubject1);
        // The initial selected state is set here, and selectSubject1 at the end of this method
        // sets it again and also saves it.
        subject1Button.setSelected(true);
        subject1Button.setOnClickListener(v -> onSubject1Clicked(v));
        subject4Button = findViewById(R.id.btnSubject4);
        subject4Button.setSelected(false);
        subject4Button.setOnClickListener(v -> onSubject4Clicked(v));
        orderTestButton = findViewById(R.id.btnExamOrderTest);
        orderTestButton.setupImage(R.drawable.btn_exam_order_test);
        orderTestButton.setupLabel(getString(R.string.exam_item_label_order_test));
        orderTestButton.setOnClickListener(v -> onOrderTestClicked(v));
        // Adding each mode button to examButtons is what lets the subject switch recolor its
        // label.
        examButtons.add(orderTestButton);
        mockTestButton = findViewById(R.id.btnExamMockTest);
        mockTestButton.setupImage(R.drawable.btn_exam_mock_test);
        mockTestButton.setupLabel(getString(R.string.exam_item_label_mock_test));
        mockTestButton.setOnClickListener(v -> onMockTestClicked(v));
        examButtons.add(mockTestButton);
        coolTestButton = findViewById(R.id.btnExamCoolTest);
        coolTestButton.setupImage(R.drawable.btn_exam_special_lol_test);
        coolTestButton.setupLabel(getString(R.string.exam_item_label_s_cool_test));
        coolTestButton.setOnClickListener(v -> onCoolTestClicked(v));
        examButtons.add(coolTestButton);
        wrongSetTestButton = findViewById(R.id.btnExamWrongSetTest);
        wrongSetTestButton.setupImage(R.drawable.btn_exam_wrong_q_test);
        wrongSetTestButton.setupLabel(getString(R.string.exam_item_label_wrong_q_test));
        wrongSetTestButton.setOnClickListener(v -> onWrongSetTestClicked(v));
        examButtons.add(wrongSetTestButton);
        shareWechatButton = findViewById(R.id.btnShareWechat);
        shareWechatButton.setupImage(R.drawable.btn_exam_share_wechat);
        shareWechatButton.setupLabel(getString(R.string.exam_item_label_share_wechat_test));
        shareWechatButton.setOnClickListener(v -> onShareWechatClicked(v));
        examButtons.add(shareWechatButton);
        thankAuthorButton = findViewById(R.id.btnThankAuthor);
        thankAuthorButton.setupImage(R.drawable.btn_exam_thank_author);
        thankAuthorButton.setupLabel(getString(R.string.exam_item_label_thank_money_test));
        thankAuthorButton.setOnClickListener(v -> onThankAuthorClicked(v));
        examButtons.add(thankAuthorButton);
        feedbackButton = findViewById(R.id.btnFeedbackf);
        feedbackButton.setupImage(R.drawable.btn_exam_q_feedback);
        feedbackButton.setupLabel(getString(R.string.exam_item_label_feedback));
        feedbackButton.setOnClickListener(v -> onFeedbackClicked(v));
        examButtons.add(feedbackButton);
        biubiuCarButton = findViewById(R.id.btnBiubiuCar);
        biubiuCarButton.setupImage(R.drawable.btn_exam_q_biubiucar);
        biubiuCarButton.setupLabel(getString(R.string.exam_item_label_biubiucar));
        biubiuCarButton.setOnClickListener(v -> onBiubiuCarClicked(v));
        examButtons.add(biubiuCarButton);
        // Runs after every button is in examButtons, so the subject 1 label color reaches all of
        // them.
        selectSubject1();
    }

    // Click Handlers

    private void onCheckBankClicked(View v) {
        // Disabled by refreshBankStatus once the bank is loaded, so this mostly runs after a
        // failed or unfinished load.
        checkQuestionBank();
    }

    private void onClearRecordClicked(View v) {
        showClearRecordDialog();
    }

    private void onSubject1Clicked(View v) {
        selectSubject1();
    }

    private void onSubject4Clicked(View v) {
        selectSubject4();
    }

    private void onOrderTestClicked(View v) {
        selectOrderTest();
    }

    private void onMockTestClicked(View v) {
        selectMockTest();
    }

    private void onCoolTestClicked(View v) {
        selectCoolTest();
    }

    private void onWrongSetTestClicked(View v) {
        selectWrongSetTest();
    }

    private void onShareWechatClicked(View v) {
        shareToWechat();
    }

    private void onThankAuthorClicked(View v) {
        openDonation();
    }

    private void onFeedbackClicked(View v) {
        showFeedback();
    }

    private void onBiubiuCarClicked(View v) {
        openBiubiuCar();
    }

    // Business Operations

    public final void checkQuestionBank() {
        // Reruns the full load task; the isLoaded check inside skips only the question loading,
        // not the repository init or prepare steps.
        checkAndLoadQuestionBank();
    }

    public final void addBottomWebFragment() {
        String url = "http://exam.example:8080/lightingsimulation/app/lts_exam_bottom_page.html";
        // The fragment is built with an empty second argument.
        SimpleWebViewFragment fragment = SimpleWebViewFragment.newInstance(url, "");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.webContainer, fragment)
                .commitNow();
    }

    public final void refreshBankStatus() {
        // A loaded bank disables the button and shows the loaded text. Otherwise the button stays
        // clickable so the user can retry the load.
        if (ExamManager.getInstance().isLoaded()) {
            checkBankButton.setEnabled(false);
            checkBankButton.setText(R.string.tip_had_load_q_bank);
        } else {
            checkBankButton.setEnabled(true);
            checkBankButton.setText(R.string.tip_had_not_load_q_bank);
        }
    }

    public final void selectSubject1() {
        // The version is reset to 0 and the subject set to 1, then saved. The testing screen later
        // reads this subject to build its question set, and getExamTitle reads it for the title.
        ExamManager.getInstance().getSession().getConfig().setVersion(0).setSubject(1).save();
        subject1Button.setSelected(true);
        subject4Button.setSelected(false);
        for (ButtonViewStyle1 button : examButtons) {
            // Every mode button takes the subject 1 label color, which marks the current subject
            // across the grid.
            button.setLabelColor(getResources().getColor(R.color.exam_item_subject_1));
        }
    }

    public final void selectSubject4() {
        // Mirrors selectSubject1 with subject 4; getExamTitle shows the subject 4 label for any
        // subject other than 1.
        ExamManager.getInstance().getSession().getConfig().setVersion(0).setSubject(4).save();
        subject1Button.setSelected(false);
        subject4Button.setSelected(true);
        for (ButtonViewStyle1 button : examButtons) {
            button.setLabelColor(getResources().getColor(R.color.exam_item_subject_4));
        }
    }

    public final void selectCoolTest() {
        // Type 3 is saved before the configs request starts, so the exam opened later reads it;
        // getExamTitle maps 3 back to the cool-test label.
        ExamManager.getInstance().getSession().getConfig().setExamType(3).save();

        requestConfigsAndOpenExam();
    }

    public final void selectWrongSetTest() {
        // Type 2 is the wrong-set mode; getExamTitle maps it to the wrong-question label.
        ExamManager.getInstance().getSession().getConfig().setExamType(2).save();

        requestConfigsAndOpenExam();
    }

    public final void shareToWechat() {
        ShareHelper.INSTANCE.share(this, shareWechatButton, 46, 0);
    }

    public final void openDonation() {
        DonationManager.getInstance().open(this);
    }

    public final void showFeedback() {
        ToastUtil.show(getString(R.string.tip_long_press_to_copy_qq));
        // The intent carries only the action string feed_back and no extras.
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.setAction("feed_back");
        startActivity(intent);
    }

    public final void openBiubiuCar() {
        FloatWindowManager.getInstance().show();
    }

    public final void showClearRecordDialog() {
        // Confirm dismisses the dialog, clears the stored records through ExamManager and then
        // shows a toast; cancel only dismisses, and onDismiss does nothing.
        CommonDialog.DialogActions action = new CommonDialog.DialogActions() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                ExamManager.getInstance().clearRecords();
                ToastUtil.show("已清除练习数据");
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        };
        // Wraps the warning text in bold red HTML font tags.
        String msg = "<b><font color='#FF0000'>" + getString(R.string.tip_clear_order_testing_data_record) + "</font></b>";
        DialogUtil.showDialog(this, msg, "清除", true, action).show();
    }

    public final void selectMockTest() {
        // Type 1 is the mock test.
        ExamManager.getInstance().getSession().getConfig().setExamType(1).save();

        requestConfigsAndOpenExam();
    }

    public final void selectOrderTest() {
        // Type 0 is the order test, the only type whose progress the testing screen saves.
        ExamManager.getInstance().getSession().getConfig().setExamType(0).save();

        requestConfigsAndOpenExam();
    }

    // Refreshes the app configs first, then loads the questions on the main thread.
    public final void requestConfigsAndOpenExam() {
        // The loaded configs are not used; only the callback's arrival matters, so no exam opens
        // until onConfigLoaded runs.
        AppConfigManager.getInstance().loadConfigs(this, new AppConfigManager.ConfigCallback<LsAppConfigs>() {
            @Override
            public void onConfigLoaded(LsAppConfigs configs) {
                MainHandler.getInstance().post(() -> loadQuestionsAndOpenExam());
            }
        });
    }

    public final void checkAndLoadQuestionBank() {
        Logger.debug("ExamTestHomeV2Activity", "checkAndLoadQuestionBank");
        // The task loads the questions only when ExamManager reports them not loaded, but it runs
        // repository init and prepare on every call. Any exception becomes false instead of
        // escaping.
        LoadingTaskHelper.Task<Boolean> task = new LoadingTaskHelper.Task<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    if (!ExamManager.getInstance().isLoaded()) {
                        ExamManager.getInstance().loadQuestions(ExamTestHomeV2Activity.this);
                    }
                    // Initialized with the application context rather than this activity, so the
                    // repository does not hold on to the page.
                    QuestionRepository.getInstance().init(getApplicationContext());
                    ExamManager.getInstance().prepare();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
        LoadingTaskHelper.Callback<Boolean> callback = new LoadingTaskHelper.Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // The button state is refreshed whatever the outcome, and a false result adds an
                // error toast.
                refreshBankStatus();
                if (!result) {
                    ToastUtil.show(getString(R.string.sf_error_tip));
                }
            }
        };
        LoadingTaskHelper.runWithLoadingFlag(false, this, getString(R.string.loadding_tip_init), task, callback);
    }

    public final void loadQuestionsAndOpenExam() {
        // The task returns loadQuestionData's own boolean, and an exception maps to false.
        LoadingTaskHelper.Task<Boolean> task = new LoadingTaskHelper.Task<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return ExamManager.getInstance().loadQuestionData();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
        LoadingTaskHelper.Callback<Boolean> callback = new LoadingTaskHelper.Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    // A successful load can still hold no questions; in that case a toast is shown
                    // and the exam is not opened.
                    int size = ExamManager.getInstance().getSession().getQuestions().size();
                    if (size == 0) {
                        ToastUtil.show(getString(R.string.tip_empty_question));
                        return;
                    }
                    Intent intent = new Intent(ExamTestHomeV2Activity.this, ExamTestingActivity.class);
                    // The testing screen reads the "title" extra by the same key string, so both
                    // must match.
                    intent.putExtra("title", getExamTitle());
                    startActivity(intent);
                } else {
                    ToastUtil.show(getString(R.string.sf_error_tip));
                }
            }
        };
        LoadingTaskHelper.runWithLoading(this, getString(R.string.loadding_tip_loadding), task, callback);
    }

    public final String getExamTitle() {
        QaPanelManager.ExamConfig config = ExamManager.getInstance().getSession().getConfig();
        // Any subject value other than 1 falls to the subject 4 label.
        String subjectStr = getString(config.getSubject() == 1 ? R.string.label_subject_1 : R.string.label_subject_4);
        int examType = config.getExamType();
        // "-" remains for any exam type outside 0 to 3.
        String typeStr = "-";
        if (examType == 0) {
            typeStr = getString(R.string.exam_item_label_order_test);
        } else if (examType == 1) {
            typeStr = getString(R.string.exam_item_label_mock_test);
        } else if (examType == 3) {
            typeStr = getString(R.string.exam_item_label_s_cool_test);
        } else if (examType == 2) {
            typeStr = getString(R.string.exam_item_label_wrong_q_test);
        }
        // For example, subject 4 with type 1 gives the subject 4 label, " | ", then the mock-test
        // label.
        return subjectStr + " | " + typeStr;
    }
}
