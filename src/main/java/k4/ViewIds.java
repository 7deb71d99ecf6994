package k4;

import com.veltelor.lightingsimulation.R;

/**
 * The count-down text, video and video cover ids; their names are kept as the code has them.
 */
public final class ViewIds {
    public static final int C = R.id.C;
    public static final int E = R.id.E;
    public static final int p = R.id.p;

    private ViewIds() {
    }
}
