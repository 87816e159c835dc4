package io.dcloud.feature.uniapp;

import android.content.Context;
import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

import java.io.File;

/**
 * Stand-in for the uni-app page instance: the page's context, and the mapping of app paths
 * such as "_doc/..." to files in the app's own storage.
 */
public class UniSDKInstance extends WXSDKInstance {

    public UniSDKInstance(Context context) {
        super(context);
    }

    /**
     * Maps "_doc/x" (and any other relative path) to file:// under the app's files folder;
     * file:// and absolute paths are kept.
     */
    public Uri rewriteUri(Uri uri, String type) {
        String path = uri.toString();
        if (path.startsWith("file://") || path.startsWith("/")) {
            return Uri.fromFile(new File(path.replaceFirst("^file://", "")));
        }
        if (path.startsWith("_doc/")) {
            path = "doc/" + path.substring(5);
        }
        return Uri.fromFile(new File(getContext().getFilesDir(), path));
    }
}
