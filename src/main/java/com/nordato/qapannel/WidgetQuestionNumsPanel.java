/*
 * Shows a grid of question numbers with answered and total counts, progress text, and optional
 * countdown, delete and confirm controls, and forwards their events to one NumsPanelListener. The
 * grid size comes from questionCount, but each cell reads its state from QaPanelManager's question
 * list. So setQuestionCnt, which also expands the panel and attaches the adapter, needs a size no
 * larger than that list. The countdown, delete and confirm controls stay hidden and unwired until
 * their show or start method runs. Tapping a cell asks QaPanelManager to jump to that question.
 */
package com.nordato.qapannel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import common.DrawableIds;
import common.IntegerIds;
import common.LayoutIds;
import common.QuestionInfo;
import common.ViewIds;

public class WidgetQuestionNumsPanel extends FrameLayout {
    public TextView answeredCountView;
    public TextView totalCountView;
    public TextView progressText;
    public View expandButton;
    public ViewGroup panelContainer;
    public RecyclerView recyclerView;
    public WidgetTimeCountDown countDownView;
    public View deleteButton;
    public View confirmButton;
    /**
     * Read by the adapter's getItemCount. It only matters once setQuestionCnt has attached the
     * adapter and replaced this value.
     */
    public int questionCount = 1;

    public QuestionNumsAdapter adapter;
    public NumsPanelListener panelListener;

    public interface NumsPanelListener {
        void onTimeUp();

        void onConfirm();

        void onExpandChanged(boolean expanded);

        void onDelete();
    }

    public WidgetQuestionNumsPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetQuestionNumsPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LayoutIds.f_widget_question_nums_panel, this, true);
        answeredCountView = findViewById(ViewIds.tv_answered_count);
        totalCountView = findViewById(ViewIds.tv_total_count);
        progressText = findViewById(ViewIds.tv_progress);
        expandButton = findViewById(ViewIds.btn_toggle);
        panelContainer = findViewById(ViewIds.ll_panel);
        recyclerView = findViewById(ViewIds.recycler_view);


        // The toggle is the only control wired in the constructor. The others get their listeners
        // in their show or start methods.
        expandButton.setOnClickListener(this::onToggleClick);

        countDownView = findViewById(ViewIds.count_down_view);
        countDownView.setVisibility(GONE);
        deleteButton = findViewById(ViewIds.btn_delete);
        deleteButton.setVisibility(GONE);
        confirmButton = findViewById(ViewIds.btn_confirm);
        confirmButton.setVisibility(GONE);

        // This lookup is scoped to panelContainer and shadows the field of the same name. The
        // column count comes from an integer resource, so it can differ between resource
        // configurations.
        RecyclerView recyclerView = panelContainer.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, context.getResources().getInteger(IntegerIds.widget_question_num_span_count)));


        adapter = new QuestionNumsAdapter();
        // The panel starts collapsed. setQuestionCnt expands it without telling the listener.
        panelContainer.setVisibility(GONE);
    }

    private void onToggleClick(View view) {
        toggleExpanded();
    }

    private void onDeleteClick(View view) {
        if (panelListener != null) {
            panelListener.onDelete();
        }
    }

    private void onConfirmClick(View view) {
        if (panelListener != null) {
            panelListener.onConfirm();
        }
    }

    /**
     * Registered with the countdown widget in startCountDown and relayed as onTimeUp. Like the
     * other click relays, it does nothing while no listener is set.
     */
    private void onCountDownFinish() {
        if (panelListener != null) {
            panelListener.onTimeUp();
        }
    }

    /**
     * Rebinds every cell, re-reading answered state and result from QaPanelManager's question list.
     */
    public void refreshQuestions() {
        adapter.notifyDataSetChanged();
    }

    public void setCounts(int answeredCount, int totalCount) {
        // Formats with the device's default locale, so the digits follow that locale's number
        // rendering.
        answeredCountView.setText(String.format(Locale.getDefault(), "%d", answeredCount));
        totalCountView.setText(String.format(Locale.getDefault(), "%d", totalCount));
    }

    public void showDeleteButton() {
        deleteButton.setVisibility(VISIBLE);
        // The click listener is attached only here, so the button has no action until
        // showDeleteButton runs.
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    public void showConfirmButton() {
        confirmButton.setVisibility(VISIBLE);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    public void startCountDown(long countDownTime) {
        countDownView.setVisibility(VISIBLE);
        // The finish callback goes to onCountDownFinish, which forwards to panelListener.onTimeUp.
        countDownView.setTimeCountDownListener(this::onCountDownFinish);
        countDownView.start(countDownTime);
    }

    public void toggleExpanded() {
        // Visibility itself is the expanded state: only VISIBLE counts as expanded. Example: if
        // the panel is GONE, expanded is false, the panel becomes VISIBLE, and the listener gets
        // onExpandChanged(true).
        boolean expanded = panelContainer.getVisibility() == VISIBLE;
        panelContainer.setVisibility(expanded ? GONE : VISIBLE);
        if (panelListener != null) {
            panelListener.onExpandChanged(!expanded);
        }
    }


    public void setProgressText(int current, int total) {
        // Example: current 3 and total 10 give "3/10".
        progressText.setText(String.format(Locale.getDefault(), "%d/%d", current, total));
    }

    /**
     * Unlike toggleExpanded, this never calls onExpandChanged.
     */
    public void setExpanded(boolean expand) {
        panelContainer.setVisibility(expand ? VISIBLE : GONE);
    }

    public void setPanelListener(NumsPanelListener listener) {
        panelListener = listener;
    }

    /**
     * Setting the adapter makes the RecyclerView bind every cell, each reading QaPanelManager's
     * list at its position. The size must not exceed that list.
     */
    public void setQuestionCnt(int size) {
        questionCount = size;

        panelContainer.setVisibility(VISIBLE);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Static accessor that the adapter's getItemCount goes through to reach this panel's count.
     */
    public static int getQuestionCount(WidgetQuestionNumsPanel panel) {
        return panel.questionCount;
    }

    public class QuestionNumsAdapter extends RecyclerView.Adapter<NumViewHolder> {

        @NonNull
        @Override
        public NumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.f_item_question_num, parent, false);
            return new NumViewHolder(view);
        }

        /**
         * position is the zero-based index into QaPanelManager's question list. The view argument
         * is not read.
         */
        public static void onItemClick(int position, View v) {
            QaPanelManager.getInstance().jumpToQuestion(position);
        }

        @Override
        public void onBindViewHolder(@NonNull NumViewHolder holder, int position) {
            // QaPanelManager's question list must hold at least questionCount entries, or get throws
            // IndexOutOfBoundsException.
            QuestionInfo questionInfo = QaPanelManager.getInstance().getQuestions().get(position);

            // A new listener is set on every bind, so a recycled holder always jumps to the
            // position it was last bound to.
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));

            // Labels are one-based: position 0 shows "1".
            holder.numberText.setText(String.valueOf(position + 1));
            // Unanswered cells get the plain background and answered cells the answered one. A
            // checked cell is then overridden: result 1 gives the right style, result 2 the wrong
            // style, and any other result keeps the answered background.
            if (questionInfo.isAnswered()) {

                holder.backgroundLayout.setBackgroundResource(DrawableIds.sp_widget_question_nums_panel_bg_answered);
                if (questionInfo.isChecked()) {
                    if (questionInfo.getResult() == 1) {
                        holder.backgroundLayout.setBackgroundResource(DrawableIds.sp_widget_question_nums_panel_bg_right);
                    } else if (questionInfo.getResult() == 2) {
                        holder.backgroundLayout.setBackgroundResource(DrawableIds.sp_widget_question_nums_panel_bg_wrong);
                    }
                }
            } else {
                holder.backgroundLayout.setBackgroundResource(DrawableIds.sp_widget_question_nums_panel_bg);
            }
        }

        @Override
        public int getItemCount() {
            return getQuestionCount(WidgetQuestionNumsPanel.this);
        }
    }

    /**
     * Caches the number text and background container of one grid cell, so binding does not search
     * the view tree again.
     */
    public static class NumViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberText;
        public final ViewGroup backgroundLayout;

        public NumViewHolder(@NonNull View itemView) {
            super(itemView);

            numberText = itemView.findViewById(ViewIds.number_text);
            backgroundLayout = itemView.findViewById(ViewIds.root_layout);
        }
    }
}
