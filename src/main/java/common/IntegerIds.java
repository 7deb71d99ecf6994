package common;

import com.veltelor.lightingsimulation.R;

/**
 * The question panel's integers, under their resource names.
 */
public final class IntegerIds {
    public static final int widget_question_num_span_count = R.integer.widget_question_num_span_count;

    private IntegerIds() {
    }
}
