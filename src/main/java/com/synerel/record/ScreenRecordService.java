/*
 * A bound service whose RecordBinder hands callers the service itself; they record by calling
 * startRecord with the user's consent, then stopRecord. running guards both: start throws while
 * recording, and stop throws when idle. Size, rates, mute and file come from CommonUtil's static
 * settings, and values of zero or less fall back to the defaults or the screen size. Both start
 * and stop notify every ScreenUtil.recordListeners entry, stop with the file path. Recording ends
 * on a caller's stopRecord, the maxMinute timer, the projection's onStop, or onDestroy.
 */
package com.synerel.record;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the screen from the MediaProjection into a MediaRecorder, with the settings in CommonUtil.
 */
public class ScreenRecordService extends Service {

    /**
     * 6 x 1024 x 1024 = 6,291,456 bit/s, used when CommonUtil gives no positive bit rate.
     */
    private static final int DEFAULT_BIT_RATE = 6 * 1024 * 1024;
    private static final int DEFAULT_FRAME_RATE = 30;
    private static final int DEFAULT_AUDIO_SAMPLING_RATE = 44100;
    private static final int DEFAULT_AUDIO_BIT_RATE = 128000;

    /**
     * The timer and the projection callback both run on the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in stopRecord can cancel the pending timer.
     */
    private final Runnable maxMinuteStop = this::stopRecord;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean running;
    /**
     * Kept after stopRecord, so getRecordFilePath returns the last file recorded.
     */
    private String recordFilePath;

    public class RecordBinder extends Binder {
        public ScreenRecordService getRecordService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    /**
     * Starts recording with the consent the user gave.
     */
    public void startRecord(int resultCode, Intent data) throws IOException {
        if (running) {
            throw new IllegalStateException("正在录制中");
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, data);
        // It throws before any recorder or display exists, so nothing is left to release.
        if (mediaProjection == null) {
            throw new IllegalStateException("未获得录屏授权");
        }
        // Required before capture since Android 14; the user may also end the projection from the system.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // stopRecord calls mediaProjection.stop, which can fire this callback; by then
                // running is false, so the check avoids a second stop and its exception.
                if (running) {
                    stopRecord();
                }
            }
        }, handler);
        int width = CommonUtil.getRequestRecordWidth() > 0 ? CommonUtil.getRequestRecordWidth() : CommonUtil.getScreenWidth();
        int height = CommonUtil.getRequestRecordHeight() > 0 ? CommonUtil.getRequestRecordHeight() : CommonUtil.getScreenHeight();
        // recordFile also creates the folder, since MediaRecorder cannot write into a missing
        // directory.
        recordFilePath = recordFile().getAbsolutePath();

        mediaRecorder = new MediaRecorder();
        boolean mute = CommonUtil.getMute();
        // Audio is set only when not muted, and its source goes before setOutputFormat as
        // MediaRecorder requires.
        if (!mute) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(recordFilePath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(orDefault(CommonUtil.getBitRate(), DEFAULT_BIT_RATE));
        mediaRecorder.setVideoFrameRate(orDefault(CommonUtil.getFrameRate(), DEFAULT_FRAME_RATE));
        if (!mute) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(orDefault(CommonUtil.getAudioSamplingRate(), DEFAULT_AUDIO_SAMPLING_RATE));
            mediaRecorder.setAudioEncodingBitRate(orDefault(CommonUtil.getAudioBitRate(), DEFAULT_AUDIO_BIT_RATE));
        }
        // An IOException here propagates to the caller with running still false.
        mediaRecorder.prepare();
        // Created after prepare, since the recorder's surface is only valid then.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecord", width, height, CommonUtil.getScreenDpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        // Set only once start succeeds, so a failure earlier leaves the service counted as idle.
        running = true;
        for (ScreenUtil.RecordListener listener : ScreenUtil.recordListeners) {
            listener.onStartRecord();
        }
        if (CommonUtil.getMaxMinute() > 0) {
            // The L suffix makes the product a long; for example, 5 minutes gives 300,000 ms.
            handler.postDelayed(maxMinuteStop, CommonUtil.getMaxMinute() * 60_000L);
        }
    }

    public void stopRecord() {
        if (!running) {
            throw new IllegalStateException("未在录制");
        }
        // Cleared before anything else, so the projection's onStop callback sees the recording as
        // ended.
        running = false;
        handler.removeCallbacks(maxMinuteStop);
        // finally releases everything even when stop throws; the exception then propagates and the
        // listeners are not told.
        try {
            mediaRecorder.stop();
        } finally {
            mediaRecorder.release();
            virtualDisplay.release();
            mediaProjection.stop();
        }
        for (ScreenUtil.RecordListener listener : ScreenUtil.recordListeners) {
            listener.onStopRecord(recordFilePath);
        }
    }

    /** The file to record to: filePath/fileName, or a dated name in the app's Movies folder. */
    private File recordFile() {
        String path = CommonUtil.getFilePath();
        File dir = TextUtils.isEmpty(path) ? getExternalFilesDir(Environment.DIRECTORY_MOVIES) : new File(path);
        dir.mkdirs();
        String name = CommonUtil.getFileName();
        if (TextUtils.isEmpty(name)) {
            // With no name given, the file is named for the start time, year to second as 14
            // digits, plus .mp4.
            name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";
        }
        return new File(dir, name);
    }

    private static int orDefault(int value, int usual) {
        // Zero or negative means unset: orDefault(0, 30) gives 30, and orDefault(24, 30) gives 24.
        return value > 0 ? value : usual;
    }

    @Override
    public void onDestroy() {
        // A recording still running when the service is destroyed is stopped, so the file is
        // finished and the projection released.
        if (running) {
            stopRecord();
        }
        super.onDestroy();
    }
}
