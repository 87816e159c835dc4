package com.synerel.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the bound ScreenRecordService: asks for the capture consent and starts and stops the recording.
 */
public class ScreenUtil {

    /**
     * Set by setScreenService. Until then, every call that needs the service throws
     * IllegalStateException.
     */
    private static ScreenRecordService screenService;
    static final List<RecordListener> recordListeners = new ArrayList<>();

    public interface RecordListener {
        void onStartRecord();

        void onStopRecord(String path);

        void onRecording(String tip);

        void onPauseRecord();

        void onResumeRecord();
    }

    public static void setScreenService(ScreenRecordService service) {
        screenService = service;
    }

    public static void addRecordListener(RecordListener listener) {
        // Compared with equals, so a listener added twice is kept once.
        if (!recordListeners.contains(listener)) {
            recordListeners.add(listener);
        }
    }

    /**
     * Asks for the capture consent; its result comes back to the activity with requestCode.
     */
    public static void startScreenRecord(Activity activity, int requestCode) {
        // Called only so that it throws before the consent dialog opens when no service is set.
        service();
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    /**
     * Hands the consent to the service and starts recording.
     */
    public static void setUpData(int resultCode, Intent data) throws Exception {
        service().startRecord(resultCode, data);
    }

    public static void stopScreenRecord() {
        service().stopRecord();
    }

    public static String getScreenRecordFilePath() {
        // Returns null before any service is set, where the other calls throw.
        return screenService == null ? null : screenService.getRecordFilePath();
    }

    private static ScreenRecordService service() {
        if (screenService == null) {
            throw new IllegalStateException("录屏服务未启动");
        }
        return screenService;
    }
}
