/*
 * Runs one exam session. It keeps the screen on in portrait, adds a QuestionFragment, sets the
 * question set for the saved subject and registers a listener on the shared question panel.
 * Time-up and confirm events from the panel show a score dialog, and both back routes go through
 * an exit confirmation. Cool tests (type 3) get a repeating countdown that refreshes the
 * questions, while order and wrong-set tests (types 0 and 2) get a button that searches the web
 * for the current question. On destroy, order-test progress is saved, the panel listener and host
 * are released, the session is reset and the ads and countdown are torn down.
 */
package com.veltelor.lightingsimulation.qapannel;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import c3.BaseActivity;

import cn.jiguang.analytics.android.api.BrowseEvent;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.api.LsUser;
import com.veltelor.lightingsimulation.view.TitleBarView;
import com.veltelor.lightingsimulation.view.android.CommonDialog;
import com.veltelor.lightingsimulation.view.android.XWebviewDialog;
import com.nordato.qapannel.QaPanelManager;
import com.nordato.qapannel.QuestionFragment;
import com.nordato.qapannel.WidgetQuestionNumsPanel;
import com.nordato.qapannel.WidgetTimeCountDownV2;

import adevent.AdEventListener;

import adloader.AdLoader;
import adloader.AdLoaderParams;

import nativead.NativeAdController;
import nativead.NativeAdSource;

import k3.AnalyticsTracker;

import exam.ExamManager;
import exam.ExamUtils;

import u3.UserSession;

import util.DialogUtil;

public class ExamTestingActivity extends BaseActivity {
    public TitleBarView titleBar;
    /**
     * Copied from the title extra and sent with the browse event in onDestroy, where + "" turns a
     * null title into the text "null".
     */
    public String examTitle = "";
    public AdLoader bannerAd;
    public NativeAdController nativeAd;
    /**
     * Set only for type 3 in initCountDown; it stays null otherwise, which is why onDestroy checks
     * it.
     */
    @Nullable public WidgetTimeCountDownV2 countDownView;
    public View queryButton;
    /**
     * Set true right after the exit dialog is shown, and reset by confirm, cancel and dismiss.
     */
    public boolean exiting = false;
    public boolean backPressed = false;

    // Panel Listener

    public final WidgetQuestionNumsPanel.NumsPanelListener questionPanelListener = new WidgetQuestionNumsPanel.NumsPanelListener() {
        @Override
        public void onDelete() {

        }

        @Override
        public void onTimeUp() {
            showResultDialog();
        }

        @Override
        public void onConfirm() {
            showResultDialog();
        }

        @Override
        public void onExpandChanged(boolean expanded) {

        }
    };

    // Lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on for the whole exam.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_exam_testing_qa);
        String title = getIntent().getStringExtra("title");
        titleBar = findViewById(R.id.titlebarView);
        titleBar.setTitle(title);
        titleBar.setOnBackClickListener(v -> onTitleBackClicked(v));
        examTitle = title;
        // commitNow attaches the question fragment before the countdown, ads and panel listener
        // are set up.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new QuestionFragment())
                .commitNow();
        initCountDown();
        initAds();
        initQueryButton();
        int subject = ExamManager.getInstance().getSession().getConfig().getSubject();
        // The question set comes from the subject the home screen saved into the session config
        // before opening this page.
        ExamManager.getInstance().getSession().setQuestionSet(ExamUtils.toQuestionSet(subject));
        QaPanelManager.getInstance().getPanel().addListener(questionPanelListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // saveProgress runs before the session reset below, so the question set it saves is still
        // intact.
        saveProgress();
        QaPanelManager.getInstance().getPanel().removeListener(questionPanelListener);
        // Resetting the session clears its state for the next exam opened from the home screen.
        ExamManager.getInstance().getSession().reset();
        AnalyticsTracker.getInstance().track(new BrowseEvent("ExamTesting", "subject", examTitle + "", stayDuration));
        bannerAd.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (countDownView != null) {
            countDownView.stop();
        }
        // The host is cleared last, after the listener is removed and the session is reset.
        QaPanelManager.getInstance().getPanel().setHost(null);
    }

    @Override
    public void onBackPressed() {
        CommonDialog.DialogActions actions = new CommonDialog.DialogActions() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                exiting = false;
                ExamTestingActivity.this.finish();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                exiting = false;
            }

            @Override
            public void onDismiss() {
                exiting = false;
            }
        };
        DialogUtil.showExitDialog(this, actions).show();
        checkRemoveAds();
        backPressed = true;
        exiting = true;
    }

    // Bind Views

    public final void initAds() {
        AdLoaderParams params = new AdLoaderParams(findViewById(R.id.bannerContainer), getApplicationContext(), this, "YOUR_BANNER_AD_POS_ID");
        bannerAd = new AdLoader(params, this, new AdEventListener());
        bannerAd.load();
        NativeAdSource source = new NativeAdSource("YOUR_NATIVE_AD_POS_ID", this);
        nativeAd = new NativeAdController(source, this, this);
    }

    public final void initCountDown() {
        QaPanelManager.ExamConfig config = QaPanelManager.getInstance().getExamConfig();
        // The countdown layout stays in its layout state for every type but 3, and countDownView
        // stays null then.
        if (config.getExamType() == 3) {
            findViewById(R.id.layoutCountDown).setVisibility(View.VISIBLE);
            countDownView = findViewById(R.id.widgetTimeDown2);
            countDownView.setTimeCountDownListener(() -> onCountDownTimeout());
            // onCountDownTimeout restarts with the same value, so the countdown repeats for as
            // long as the page lives.
            countDownView.start(6000L);
        }
    }

    public final void initQueryButton() {
        queryButton = findViewById(R.id.btnQueryExam);
        // Hidden by default and shown only for types 0 and 2; other types never get a click
        // listener.
        queryButton.setVisibility(View.GONE);
        QaPanelManager.ExamConfig config = QaPanelManager.getInstance().getExamConfig();
        if (config.getExamType() == 0 || config.getExamType() == 2) {
            queryButton.setVisibility(View.VISIBLE);
            queryButton.setOnClickListener(v -> onQueryButtonClicked(v));
        }
    }

    public final void saveProgress() {
        QaPanelManager.ExamConfig config = ExamManager.getInstance().getSession().getConfig();
        // Only the order test keeps its progress.
        if (config.getExamType() == 0) {
            // The record is stored per subject, together with the current question set.
            ExamUtils.saveRecord(config.getSubject(), ExamManager.getInstance().getSession().getQuestionSet());
        }
    }

    // Click Handlers

    private void onTitleBackClicked(View v) {
        onBackPressed();
    }

    private void onCountDownTimeout() {
        // The question list is refreshed before the countdown restarts.
        QaPanelManager.getInstance().getPanel().getNumsPanel().refreshQuestions();
        countDownView.start(6000L);
    }

    private void onQueryButtonClicked(View v) {
        showSearchDialog();
    }

    // Business Operations

    public void checkRemoveAds() {
        LsUser user = UserSession.instance.getUser();
        boolean removeAds = user != null && user.isRemoveOperatorAd();
    }

    public final void showResultDialog() {
        // A time-up or confirm event can arrive while the page is already finishing, and no dialog
        // is shown then.
        if (isFinishing()) {
            return;
        }
        // Subject 1 uses the raw score and subject 4 doubles it; any other subject shows -1. For
        // example, subject 4 with 45 gives 90 and passes, while 44 gives 88 and fails.
        int score = -1;
        if (QaPanelManager.getInstance().getExamConfig().getSubject() == 1) {
            score = QaPanelManager.getInstance().getScore();
        } else if (QaPanelManager.getInstance().getExamConfig().getSubject() == 4) {
            score = QaPanelManager.getInstance().getScore() * 2;
        }
        CommonDialog.DialogActions action = new CommonDialog.DialogActions() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                // Only confirm leaves the page; cancel dismisses the dialog and stays on the exam.
                finish();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        };
        String msg = "<b><font color='#FF0000'>" + score + "分</font></b> | ";
        // The pass mark is 90, inclusive.
        if (score >= 90) {
            msg += "恭喜，测试合格";
        } else {
            msg += "遗憾，测试不合格";
        }
        DialogUtil.showDialog(this, msg, "", true, action).show();
    }

    public final void showSearchDialog() {
        // The stem of the current question becomes the search query; Uri.encode escapes spaces and
        // symbols so they survive in the URL.
        String search = QaPanelManager.getInstance().getQuestionInfo().stem;
        XWebviewDialog dialog = new XWebviewDialog(this);
        dialog.setCancelText("取消");
        dialog.setConfirmText("了解");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setShowAd(true);
        String url = "https://www.bing.com/search?q=";
        dialog.setUrl(url + Uri.encode(search));
        XWebviewDialog.XWebviewListener listener = new XWebviewDialog.XWebviewListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        };
        dialog.setListener(listener);
        dialog.show();
        // Resized after show, on the dialog's own window. Guarded against zero metrics, the width
        // becomes 95% of the screen, for example 1000 px gives 950.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (screenWidth > 0 && screenHeight > 0) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams param = window.getAttributes();
            param.width = (int) (screenWidth * 0.95f);
            window.setAttributes(param);
        }
    }
}
