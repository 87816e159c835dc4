/*
 * Exposes screen recording to uni-app JavaScript through a flow that spans several callbacks.
 * startRecord checks module state and runtime permissions, then asks the system for screen-capture
 * consent, and onActivityResult starts RecordService with that grant, an output path and the
 * caller's options. Permission and consent answers arrive later through onRequestPermissionsResult
 * and onActivityResult, so the JS callback is kept in a field and answered once with a code and
 * message. stopRecord stops the service and returns the saved path, while noRecord and allowRecord
 * switch whether the window may be captured at all.
 */
package com.me.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class RecordModule extends UniModule {

    /**
     * These request codes let this module tell its own consent and permission replies apart from
     * others delivered to the same activity callbacks.
     */
    private static final int CODE_REQUEST_RECORD = 1;
    private static final int CODE_PERMISSION_RECORD = 2;
    /**
     * Cleared by noRecord and set by allowRecord; while false, startRecord answers 504 at once.
     */
    private boolean isAllowRecord = true;
    /**
     * Set only in onActivityResult after the service starts, and cleared only in stopRecord.
     */
    private boolean isRecording = false;
    /**
     * Options of the latest startRecord call, read only when consent arrives.
     */
    private JSONObject optionRecord;
    private String recordPath;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * The pending startRecord callback; a new startRecord call replaces it, and it is nulled once
     * answered, so later replies are dropped.
     */
    private UniJSCallback startRecordCallback;

    public Context getContext() {
        return mUniSDKInstance.getContext();
    }

    /**
     * Assumes the instance context is an Activity; any other context throws ClassCastException
     * here.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }

    @UniJSMethod(uiThread = true)
    public void startRecord(JSONObject options, UniJSCallback callback) {
        // Stored before the checks so that even the early error replies reach the caller.
        startRecordCallback = callback;
        if (!isAllowRecord) {
            startRecordCallback(504, "当前窗口禁止录屏");
            return;
        }
        if (isRecording) {
            startRecordCallback(505, "已在录屏中");
            return;
        }
        optionRecord = options;
        // When permissions are missing a request is already sent, and the flow resumes in
        // onRequestPermissionsResult.
        if (!this.checkRecordPermission()) {
            return;
        }
        this.requestRecord();
    }

    /**
     * Sends {code, msg} and then clears the callback, so each startRecord call gets at most one
     * answer.
     */
    private void startRecordCallback(int code, String msg) {
        if (startRecordCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("msg", msg);
            startRecordCallback.invoke(ret);
            startRecordCallback = null;
        }
    }

    private void requestRecord() {
        // The system service is looked up on first use and cached for later requests.
        if (mMediaProjectionManager == null) {
            mMediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        // The user's choice comes back in onActivityResult under CODE_REQUEST_RECORD.
        getActivity().startActivityForResult(captureIntent, CODE_REQUEST_RECORD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_RECORD && resultCode == Activity.RESULT_OK) {
            // The file is named after the current time in milliseconds inside the public Movies
            // directory, giving a path such as <Movies>/<millis>.mp4.
            recordPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + System.currentTimeMillis() + ".mp4";
            Intent intent = new Intent(getActivity(), RecordService.class);
            intent.putExtra("resultCode", resultCode);
            // The consent result code and data are forwarded because a media projection can only
            // be obtained from them.
            intent.putExtra("data", data);
            intent.putExtra("recordPath", recordPath);
            if (optionRecord != null) {
                // fastjson's getIntValue and getBooleanValue return 0 and false for missing keys,
                // so absent options arrive as 0 or false.
                intent.putExtra("ratio", optionRecord.getIntValue("ratio"));
                intent.putExtra("frame", optionRecord.getIntValue("frame"));
                intent.putExtra("isAudio", optionRecord.getBooleanValue("isAudio"));
            }
            getActivity().startService(intent);
            startRecordCallback(0, "开始录屏");
            isRecording = true;
        } else {
            // Declining consent gives code 503.
            startRecordCallback(503, "您已拒绝录屏操作");
        }
    }

    private boolean checkRecordPermission() {
        Activity activity = getActivity();
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all four
        // are granted; one denial gives -1, two give -2.
        int hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                + ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                + ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            String permissions[] = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // The answer arrives in onRequestPermissionsResult under CODE_PERMISSION_RECORD.
            ActivityCompat.requestPermissions(activity, permissions, CODE_PERMISSION_RECORD);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_PERMISSION_RECORD) {
            // Recording is requested only when all four are granted, as checkRecordPermission asks.
            if (grantResults.length > 0 && Arrays.stream(grantResults).allMatch(r -> r == PackageManager.PERMISSION_GRANTED)) {
                requestRecord();
            } else {
                // An empty result array, as when the request is interrupted, also counts as
                // refusal.
                startRecordCallback(502, "您已拒绝录屏权限");
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject stopRecord() {
        // Answers synchronously: code 0 with the path, or 501 when no recording was started.
        JSONObject ret = new JSONObject();
        if (isRecording) {
            isRecording = false;
            Intent intent = new Intent(getActivity(), RecordService.class);
            getActivity().stopService(intent);
            ret.put("code", 0);
            ret.put("msg", "录制成功");
            // The path chosen when consent was last granted.
            ret.put("path", recordPath);
        } else {
            ret.put("code", 501);
            ret.put("msg", "您还未开始录屏");
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public void noRecord() {
        // FLAG_SECURE also blanks screenshots and capture of this window by other apps;
        // allowRecord reverses both. The window may only be changed on the UI thread.
        isAllowRecord = false;
        getActivity().runOnUiThread(() -> getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE));
    }

    @UniJSMethod(uiThread = false)
    public void allowRecord() {
        // Re-enables new startRecord calls and lifts the capture block set by noRecord; neither
        // method affects a recording already running.
        isAllowRecord = true;
        getActivity().runOnUiThread(() -> getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE));
    }
}
