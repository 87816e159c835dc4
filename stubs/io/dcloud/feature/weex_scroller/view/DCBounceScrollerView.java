/*
 * Holds one ScrollView that fills this frame; getInnerView returns that same child.
 */
package io.dcloud.feature.weex_scroller.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * Stand-in for the uni-app scroll-view host: a frame around its ScrollView.
 */
public class DCBounceScrollerView extends FrameLayout {
    private final ScrollView mInnerView;

    public DCBounceScrollerView(Context context) {
        super(context);
        mInnerView = new ScrollView(context);
        addView(mInnerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ScrollView getInnerView() {
        return mInnerView;
    }
}
