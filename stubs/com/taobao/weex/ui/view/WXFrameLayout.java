package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the weex runtime's frame layout, the host view of container components.
 */
public class WXFrameLayout extends FrameLayout {
    public WXFrameLayout(Context context) {
        super(context);
    }
}
