/*
 * An empty FrameLayout subclass that can be constructed only from its package or from subclasses.
 */
package com.veltelor.lightingsimulation.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    protected AdView(Context context) {
        super(context);
    }
}
