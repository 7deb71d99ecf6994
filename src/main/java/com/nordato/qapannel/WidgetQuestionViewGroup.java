/*
 * Displays one question (type title, stem, options, optional image and video, answer and
 * explanation) and handles answering. setupQuestion binds the text and options, loads the media
 * and restores a saved answer. Every option change, and the submit button, writes the selection
 * into the QuestionInfo and saves it through QaPanelManager. When the manager's setting enables
 * answer sync, finishAnswer grades the answer, locks the options, shows the answer and
 * explanation, and notifies the listener. Automatic grading on option change happens only for
 * types 0 and 1.
 */
package com.nordato.qapannel;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import common.ImageCache;
import common.LayoutIds;
import common.OptionLabels;
import common.QaUtils;
import common.QuestionInfo;
import common.StringIds;
import common.ThreadUtils;
import common.ViewIds;

public class WidgetQuestionViewGroup extends FrameLayout {
    public final TextView typeText;
    public final TextView stemText;
    public final TextView answerText;
    public final TextView explainText;
    public final WidgetQuestionOptions optionsView;
    public final Button submitButton;
    public QuestionInfo questionInfo;

    /**
     * Both media widgets are created lazily on first use and then reused. Repeated loads never add
     * a second image or video widget.
     */
    public WidgetVideoView videoView;
    public WidgetImageView imageView;

    public ViewGroupListener viewListener;
    public final ViewGroup mediaContainer;


    public interface ViewGroupListener {
        void onAnswerChecked(boolean isRight);
    }

    public WidgetQuestionViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetQuestionViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LayoutIds.f_widget_qa_view_group, this, true);
        typeText = findViewById(ViewIds.q_title);
        stemText = findViewById(ViewIds.q_stem);
        answerText = findViewById(ViewIds.before_answer_title);
        explainText = findViewById(ViewIds.tv_after_explain);

        mediaContainer = findViewById(ViewIds.media_container);

        optionsView = findViewById(ViewIds.options);

        optionsView.setOptionsListener(this::autoSubmitAnswer);


        submitButton = findViewById(ViewIds.btn_submit);
        submitButton.setOnClickListener(this::onSubmitClick);

        setupShowAnswerClick();
    }

    /**
     * Shows the current selection as a toast of indexes, for example "[0, 2]".
     */
    private void onShowAnswerClick(View view) {
        List<Integer> answerList = optionsView.getUserAnswer();

        Integer[] answer = answerList.toArray(new Integer[0]);
        Toast.makeText(getContext(), "" + Arrays.toString(answer), Toast.LENGTH_SHORT).show();
    }

    private void onSubmitClick(View view) {
        submitAnswer();
    }

    private void showImageBytes(String path, @Nullable byte[] imageBytes) {
        imageView.setupEncryptImage(path, imageBytes);
    }

    /**
     * Runs on a background thread: it checks the image cache first and falls back to decrypting
     * the file. On an IOException the bytes stay null, and null is still passed to the image view
     * on the UI thread.
     */
    private void loadEncryptedImage(String path) {
        byte[] imageBytes = null;
        long startTime = System.currentTimeMillis();
        try {
            imageBytes = ImageCache.getInstance().get(path);
            if (imageBytes == null) {
                imageBytes = QaPanelManager.getInstance().getDecryptor().decryptFile(path);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        Log.d("DebugImageView", "use time(ms): " + (endTime - startTime));
        // The lambda needs an effectively final copy, because imageBytes is reassigned above.
        byte[] finalImageBytes = imageBytes;
        ThreadUtils.getInstance().runOnUiThread(() -> showImageBytes(path, finalImageBytes));
    }

    /**
     * The widget is created and added on the calling thread before the background load starts.
     * Android requires view hierarchy changes on the UI thread.
     */
    private void setupEncryptQaImage(String path) {
        if (imageView == null) {
            imageView = new WidgetImageView(getContext());
            mediaContainer.addView(imageView);
        }

        ThreadUtils.getInstance().runInBackground(() -> loadEncryptedImage(path));
    }

    /**
     * Presence is tested on the image and video fields, but the loaders receive imagePath and
     * videoPath.
     */
    private void setupImageVideo(QuestionInfo questionInfo) {
        String image = questionInfo.image;
        if (image != null && image.length() > 0) {
            setupEncryptQaImage(questionInfo.imagePath);
        }

        String video = questionInfo.video;
        if (video != null && video.length() > 0) {
            setupQaVideo(questionInfo.videoPath);
        }
    }

    private void setupQaImage(String path) {
        if (imageView == null) {
            imageView = new WidgetImageView(getContext());
            mediaContainer.addView(imageView);
        }
        File imageDir = QaPanelManager.getInstance().getImageDir();
        File imageFile = new File(imageDir, path);
        Uri uri = Uri.fromFile(imageFile);
        imageView.setupImage(uri);
    }

    private void setupQaVideo(String path) {
        if (videoView == null) {
            videoView = new WidgetVideoView(getContext());
            mediaContainer.addView(videoView);
        }

        File videoDir = QaPanelManager.getInstance().getVideoDir();
        File videoFile = new File(videoDir, path);
        Uri uri = Uri.fromFile(videoFile);
        videoView.setupVideo(uri);
    }

    /**
     * Requires questionInfo to be set. For an answered question it restores selections; once the
     * answer is checked it also shows result styling and locks the options. Unanswered or unchecked
     * questions stay editable.
     */
    public final void restoreAnswer() {
        if (questionInfo.isAnswered()) {
            List<Integer> answerList = questionInfo.getUserAnswer();
            optionsView.setOptionsSelected(answerList);
            if (questionInfo.isChecked()) {
                optionsView.updateOptionStates(questionInfo.rightAnswers);
                optionsView.setCanOperate(false);
                updateTexts();
            }
        }
    }

    /**
     * The order is: mark the question checked, paint the result states, lock the options, grade,
     * store the result, show the texts, then notify the listener.
     */
    public final void finishAnswer() {
        submitButton.setEnabled(false);
        questionInfo.setChecked(true);

        optionsView.updateOptionStates(questionInfo.rightAnswers);
        optionsView.setCanOperate(false);

        // Grades the selection as it is in the options view, not the copy stored in questionInfo.
        List<Integer> userAnswer = optionsView.getUserAnswer();
        boolean answerRight = QaUtils.isAnswerRight(userAnswer, questionInfo.rightAnswers);

        // 1 = right, 2 = wrong
        questionInfo.setResult(answerRight ? 1 : 2);
        updateTexts();

        if (viewListener != null) {
            viewListener.onAnswerChecked(answerRight);
        }
    }

    public final void setupShowAnswerClick() {
        View showAnswerView = findViewById(ViewIds.btn_show_answer);
        showAnswerView.setOnClickListener(this::onShowAnswerClick);
    }

    /**
     * Example: indexes [0, 2] give the labels at 0 and 2, each followed by a space, so the result
     * has a trailing space.
     */
    public final String formatAnswer(Integer[] answerIndexes) {

        StringBuilder sb = new StringBuilder();
        for (int answerIndex : answerIndexes) {
            sb.append(OptionLabels.labels[answerIndex]).append(" ");
        }

        return sb.toString();
    }

    /**
     * Saves even when nothing is selected, recording an empty answer list. Grading only happens
     * when answer sync is on.
     */
    public final void submitAnswer() {
        questionInfo.setAnswered(true);
        questionInfo.setUserAnswer(optionsView.getUserAnswer());
        QaPanelManager.getInstance().saveUserAnswer(questionInfo.id, optionsView.getUserAnswer(), questionInfo.rightAnswers);

        boolean answerSync = QaPanelManager.getInstance().getSetting().isAnswerSync();


        if (answerSync) {
            finishAnswer();
        }
    }

    /**
     * Called by the options listener on every change, including deselections. Multiple-choice
     * changes are saved but never graded here.
     */
    public final void autoSubmitAnswer() {
        questionInfo.setAnswered(true);
        questionInfo.setUserAnswer(optionsView.getUserAnswer());
        QaPanelManager.getInstance().saveUserAnswer(questionInfo.id, optionsView.getUserAnswer(), questionInfo.rightAnswers);

        boolean answerSync = QaPanelManager.getInstance().getSetting().isAnswerSync();


        // single-answer types are checked as soon as an option is picked
        if (answerSync) {
            if (questionInfo.type == 1) {
                finishAnswer();
            } else if (questionInfo.type == 0) {
                finishAnswer();
            }
        }
    }

    /**
     * Repeats the media setup for the current question, reusing the existing widgets.
     */
    public void reloadMedia() {
        setupImageVideo(questionInfo);
    }

    public final void bindQuestion(int type, String stem, String[] options, String explain) {
        bindTypeText(type, typeText);
        bindStemText(stem, stemText);
        bindOptions(type, options, optionsView);
    }

    public final void updateTexts() {
        answerText.setText(getContext().getString(StringIds.f_helper_after_answer, formatAnswer(questionInfo.rightAnswers)));
        // The explanation is rendered as HTML.
        explainText.setText(Html.fromHtml(questionInfo.explain));
    }

    public final void bindOptions(int type, String[] options, WidgetQuestionOptions optionsView) {
        optionsView.setOptions(type, options);
    }

    public void setQuestionViewListener(ViewGroupListener listener) {
        viewListener = listener;
    }

    /**
     * bindQuestion must run before restoreAnswer, because restoring selections indexes into the
     * option items that setOptions creates.
     */
    public void setupQuestion(QuestionInfo questionInfo) {

        this.questionInfo = questionInfo;
        bindQuestion(questionInfo.type, questionInfo.stem, questionInfo.options, questionInfo.explain);
        setupImageVideo(this.questionInfo);

        restoreAnswer();
    }

    /**
     * The type also sets the submit button: only type 2 shows it. Any type other than 0, 1 or 2
     * throws a RuntimeException.
     */
    public final void bindTypeText(int type, TextView titleText) {
        switch (type) {
            case 1:
                titleText.setText(StringIds.question_true_false_title);
                submitButton.setVisibility(GONE);
                break;
            case 0:
                titleText.setText(StringIds.question_single_choice_title);
                submitButton.setVisibility(GONE);
                break;
            case 2:
                titleText.setText(StringIds.question_mutiple_choice_title);
                submitButton.setVisibility(VISIBLE);
                break;
            default:
                throw new RuntimeException("题目类型参数错误：" + type);
        }
    }

    public final void bindStemText(String stem, TextView stemText) {
        stemText.setText(stem);
    }
}
