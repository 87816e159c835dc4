/*
 * Takes a single screen image from a MediaProjection built from the capture consent.
 * startScreenShot mirrors the display into an ImageReader through a virtual display. The first
 * frame delivered on the main thread is copied into a bitmap, and the reader, display and
 * projection are released. The bitmap is then written as a quality-100 JPEG and its path is handed
 * to the listener.
 */
package com.synerel.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Captures one frame of the screen through the MediaProjection and saves it as a JPEG.
 */
public class Shotter {

    private final Activity activity;
    private final MediaProjection mediaProjection;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnShotListener {
        void onFinish(String path);
    }

    public Shotter(Activity activity, int resultCode, Intent data) {
        this.activity = activity;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Built from the consent result; startScreenShot returns at once when this is null.
        mediaProjection = manager.getMediaProjection(resultCode, data);
    }

    /**
     * Saves the first frame to path (a dated name on external storage when empty), then calls onFinish.
     */
    public void startScreenShot(OnShotListener listener, String path) {
        if (mediaProjection == null) {
            Log.i("Shotter", "no capture consent");
            return;
        }
        // The default name runs from year to millisecond, so two shots in the same millisecond
        // share one file.
        String target = TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg" : path;
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the capture covers the whole physical display.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // One buffered image is enough, because the listener detaches itself after the first frame
        // it reads.
        ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // An empty callback is registered before the virtual display is created, which recent
        // platform releases require.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("ScreenShot", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        imageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Rows may be padded. For example, a row stride of 4352 bytes at 4 bytes per pixel
            // gives 1088 pixels for a 1080-wide screen. So the bitmap is built that wide to match
            // the buffer, then cropped to the screen width.
            int rowPixels = plane.getRowStride() / plane.getPixelStride();
            Bitmap padded = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            image.close();
            // Removing the listener before releasing keeps later frames from being saved again.
            reader.setOnImageAvailableListener(null, null);
            virtualDisplay.release();
            reader.close();
            mediaProjection.stop();
            Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
            File file = new File(target);
            // Creates any missing folders; for the default target the parent is the external
            // storage root.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                Log.e("Shotter", "saving " + target, e);
                // After a write failure the listener is not called.
                return;
            }
            listener.onFinish(target);
        }, handler);
    }
}
