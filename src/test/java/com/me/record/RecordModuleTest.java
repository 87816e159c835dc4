/*
 * Robolectric tests for RecordModule's recording flow. startRecord checks permissions, asks for
 * capture consent through an activity result, then starts RecordService, whose MediaRecorder is
 * inspected through its shadow. Answers are collected in a list and each check reads the latest
 * code. The codes are: 0 on start, 502 for refused permissions, 503 for refused consent, 504 while
 * recording is forbidden, 505 for a second start and 501 for a stop with nothing running. The
 * service is built by hand from the intent the module started, because Robolectric records a
 * started service rather than running it.
 */
package com.me.record;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen is 720x1280 px here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordModuleTest {
    /**
     * The four permissions are granted or denied together; the module requests them with request
     * code 2.
     */
    private static final String[] PERMS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final List<Object> answers = new ArrayList<>();
    private final UniJSCallback callback = new UniJSCallback() {
        public void invoke(Object data) {
            answers.add(data);
        }

        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };
    private Application app;
    private Activity activity;
    private RecordModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new RecordModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    private int lastCode() {
        // Reads the code of the latest answer; it fails with an index error if no answer has come
        // yet.
        return ((JSONObject) answers.get(answers.size() - 1)).getIntValue("code");
    }

    /** Answers the pending capture request as the system's consent dialog does. */
    private void consent(boolean given) throws Exception {
        // Consumes the capture intent the module started, so its own request code is the one
        // answered.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        if (!given) {
            module.onActivityResult(capture.requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        // IMediaProjection is a hidden interface, so it is loaded by name and faked with a dynamic
        // proxy whose methods return true, 0 or null depending on their return type.
        Class<?> token = Class.forName("android.media.projection.IMediaProjection");
        Object projection = Proxy.newProxyInstance(token.getClassLoader(), new Class<?>[]{token}, (p, m, a) ->
                m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null);
        Binder binder = new Binder();
        // Attaching the proxy lets the Binder hand it back as a local interface in-process, so no
        // real system service is needed.
        binder.attachInterface((IInterface) projection, token.getName());
        module.onActivityResult(capture.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder));
    }

    /** Starts recording with permissions granted and consent given; returns the running service. */
    private ServiceController<RecordService> record(JSONObject options) throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        // Permissions are already granted, so the module goes straight to the consent request.
        module.startRecord(options, callback);
        consent(true);
        // startCommand(0, 1) passes no flags and start id 1, so onStartCommand runs once.
        return Robolectric.buildService(RecordService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private static ShadowMediaRecorder recorder(ServiceController<RecordService> service) {
        // The recorder is a private field of the service, read by reflection.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "recorder"));
    }

    @Test
    public void startRecordAsksPermissionsThenRecordsWithOptions() throws Exception {
        shadowOf(app).denyPermissions(PERMS);
        module.startRecord(JSON.parseObject("{\"ratio\":2,\"frame\":24,\"isAudio\":true}"), callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Permission requests use code 2, which must come back through onRequestPermissionsResult.
        assertEquals(2, asked.requestCode);
        assertTrue(answers.isEmpty());
        shadowOf(app).grantPermissions(PERMS);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        module.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{0, 0, 0, 0});
        consent(true);
        assertEquals(0, lastCode());
        assertEquals("开始录屏", ((JSONObject) answers.get(0)).getString("msg"));

        Intent started = shadowOf(app).getNextStartedService();
        ShadowMediaRecorder recorder = recorder(Robolectric.buildService(RecordService.class, started)
                .create().startCommand(0, 1));
        // The service records to the path the module put in the start intent, a numeric .mp4 name
        // under Movies.
        assertEquals(started.getStringExtra("recordPath"), recorder.getOutputPath());
        assertTrue(recorder.getOutputPath().matches(".*/Movies/\\d+\\.mp4"));
        // Ratio 2 halves the 720x1280 screen to 360x640.
        assertEquals(360, recorder.getVideoWidth());
        assertEquals(640, recorder.getVideoHeight());
        assertEquals(24, recorder.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        // A second start while the first recording runs is refused with 505.
        module.startRecord(null, callback);
        assertEquals(505, lastCode());
    }

    @Test
    public void refusedPermissionsAnswer502AndRefusedConsent503() throws Exception {
        shadowOf(app).denyPermissions(PERMS);
        module.startRecord(null, callback);
        module.onRequestPermissionsResult(2, PERMS, new int[]{0, -1, -1, -1}); // the microphone alone is not enough
        assertEquals(502, lastCode());
        module.startRecord(null, callback);
        module.onRequestPermissionsResult(2, PERMS, new int[]{-1, -1, -1, -1});
        assertEquals(502, lastCode());
        module.startRecord(null, callback);
        module.onRequestPermissionsResult(2, PERMS, new int[]{0, 0, 0, 0});
        consent(false);
        assertEquals(503, lastCode());
        // After refused consent, no service has been started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopRecordStopsServiceAndReleasesRecorder() throws Exception {
        ServiceController<RecordService> service = record(null);
        ShadowMediaRecorder recorder = recorder(service);
        // Without options: the screen's whole size at a usual frame rate, no microphone.
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1280, recorder.getVideoHeight());
        assertEquals(30, recorder.getVideoFrameRate());
        assertNotEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

        JSONObject stopped = module.stopRecord();
        assertEquals(0, stopped.getIntValue("code"));
        // Stopping answers with the file the recorder wrote to.
        assertEquals(recorder.getOutputPath(), stopped.getString("path"));
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The recorder is checked as released only after the service is destroyed.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // Nothing is left to stop, so the code is 501.
        assertEquals(501, module.stopRecord().getIntValue("code"));
    }

    @Test
    public void noRecordForbidsRecordingUntilAllowRecord() throws Exception {
        // The runtime calls both off the UI thread, as their annotations say.
        Executors.newSingleThreadExecutor().submit(module::noRecord).get();
        // The window change is applied on the main thread, so pending main-looper work is run
        // before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // FLAG_SECURE is the platform flag that blocks screen capture of the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        module.startRecord(null, callback);
        // While recording is forbidden, startRecord answers 504 at once.
        assertEquals(504, lastCode());
        Executors.newSingleThreadExecutor().submit(module::allowRecord).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
