package com.taobao.weex;

import android.content.Intent;

/**
 * Stand-in for the weex engine: only the module base class that the plug-ins extend.
 */
public class WXSDKEngine {

    /**
     * A weex module: the runtime sets mWXSDKInstance, forwards the page's activity and permission
     * results, and calls destroy when the page goes.
     */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public abstract void destroy();
    }
}
