package io.dcloud.weex;

import android.app.Application;

/**
 * Stand-in for the runtime's app-start hook: the runtime calls onCreate of each plug-in's proxy
 * when the app starts.
 */
public interface AppHookProxy {
    void onCreate(Application application);
}
