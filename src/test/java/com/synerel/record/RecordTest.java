package com.synerel.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.DeviceProvider;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private final List<JSONObject> answers = new ArrayList<>();
    private final JSCallback cb = new JSCallback() {
        public void invoke(Object data) {
            answers.add((JSONObject) data);
        }

        public void invokeAndKeepAlive(Object data) {
            answers.add((JSONObject) data);
        }
    };
    private Application app;
    private Activity activity;
    private Record record;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        record = new Record();
        record.mWXSDKInstance = new WXSDKInstance(activity);
        ScreenUtil.setScreenService(null);
        dir = Files.createTempDirectory("record").toFile();
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private JSONObject last() {
        return answers.get(answers.size() - 1);
    }

    /** The system's part of the app start: the service that binding reaches. */
    private ScreenRecordService startApp() {
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), service.onBind(null));
        new Record_AppProxy().onCreate(app);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The user agrees in the system's capture dialog: its result, with the projection token, goes back to the module. */
    private void consent(int requestCode) throws Exception {
        assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Class<?> c = Class.forName("android.media.projection.IMediaProjection");
        Binder token = new Binder();
        Object projection = Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, m, a) ->
                m.getName().equals("asBinder") ? token : m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null);
        token.attachInterface((IInterface) projection, c.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        record.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    @Test
    public void recordsWithOptionsUntilStopped() throws Exception {
        ScreenRecordService service = startApp();
        record.startScreenRecord(obj("recordWidth", 720, "recordHeight", 1280, "frameRate", 30, "bitRate", 4000000,
                "mute", true, "filePath", dir.getPath(), "fileName", "a.mp4"), cb);
        consent(1);
        assertEquals(obj("code", "0", "message", "开始录制"), last());
        MediaRecorder recorder = ReflectionHelpers.getField(service, "mediaRecorder");
        org.robolectric.shadows.ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(720, shadow.getVideoWidth());
        assertEquals(1280, shadow.getVideoHeight());
        assertEquals(30, shadow.getVideoFrameRate());
        assertEquals(4000000, shadow.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadow.getVideoSource());
        assertEquals(MediaRecorder.AudioEncoder.DEFAULT, shadow.getAudioEncoder()); // mute: no audio track
        record.stopScreenRecord(cb);
        assertEquals(obj("code", "0", "message", "录制成功", "data", new File(dir, "a.mp4").getPath()), last());
    }

    @Test
    public void maxMinuteStopsByItselfAndDefaultsApply() throws Exception {
        ScreenRecordService service = startApp();
        record.startScreenRecord(obj("maxMinute", 1), cb);
        consent(1);
        org.robolectric.shadows.ShadowMediaRecorder shadow = shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "mediaRecorder"));
        assertEquals(CommonUtil.getScreenWidth(), shadow.getVideoWidth());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(44100, shadow.getAudioSamplingRate());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("开始录制", last().getString("message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("录制成功", last().getString("message"));
        assertTrue(last().getString("data").endsWith(".mp4"));
    }

    @Test
    public void startWithoutServiceAnswersError() {
        record.startScreenRecord(obj(), cb);
        assertEquals("1", last().getString("code"));
    }

    @Test
    public void reportsNewScreenshotsWhileListening() {
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        addImage("/sdcard/Pictures/Screenshots/Screenshot_0.png");
        record.openScreenShotListener(cb);
        addImage("/sdcard/Pictures/Screenshots/Screenshot_1.png");
        addImage("/sdcard/DCIM/Camera/IMG_2.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        record.closeScreenShotListener(cb);
        addImage("/sdcard/Pictures/Screenshots/Screenshot_3.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, answers.size());
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_1.png", answers.get(1).getString("data"));
        assertEquals("禁止监听截屏...", answers.get(2).getString("message"));
    }

    private void addImage(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, new File(path).getName());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void secureFlagFollowsOpenAndClose() {
        record.closeScreenShot(cb);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        record.openScreenShot(cb);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void screenshotWritesJpegAtPathOrDefault() throws Exception {
        File file = new File(dir, "s/shot.jpg");
        record.screenshot(obj("path", file.getPath()), cb);
        assertEquals(obj("code", "0", "message", "截屏成功", "data", file.getPath()), last());
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        record.screenshot(obj(), cb);
        assertTrue(new File(last().getString("data")).length() > 0);
    }

    @Test
    public void screenshotCameraCapturesThroughVirtualDisplay() throws Exception {
        record.screenshotCamera(obj("path", new File(dir, "c.jpg").getPath()), cb);
        consent(Record.REQUEST_MEDIA_PROJECTION);
        boolean capturing = false;
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            capturing |= display.getName().equals("ScreenShot");
        }
        assertTrue(capturing);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void fileMethods() throws Exception {
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.mp4");
        a.createNewFile();
        b.createNewFile();
        record.getFirstFile(obj("path", dir.getPath()), cb);
        assertEquals(b.getPath(), last().get("data").toString());
        record.renameFile(obj("oldPath", a.getPath(), "newPath", new File(dir, "c.txt").getPath()), cb);
        assertTrue(!a.exists() && new File(dir, "c.txt").exists());
        record.deleteFile(obj("path", b.getPath()), cb);
        assertEquals("0", last().getString("code"));
        record.deleteFile(obj("path", b.getPath()), cb);
        assertEquals("1", last().getString("code"));
        record.getFirstFile(obj("path", dir.getPath()), cb);
        assertEquals("1", last().getString("code"));
        record.refreshFolder(obj("path", dir.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dir.getPath()));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        record.getDeviceId(cb);
        assertEquals("a1b2c3", last().getString("deviceId"));
    }
}
