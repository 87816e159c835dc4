/*
 * Collects each recording permission not yet granted and, if any are missing, asks for all of them
 * in one system request; nothing is asked when all are granted. The answer reaches the activity's
 * onRequestPermissionsResult with REQUEST_CODE.
 */
package com.synerel.record;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for what recording needs and is not granted yet: the microphone, and before Android 10 the storage.
 */
public class PermissionUtils {

    /**
     * The code the answer to the request comes back with; a result handler must compare against
     * it.
     */
    private static final int REQUEST_CODE = 10388;

    public static void checkPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
