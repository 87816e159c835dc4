package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the weex runtime's page instance: it carries the page's context to the modules.
 */
public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
