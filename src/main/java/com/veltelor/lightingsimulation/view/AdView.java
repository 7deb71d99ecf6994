package com.veltelor.lightingsimulation.view;

import android.widget.FrameLayout;

/**
 * Only subclasses can construct it; no layout is inflated here.
 */
public class AdView extends FrameLayout {

    protected AdView() {
        super(null);
    }
}
