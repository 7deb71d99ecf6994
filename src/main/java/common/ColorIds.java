package common;

import com.veltelor.lightingsimulation.R;

/**
 * The question panel's colours, under their resource names.
 */
public final class ColorIds {
    public static final int qa_c_default_text = R.color.qa_c_default_text;
    public static final int qa_c_right = R.color.qa_c_right;
    public static final int qa_c_wrong = R.color.qa_c_wrong;

    private ColorIds() {
    }
}
