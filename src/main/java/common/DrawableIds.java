/*
 * Gives the question panel's drawable resource ids constant names that match the resources, taking
 * each value from the app's R class. Panel code can then refer to drawables through this one
 * holder.
 */
package common;

import com.veltelor.lightingsimulation.R;

/**
 * The question panel's drawables, under their resource names.
 */
public final class DrawableIds {
    public static final int check_icon_bg_default = R.drawable.check_icon_bg_default;
    public static final int check_icon_bg_right_with_wrong = R.drawable.check_icon_bg_right_with_wrong;
    public static final int check_icon_bg_selected = R.drawable.check_icon_bg_selected;
    public static final int sp_widget_question_nums_panel_bg = R.drawable.sp_widget_question_nums_panel_bg;
    public static final int sp_widget_question_nums_panel_bg_answered = R.drawable.sp_widget_question_nums_panel_bg_answered;
    public static final int sp_widget_question_nums_panel_bg_right = R.drawable.sp_widget_question_nums_panel_bg_right;
    public static final int sp_widget_question_nums_panel_bg_wrong = R.drawable.sp_widget_question_nums_panel_bg_wrong;
    public static final int template_qa_check_icon_wrong = R.drawable.template_qa_check_icon_wrong;
    /**
     * Keeps the resource's own spelling, since that is the name of the R field it reads.
     */
    public static final int template_qa_chevk_icon_right = R.drawable.template_qa_chevk_icon_right;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private DrawableIds() {
    }
}
