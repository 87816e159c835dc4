package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app container component: it belongs to a page instance, and the
 * runtime asks it once for its host view.
 */
public abstract class AbsVContainer<T extends ViewGroup> {
    private final UniSDKInstance mInstance;
    private T mHost;

    protected AbsVContainer(UniSDKInstance instance) {
        mInstance = instance;
    }

    public UniSDKInstance getInstance() {
        return mInstance;
    }

    public abstract T initComponentHostView(Context context);

    /** Creates the host view on first use, as the runtime does when it lays the page out. */
    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
        return mHost;
    }
}
