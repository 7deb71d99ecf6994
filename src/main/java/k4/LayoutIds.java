package k4;

import com.veltelor.lightingsimulation.R;

/**
 * The count-down and video layouts; their names are kept as the code has them.
 */
public final class LayoutIds {
    public static final int i = R.layout.i;
    public static final int l = R.layout.l;
    public static final int m = R.layout.m;

    private LayoutIds() {
    }
}
