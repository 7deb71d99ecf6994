/*
 * Shows the question panel that QaPanelManager drives. onViewCreated finds the views, registers
 * the fragment as the manager's host and draws everything. After that the manager calls
 * showQuestions, showQuestion or showTitle on it whenever the questions, the position or the title
 * change. Prev and next move only through the manager's jumpToQuestion, which calls back
 * showQuestion. Number-panel events are passed on to the manager's listeners, and onDestroyView
 * stops the count-down and gives up the host slot.
 */
package com.nordato.qapannel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import common.LayoutIds;
import common.QuestionInfo;
import common.ViewIds;

/**
 * The question panel: the current question of QaPanelManager in a WidgetQuestionViewGroup,
 * previous and next buttons, and the number panel, whose events go to the panel's listeners.
 */
public class QuestionFragment extends Fragment implements WidgetQuestionNumsPanel.NumsPanelListener {
    public TextView titleText;
    public ViewGroup questionContainer;
    public WidgetQuestionViewGroup questionView;
    public WidgetQuestionNumsPanel numsPanel;
    public View prevButton;
    public View nextButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.f_fragment_question, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(ViewIds.q_panel_title);
        questionContainer = view.findViewById(ViewIds.question_container);
        numsPanel = view.findViewById(ViewIds.nums_panel);
        // The fragment is the number panel's only direct listener; the on* methods below forward
        // each event to the manager's listeners.
        numsPanel.setPanelListener(this);
        prevButton = view.findViewById(ViewIds.btn_prev);
        // Bounds are left to jumpToQuestion: from the first question the index -1 is refused there
        // and nothing changes.
        prevButton.setOnClickListener(v -> manager().jumpToQuestion(manager().getCurrentIndex() - 1));
        nextButton = view.findViewById(ViewIds.btn_next);
        nextButton.setOnClickListener(v -> manager().jumpToQuestion(manager().getCurrentIndex() + 1));
        // The fragment becomes host only after every view is found, because the manager's
        // callbacks on the host use titleText, numsPanel and questionContainer; showQuestions then
        // draws the state the manager already holds.
        manager().getPanel().setHost(this);
        showQuestions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the handler's pending callbacks keeps them from running against the destroyed
        // view.
        stopCountDown();
        // A newer fragment may already have made itself host; clearing only when the host is still
        // this one keeps the manager pointed at the live panel.
        if (manager().getPanel().getHost() == this) {
            manager().getPanel().setHost(null);
        }
    }

    private static QaPanelManager manager() {
        return QaPanelManager.getInstance();
    }

    public void showTitle() {
        String title = manager().getTitleText();
        titleText.setText(title);
        // setTitleText never stores null, so isEmpty is enough here; an empty title takes the view
        // out of the layout (GONE) instead of leaving a blank line.
        titleText.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void stopCountDown() {
        numsPanel.countDownView.handler.removeCallbacksAndMessages(null);
        numsPanel.countDownView.setVisibility(View.GONE);
    }

    /**
     * Shows the panel's question list anew: title, number grid, the mock exam's count-down and the
     * current question.
     */
    public void showQuestions() {
        showTitle();
        numsPanel.setQuestionCnt(manager().getQuestions().size());
        if (!manager().getPanel().getListeners().isEmpty()) {
            numsPanel.showConfirmButton();
        }
        // For a mock exam each call passes the full 45 minutes (2,700,000 ms) to startCountDown;
        // any other type stops and hides the count-down, so one from an earlier run does not carry
        // over.
        if (manager().getExamConfig().getExamType() == 1) {
            numsPanel.startCountDown(QaPanelManager.MOCK_EXAM_MILLIS);
        } else {
            stopCountDown();
        }
        showQuestion(manager().getCurrentIndex());
    }

    /** Shows one question in a fresh view group, with its answer when it has one. */
    public void showQuestion(int index) {
        List<QuestionInfo> questions = manager().getQuestions();
        // The old question view is thrown away each time; an index past the end, as with an empty
        // list, leaves the container empty and questionView null.
        questionContainer.removeAllViews();
        questionView = null;
        if (index < questions.size()) {
            questionView = new WidgetQuestionViewGroup(requireContext(), null);
            questionContainer.addView(questionView);
            questionView.setQuestionViewListener(isRight -> refreshNums());
            questionView.setupQuestion(questions.get(index));
        }
        // With 3 questions, index 0 disables only prev, index 2 disables only next, and with a
        // single question both are off.
        prevButton.setEnabled(index > 0);
        nextButton.setEnabled(index + 1 < questions.size());
        refreshNums();
    }

    /** The current position, answered and total counts, and each number's colour. */
    public void refreshNums() {
        List<QuestionInfo> questions = manager().getQuestions();
        int answered = 0;
        for (QuestionInfo info : questions) {
            if (info.isAnswered()) {
                answered++;
            }
        }
        numsPanel.setCounts(answered, questions.size());
        // The position is capped at the size, so an empty panel (current index 0) reads 0 of 0
        // rather than 1 of 0.
        numsPanel.setProgressText(Math.min(manager().getCurrentIndex() + 1, questions.size()), questions.size());
        numsPanel.refreshQuestions();
    }

    @Override
    public void onTimeUp() {
        // The listeners sit in a CopyOnWriteArrayList, so a listener can remove itself during this
        // loop without breaking it.
        for (WidgetQuestionNumsPanel.NumsPanelListener listener : manager().getPanel().getListeners()) {
            listener.onTimeUp();
        }
    }

    @Override
    public void onConfirm() {
        for (WidgetQuestionNumsPanel.NumsPanelListener listener : manager().getPanel().getListeners()) {
            listener.onConfirm();
        }
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        for (WidgetQuestionNumsPanel.NumsPanelListener listener : manager().getPanel().getListeners()) {
            listener.onExpandChanged(expanded);
        }
    }

    @Override
    public void onDelete() {
        for (WidgetQuestionNumsPanel.NumsPanelListener listener : manager().getPanel().getListeners()) {
            listener.onDelete();
        }
    }
}
