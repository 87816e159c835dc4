package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the weex runtime's list-view host: a frame around the list's RecyclerView.
 */
public class BounceRecyclerView extends FrameLayout {
    private final RecyclerView mInnerView;

    public BounceRecyclerView(Context context) {
        super(context);
        mInnerView = new RecyclerView(context);
        addView(mInnerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getInnerView() {
        return mInnerView;
    }
}
