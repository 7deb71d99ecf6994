/*
 * Gives the question panel's string resource ids constant names that match the resources, valued
 * from the app's R class.
 */
package common;

import com.veltelor.lightingsimulation.R;

/**
 * The question panel's strings, under their resource names.
 */
public final class StringIds {
    public static final int f_helper_after_answer = R.string.f_helper_after_answer;
    /**
     * Keeps the resource's own spelling, since that is the name of the R field it reads.
     */
    public static final int question_mutiple_choice_title = R.string.question_mutiple_choice_title;
    public static final int question_single_choice_title = R.string.question_single_choice_title;
    public static final int question_true_false_title = R.string.question_true_false_title;

    private StringIds() {
    }
}
