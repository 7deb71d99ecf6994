/*
 * Represents one answer option: a label button plus content text. A tap flips its own selected
 * flag and reports its index and key to an OptionItemListener. bindOption must run first so the
 * reported index and key are set. applySelected resets the styling to plain selected or
 * unselected. updateState later paints right and wrong result colours over it.
 */
package com.nordato.qapannel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.ColorIds;
import common.LayoutIds;
import common.ViewIds;

public class WidgetQuestionOptionItem extends FrameLayout {

    public final WidgetQuestionOptionsBtn optionsBtn;
    public final TextView contentText;
    public boolean selected = false;

    public int optionIndex;
    public String optionKey;
    public OptionItemListener optionListener;

    public interface OptionItemListener {
        void onOptionSelected(int index, String key);
    }

    public WidgetQuestionOptionItem(@NonNull Context context) {
        this(context, null);
    }

    public WidgetQuestionOptionItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetQuestionOptionItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LayoutIds.f_widget_qa_option_item, this, true);
        optionsBtn = findViewById(ViewIds.q_option_btn);
        contentText = findViewById(ViewIds.q_text_option);

        View root = findViewById(ViewIds.item_root);

        root.setOnClickListener(this::onItemClick);
    }

    public boolean isOptionSelected() {
        return selected;
    }

    /**
     * The flag flips and the styling updates before the listener runs, so a parent reading
     * selections in the callback already sees the new state.
     */
    private void onItemClick(View view) {
        selected = !selected;

        applySelected(selected);

        if (optionListener != null) {
            optionListener.onOptionSelected(optionIndex, optionKey);
        }
    }

    public void bindOption(int index, String key, String content) {
        optionIndex = index;
        optionKey = key;
        optionsBtn.setNumStr(key);
        contentText.setText(content);
    }


    /**
     * A selected option's text turns the right or wrong colour depending on isRight. An unselected
     * right option turns the right colour so the correct answer is shown. An unselected wrong
     * option keeps its current text colour.
     */
    public void updateState(boolean selected, int answerType, boolean isRight) {
        optionsBtn.updateStyle(selected, answerType, isRight);
        if (selected) {
            contentText.setTextColor(getResources().getColor(isRight ? ColorIds.qa_c_right : ColorIds.qa_c_wrong));
        }

        if (!selected && isRight) {
            contentText.setTextColor(getResources().getColor(ColorIds.qa_c_right));
        }
    }

    /**
     * Always resets the text to the default colour, discarding any result colour from updateState.
     */
    public final void applySelected(boolean selected) {
        optionsBtn.setItemSelected(selected);
        contentText.setTextColor(getResources().getColor(ColorIds.qa_c_default_text));

    }

    public void setOptionListener(OptionItemListener listener) {
        optionListener = listener;
    }

    /**
     * Sets the state the same way a tap does, but never notifies the listener.
     */
    public void setOptionSelected(boolean selected) {
        this.selected = selected;
        applySelected(this.selected);
    }
}
