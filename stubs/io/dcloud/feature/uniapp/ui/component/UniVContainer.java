package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/**
 * Stand-in for the uni-app base class of native container components.
 */
public abstract class UniVContainer<T extends ViewGroup> extends AbsVContainer<T> {

    public UniVContainer(UniSDKInstance instance, AbsVContainer parent, String componentType, boolean isLazy, AbsComponentData basicComponentData) {
        super(instance);
    }

    public UniVContainer(UniSDKInstance instance, AbsVContainer parent, boolean isLazy, AbsComponentData basicComponentData) {
        super(instance);
    }

    public UniVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance);
    }
}
