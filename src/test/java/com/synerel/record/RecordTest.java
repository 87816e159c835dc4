/*
 * Robolectric tests drive the Record module's JS-facing methods through one JSCallback that stores
 * every answer in order. Each check then reads the newest answer's code, message and data. The
 * recording tests take three steps: they bind a real ScreenRecordService before the app proxy
 * starts, grant capture consent with a fake projection token, and inspect the service's
 * MediaRecorder through its shadow. The other tests cover the screenshot listener over a "media"
 * content provider, the window's secure flag, JPEG screenshots, a virtual-display capture and the
 * file helpers. Each test works in a fresh temporary directory.
 */
package com.synerel.record;

import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.assertEquals;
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
import android.os.IInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.DeviceProvider;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Both callback paths append here, so one-shot and keep-alive answers share one list in
     * arrival order.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private final JSCallback cb = new JSCallback() {
        public void invoke(Object data) {
            answers.add((JSONObject) data);
        }

        public void invokeAndKeepAlive(Object data) {
            answers.add((JSONObject) data);
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private Record record;
    private String dir;

    @Before
    public void setUp() throws Exception {
        // A fully set-up activity lets the tests read its window flags and the activities it
        // starts for a result. It reaches the module through the Weex instance on the next lines.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        record = new Record();
        record.mWXSDKInstance = new WXSDKInstance(activity);
        // Clears the static screen service between tests. The first start in
        // recordsWithOptionsUntilStopped depends on this to answer code 1.
        ScreenUtil.setScreenService(null);
        dir = Files.createTempDirectory("record").toString();
    }

    private JSONObject last() {
        // Throws IndexOutOfBoundsException when nothing has answered yet.
        return answers.get(answers.size() - 1);
    }

    /** The app starts; the system's part of the bind hands over the service's binder. */
    private ShadowMediaRecorder recordWithConsent(String options) throws Exception {
        // The service is built directly, and its binder is registered so the bind made while the
        // app proxy starts connects to this instance.
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), service.onBind(null));
        new Record_AppProxy().onCreate(app);
        // Robolectric delivers the service connection on the main looper. Without idling here, the
        // start below would find no service.
        shadowOf(Looper.getMainLooper()).idle();
        record.startScreenRecord(JSON.parseObject(options), cb);
        consent(1);
        assertEquals(JSON.parseObject("{code:'0',message:'开始录制'}"), last());
        // Reads the service's private recorder field by name, so renaming that field breaks every
        // recording test.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "mediaRecorder"));
    }

    /** The user agrees in the capture dialog: its result carries the system's projection token, played by a Binder. */
    private void consent(int requestCode) throws Exception {
        // Consumes the pending capture request and checks that the module asked with this request
        // code.
        assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // IMediaProjection is hidden from the SDK, so it is loaded by name. The proxy answers true
        // to boolean methods, 0 to int methods and null otherwise, so calls made on the projection
        // pass quietly.
        Class<?> c = Class.forName("android.media.projection.IMediaProjection");
        Binder token = new Binder();
        token.attachInterface((IInterface) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, m, a) ->
                m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null), c.getName());
        // The token goes under the extra key that the framework reads from the capture dialog's
        // result.
        record.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token));
    }

    @Test
    public void recordsWithOptionsUntilStopped() throws Exception {
        record.startScreenRecord(new JSONObject(), cb);
        assertEquals("1", last().getString("code")); // no service bound yet
        ShadowMediaRecorder recorder = recordWithConsent("{recordWidth:720,recordHeight:1280,frameRate:30,bitRate:4000000,mute:true,filePath:'"
                + dir + "',fileName:'a.mp4'}");
        // With mute:true, the expected audio encoder is the DEFAULT value, next to the requested
        // 720x1280 size, 30 fps and 4000000 bit rate.
        assertEquals("720x1280 30 4000000 " + MediaRecorder.AudioEncoder.DEFAULT, recorder.getVideoWidth() + "x" + recorder.getVideoHeight()
                + " " + recorder.getVideoFrameRate() + " " + recorder.getVideoEncodingBitRate() + " " + recorder.getAudioEncoder());
        record.stopScreenRecord(cb);
        // The answered path is filePath, then '/', then fileName.
        assertEquals(JSON.parseObject("{code:'0',message:'录制成功',data:'" + dir + "/a.mp4'}"), last());
        record.startScreenRecord(new JSONObject(), cb);
        // A cancelled result with a null intent must still produce an answer, and that answer is
        // code 1.
        record.onActivityResult(1, Activity.RESULT_CANCELED, null); // the user refuses the capture
        assertEquals("1", last().getString("code"));
    }

    @Test
    public void maxMinuteStopsByItselfWithDefaults() throws Exception {
        ShadowMediaRecorder recorder = recordWithConsent("{maxMinute:1}");
        // No size or audio options are given, so the expectation is the screen width from
        // CommonUtil, the microphone source and 44100 Hz sampling.
        assertEquals(CommonUtil.getScreenWidth() + " " + MediaRecorder.AudioSource.MIC + " 44100",
                recorder.getVideoWidth() + " " + recorder.getAudioSource() + " " + recorder.getAudioSamplingRate());
        // maxMinute 1 means 60 s. After 59 s of looper time the newest answer is still the start
        // message. Two more seconds pass the 60 s mark, and the recording stops by itself with a
        // generated .mp4 path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("开始录制", last().getString("message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("录制成功", last().getString("message"));
        assertTrue(last().getString("data").endsWith(".mp4"));
    }

    @Test
    public void reportsNewScreenshotsOnlyWhileListening() {
        // MediaStore inserts below go to DeviceProvider under the "media" authority.
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        // Screenshot_0 is added before the listener opens and Screenshot_3 after it closes. Of the
        // three answers expected, the second carries Screenshot_1.
        addImage("/sdcard/Pictures/Screenshots/Screenshot_0.png");
        record.openScreenShotListener(cb);
        addImage("/sdcard/Pictures/Screenshots/Screenshot_1.png");
        addImage("/sdcard/DCIM/Camera/IMG_2.jpg");
        // Lets the change notifications queued on the main looper reach the listener before it is
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        record.closeScreenShotListener(cb);
        addImage("/sdcard/Pictures/Screenshots/Screenshot_3.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, answers.size());
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_1.png", answers.get(1).getString("data"));
    }

    private void addImage(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void secureFlagFollowsOpenAndClose() {
        record.closeScreenShot(cb);
        // Masking with FLAG_SECURE isolates that one bit from the other window flags: closing
        // screenshots sets it and opening clears it.
        assertEquals(FLAG_SECURE, activity.getWindow().getAttributes().flags & FLAG_SECURE);
        record.openScreenShot(cb);
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_SECURE);
    }

    @Test
    public void screenshotWritesJpegAtPathOrDefault() throws Exception {
        // The "s" folder does not exist yet, so this success shows that the module creates missing
        // parent folders.
        record.screenshot(JSON.parseObject("{path:'" + dir + "/s/shot.jpg'}"), cb);
        assertEquals(JSON.parseObject("{code:'0',message:'截屏成功',data:'" + dir + "/s/shot.jpg'}"), last());
        byte[] bytes = Files.readAllBytes(new File(dir, "s/shot.jpg").toPath());
        // 0xFFD8 is the JPEG start-of-image marker. The & 0xFF masks undo Java's signed bytes: for
        // example, bytes -1 and -40 become 0xFF and 0xD8.
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
        record.screenshot(new JSONObject(), cb);
        assertTrue(new File(last().getString("data")).length() > 0);
        new File(dir, "a.txt").createNewFile();
        // Because a.txt is a file, the folder the path needs cannot be created, and the answer is
        // code 1.
        record.screenshot(JSON.parseObject("{path:'" + dir + "/a.txt/shot.jpg'}"), cb); // a file stands where its folder would
        assertEquals("1", last().getString("code"));
    }

    @Test
    public void screenshotCameraWaitsForFrameOnVirtualDisplay() throws Exception {
        record.screenshotCamera(JSON.parseObject("{path:'" + dir + "/c.jpg'}"), cb);
        consent(Record.REQUEST_MEDIA_PROJECTION);
        // Index 0 is the default display, so the module's virtual display is expected at index 1
        // under the name "ScreenShot".
        assertEquals("ScreenShot", app.getSystemService(DisplayManager.class).getDisplays()[1].getName());
        // The capture waits for a frame, and Robolectric renders none, so no answer arrives.
        assertTrue(answers.isEmpty());
        record.screenshotCamera(new JSONObject(), cb);
        record.onActivityResult(Record.REQUEST_MEDIA_PROJECTION, Activity.RESULT_CANCELED, null); // refused
        assertEquals("1", last().getString("code"));
    }

    @Test
    public void fileMethods() throws Exception {
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.mp4").createNewFile();
        record.getFirstFile(JSON.parseObject("{path:'" + dir + "'}"), cb);
        // Of a.txt and b.mp4, b.mp4 is returned.
        assertEquals(dir + "/b.mp4", last().get("data").toString());
        record.renameFile(JSON.parseObject("{oldPath:'" + dir + "/a.txt',newPath:'" + dir + "/c.txt'}"), cb);
        assertEquals(JSON.parseObject("{code:'0',message:'修改成功'}"), last());
        assertTrue(!new File(dir, "a.txt").exists() && new File(dir, "c.txt").exists());
        record.deleteFile(JSON.parseObject("{path:'" + dir + "/b.mp4'}"), cb);
        assertEquals("0", last().getString("code"));
        record.deleteFile(JSON.parseObject("{path:'" + dir + "/b.mp4'}"), cb);
        assertEquals("1", last().getString("code"));
        // Only c.txt remains after the rename and delete, and getFirstFile answers code 1, so that
        // text file is not picked.
        record.getFirstFile(JSON.parseObject("{path:'" + dir + "'}"), cb);
        assertEquals("1", last().getString("code"));
        // refreshFolder takes no callback, so its effect is checked through the paths saved by the
        // media scanner shadow.
        record.refreshFolder(JSON.parseObject("{path:'" + dir + "'}"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dir));
        // The device id is expected to be the secure ANDROID_ID setting, returned unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        record.getDeviceId(cb);
        assertEquals("a1b2c3", last().getString("deviceId"));
    }
}
