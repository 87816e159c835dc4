package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Replacement for androidx.core's ContextCompat (not served): the permission check, done by
 * the framework's own call.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
