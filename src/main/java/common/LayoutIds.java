/*
 * Gives the question panel's layout resource ids constant names that match the resources, taking
 * each value from the app's R class. Panel code can then inflate layouts through this holder.
 */
package common;

import com.veltelor.lightingsimulation.R;

/**
 * The question panel's layouts, under their resource names.
 */
public final class LayoutIds {
    public static final int f_activity_test_qa = R.layout.f_activity_test_qa;
    public static final int f_fragment_question = R.layout.f_fragment_question;
    public static final int f_item_question_num = R.layout.f_item_question_num;
    public static final int f_widget_image_view = R.layout.f_widget_image_view;
    public static final int f_widget_qa_option_item = R.layout.f_widget_qa_option_item;
    public static final int f_widget_qa_option_num = R.layout.f_widget_qa_option_num;
    public static final int f_widget_qa_options = R.layout.f_widget_qa_options;
    public static final int f_widget_qa_view_group = R.layout.f_widget_qa_view_group;
    public static final int f_widget_question_nums_panel = R.layout.f_widget_question_nums_panel;

    /**
     * Private, so this class only carries constants and is never instantiated.
     */
    private LayoutIds() {
    }
}
