/*
 * Builds a vertical list of option items from a string array and enforces the selection rule for
 * the answer type. Types 0 and 1 keep one option selected; type 2 allows many. A tap on any item
 * first clears the others if needed, then notifies the OptionsListener. After checking,
 * updateOptionStates paints results from the right-answer indexes, and setCanOperate(false) blocks
 * every touch. Selections are read and restored as zero-based option indexes.
 */
package com.nordato.qapannel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import common.LayoutIds;
import common.OptionLabels;
import common.ViewIds;

public class WidgetQuestionOptions extends FrameLayout {
    /**
     * Kept in the same order as the views added to optionsContainer, so a list position equals the
     * option index.
     */
    public final List<WidgetQuestionOptionItem> optionItems = new ArrayList<>();

    public final LinearLayout optionsContainer;
    public int answerType;
    /**
     * When false, onInterceptTouchEvent consumes touches before they reach any item.
     */
    public boolean canOperate = true;
    public OptionsListener optionsListener;

    public interface OptionsListener {
        void onOptionsChanged();
    }

    public WidgetQuestionOptions(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetQuestionOptions(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LayoutIds.f_widget_qa_options, this, true);
        optionsContainer = findViewById(ViewIds.options_layout);
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    /**
     * Runs after the tapped item has already flipped its own state. The listener is notified on
     * deselection too.
     */
    private void onItemSelected(int position, String key) {
        clearOthers(position, key);
        if (optionsListener != null) {
            optionsListener.onOptionsChanged();
        }
    }

    /**
     * Item i counts as right when i appears in rightAnswers. A null or empty array marks no item
     * right.
     */
    public void updateOptionStates(Integer[] rightAnswers) {
        for (int i = 0; i < optionItems.size(); i++) {
            WidgetQuestionOptionItem optionItem = optionItems.get(i);
            boolean selected = optionItem.isOptionSelected();
            boolean isRight = containsIndex(rightAnswers, i);
            optionItem.updateState(selected, answerType, isRight);
        }
    }

    /**
     * The label comes from OptionLabels.labels at the same index. An index past the end of that
     * table throws ArrayIndexOutOfBoundsException.
     */
    public final void addOption(int type, String content, int index, ViewGroup container) {
        WidgetQuestionOptionItem optionItem;

        optionItem = new WidgetQuestionOptionItem(getContext());
        container.addView(optionItem);

        optionItem.bindOption(index, OptionLabels.labels[index], content);

        optionItem.setOptionListener(this::onItemSelected);

        optionItems.add(optionItem);


    }

    /**
     * Example: with type 0 and item 2 tapped, every other item is set unselected. If the tap
     * deselected item 2, nothing stays selected. Type 2 changes nothing, and other types are only
     * logged.
     */
    public final void clearOthers(int position, String key) {
        switch (answerType) {
            // types 0 and 1 keep only one option selected
            case 0:
            case 1:
                for (int i = 0; i < optionItems.size(); i++) {
                    if (i != position) {
                        WidgetQuestionOptionItem item = optionItems.get(i);
                        item.setOptionSelected(false);
                    }
                }
                break;
            case 2:
                break;
            default:
                Log.w("", "error");
                break;
        }
    }

    public final boolean containsIndex(Integer[] rightIndexes, int index) {
        if (rightIndexes == null || rightIndexes.length == 0) {
            return false;
        }
        // Linear scan that stops at the first match.
        boolean right = false;
        for (int i : rightIndexes) {
            if (i == index) {
                right = true;
                break;
            }
        }

        return right;
    }

    /**
     * answerType is set before the items are built, and old views and items are removed first. A
     * second call therefore replaces the list instead of appending to it.
     */
    public void setOptions(int type, String[] options) {
        this.answerType = type;
        optionsContainer.removeAllViews();
        optionItems.clear();

        for (int i = 0; i < options.length; i++) {
            addOption(type, options[i], i, optionsContainer);
        }
    }

    /**
     * Returns the selected indexes in ascending order. The list is empty when nothing is selected.
     */
    public List<Integer> getUserAnswer() {
        List<Integer> answers = new ArrayList<>();
        for (int i = 0; i < optionItems.size(); i++) {
            WidgetQuestionOptionItem item = optionItems.get(i);
            if (item.isOptionSelected()) {
                answers.add(i);
            }
        }
        return answers;
    }

    /**
     * Returning true steals the whole gesture from the children, so items cannot toggle while
     * locked.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canOperate) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    /**
     * Each index must be below optionItems.size(), or get throws, so setOptions has to run first.
     * Other items are not cleared and no listener is notified.
     */
    public void setOptionsSelected(List<Integer> answers) {
        if (answers == null || answers.size() == 0) {
            return;
        }
        for (int i : answers) {
            WidgetQuestionOptionItem item = optionItems.get(i);
            item.setOptionSelected(true);
        }
    }
}
