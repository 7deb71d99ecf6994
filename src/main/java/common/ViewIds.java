/*
 * Gives the question panel's view ids constant names that match the resources, taking each value
 * from the app's R class. Panel code can then look up views through this one holder instead of
 * through R. Each constant equals the R id of the same name, so ids shared by several layouts give
 * the same value here.
 */
package common;

import com.veltelor.lightingsimulation.R;

/**
 * The question panel's view ids, under their resource names.
 */
public final class ViewIds {
    public static final int before_answer_title = R.id.before_answer_title;
    /**
     * This is the same R.id.btn_confirm that CommonDialog looks up for its confirm button, so both
     * refer to one id.
     */
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int btn_delete = R.id.btn_delete;
    public static final int btn_icon = R.id.btn_icon;
    public static final int btn_next = R.id.btn_next;
    public static final int btn_prev = R.id.btn_prev;
    public static final int btn_show_answer = R.id.btn_show_answer;
    public static final int btn_submit = R.id.btn_submit;
    public static final int btn_toggle = R.id.btn_toggle;
    public static final int count_down_view = R.id.count_down_view;
    public static final int fragment_container = R.id.fragment_container;
    public static final int image = R.id.image;
    public static final int item_root = R.id.item_root;
    public static final int ll_panel = R.id.ll_panel;
    public static final int media_container = R.id.media_container;
    public static final int number_text = R.id.number_text;
    public static final int options = R.id.options;
    public static final int options_layout = R.id.options_layout;
    public static final int q_option_btn = R.id.q_option_btn;
    public static final int q_panel_title = R.id.q_panel_title;
    public static final int q_stem = R.id.q_stem;
    public static final int q_text_option = R.id.q_text_option;
    public static final int q_title = R.id.q_title;
    public static final int question_container = R.id.question_container;
    public static final int nums_panel = R.id.nums_panel;
    public static final int recycler_view = R.id.recycler_view;
    public static final int root_layout = R.id.root_layout;
    public static final int text_num = R.id.text_num;
    public static final int tv_after_explain = R.id.tv_after_explain;
    public static final int tv_answered_count = R.id.tv_answered_count;
    public static final int tv_progress = R.id.tv_progress;
    public static final int tv_total_count = R.id.tv_total_count;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private ViewIds() {
    }
}
