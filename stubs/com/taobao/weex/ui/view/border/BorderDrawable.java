package com.taobao.weex.ui.view.border;

import android.graphics.drawable.ColorDrawable;

/**
 * Stand-in for the weex runtime's background drawable, as set from a component's
 * background-color: a drawable of one colour, which getColor gives back.
 */
public class BorderDrawable extends ColorDrawable {
    /**
     * Draws no border or corner radius, unlike the weex BorderDrawable.
     */
    public BorderDrawable(int color) {
        super(color);
    }
}
