/*
 * Runs one screen recording per start. onStartCommand turns the consent extras into a
 * MediaProjection and sizes a MediaRecorder from the display's real metrics and the ratio extra.
 * It then points a mirroring virtual display at the recorder's surface and starts recording. The
 * three fields are set there and torn down in onDestroy: recorder first, then display, then
 * projection. It returns START_NOT_STICKY, so the system does not restart it with a null intent
 * after killing it.
 */
package com.me.record;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.IOException;

/**
 * Records the screen (and the microphone when isAudio) into recordPath from the capture consent
 * that RecordModule passes as resultCode and data; stopping the service ends the recording.
 */
public class RecordService extends Service {

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(intent.getIntExtra("resultCode", 0), intent.getParcelableExtra("data"));
        // Android 14 and later refuse a virtual display without a registered callback.
        projection.registerCallback(new MediaProjection.Callback() {}, null);

        DisplayMetrics metrics = new DisplayMetrics();
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics);
        // ratio divides the screen's real size (2 records at half size); 0 or absent keeps it whole.
        int ratio = Math.max(intent.getIntExtra("ratio", 0), 1);
        // Division binds tighter than &, and & ~1 clears the low bit so both sides are even. For
        // example, a width of 1082 at ratio 2 gives 541, then 540.
        int width = metrics.widthPixels / ratio & ~1;
        int height = metrics.heightPixels / ratio & ~1;
        int frame = intent.getIntExtra("frame", 0);

        // MediaRecorder needs its sources set before setOutputFormat and its encoders after it, so
        // audio is split around the format call.
        boolean isAudio = intent.getBooleanExtra("isAudio", false);
        recorder = new MediaRecorder();
        if (isAudio) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(intent.getStringExtra("recordPath"));
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (isAudio) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(frame > 0 ? frame : 30);
        // The bit rate grows with the pixel count: 540x1170 gives 5 x 631800 = 3,159,000 bit/s.
        recorder.setVideoEncodingBitRate(5 * width * height);
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("RecordService", "prepare failed", e);
            // On failure no display is created and nothing starts; stopSelf leads to onDestroy,
            // which still releases the recorder.
            stopSelf();
            return START_NOT_STICKY;
        }
        // The surface is only valid after prepare, so the display is created after it and before
        // start.
        virtualDisplay = projection.createVirtualDisplay("RecordService", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet (or it never started); release anyway.
            }
            recorder.release();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (projection != null) {
            // Stopping the projection last ends the capture after the display that mirrored it is
            // gone.
            projection.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
