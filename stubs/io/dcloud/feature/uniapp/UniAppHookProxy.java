package io.dcloud.feature.uniapp;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

/**
 * Stand-in for the uni-app app-start hook, which also hears the start of sub-processes.
 */
public interface UniAppHookProxy extends AppHookProxy {
    void onSubProcessCreate(Application application);
}
