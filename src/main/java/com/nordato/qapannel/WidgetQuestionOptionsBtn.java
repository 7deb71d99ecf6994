/*
 * Draws the label circle of one option: the option letter, a selected or default background, and a
 * result check icon. setItemSelected (when unselecting) and setNumStr hide the icon. updateStyle
 * reveals or replaces it after checking, with rules that depend on the answer type.
 */
package com.nordato.qapannel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.DrawableIds;
import common.LayoutIds;
import common.ViewIds;

public class WidgetQuestionOptionsBtn extends FrameLayout {

    public final TextView numText;
    public final ImageView checkIcon;
    public FrameLayout background;


    public WidgetQuestionOptionsBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetQuestionOptionsBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LayoutIds.f_widget_qa_option_num, this, true);
        numText = findViewById(ViewIds.text_num);
        checkIcon = findViewById(ViewIds.btn_icon);
        background = findViewById(ViewIds.root_layout);
    }

    /**
     * For types 0 and 1, a selected option gets the right or wrong icon, and an unselected right
     * option gets the right icon. For type 2, a selected option behaves the same, but an
     * unselected right option hides its icon and gets a special background instead. Unselected
     * wrong options and unknown types are left unchanged.
     */
    public void updateStyle(boolean selected, int answerType, boolean isRight) {
        switch (answerType) {
            case 0:
            case 1:
                if (selected) {
                    checkIcon.setBackgroundResource(isRight ? DrawableIds.template_qa_chevk_icon_right : DrawableIds.template_qa_check_icon_wrong);
                    checkIcon.setVisibility(VISIBLE);
                }
                if (!selected && isRight) {
                    checkIcon.setBackgroundResource(DrawableIds.template_qa_chevk_icon_right);
                    checkIcon.setVisibility(VISIBLE);
                }
                break;
            case 2:
                if (selected) {
                    checkIcon.setBackgroundResource(isRight ? DrawableIds.template_qa_chevk_icon_right : DrawableIds.template_qa_check_icon_wrong);
                    checkIcon.setVisibility(VISIBLE);
                }

                if (!selected && isRight) {
                    checkIcon.setVisibility(GONE);
                    background.setBackgroundResource(DrawableIds.check_icon_bg_right_with_wrong);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The icon is hidden only when unselecting. Selecting keeps whatever icon visibility was
     * already set.
     */
    public void setItemSelected(boolean selected) {
        background.setBackgroundResource(selected ? DrawableIds.check_icon_bg_selected : DrawableIds.check_icon_bg_default);
        if (!selected) {
            checkIcon.setVisibility(GONE);
        }
    }

    public void setNumStr(String numStr) {
        numText.setText(numStr);
        checkIcon.setVisibility(GONE);
    }

}
