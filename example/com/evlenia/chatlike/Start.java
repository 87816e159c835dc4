package com.evlenia.chatlike;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.internal.telephony.ISms;
import com.brinetix.view_shot.ShotView;
import com.evlenia.chatlike.wxapi.WXEntryActivity;
import com.evlenia.chatlike.wxapi.WXPayEntryActivity;
import com.me.record.RecordModule;
import com.me.record.RecordService;
import com.synerel.record.Record;
import com.synerel.record.Record_AppProxy;
import com.synerel.record.ScreenRecordService;
import com.synerel.record.ScreenUtil;
import com.talrabex.uniplugin_contact.ContactModule;
import com.talrabex.uniplugin_contact.ContactModule_AppProxy;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.weex_scroller.view.DCBounceScrollerView;
import io.dcloud.uts.UTSCallback;

import device.DeviceProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import kotlin.Pair;

import static io.dcloud.uts.UTSKt._uO;
import static org.robolectric.Shadows.shadowOf;
import static uts.sdk.modules.jsyUtsContact.IndexKtKt.addCallLogsByJs;
import static uts.sdk.modules.jsyUtsContact.IndexKtKt.deleteCallLogsByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKtKt.calcelByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKtKt.cancelAllByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKtKt.executeFFmpegByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKtKt.executeFFprobeByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKtKt.getMediaInformationByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKtKt.getRealPathByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKtKt.getSessionsByJs;

/**
 * The README's start: plays the uni-app runtime under Robolectric. It starts the app through the
 * plug-ins' app hooks, opens a page, hands each module and component its instance, calls each
 * plug-in's methods with JSON made here, and prints every answer. Run it with
 * {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private Application app;
    private Activity activity;
    private UniSDKInstance instance;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        appStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new UniSDKInstance(activity);
        wechat();
        viewShot();
        recordModule();
        record();
        contacts();
        utsCallLog();
        ffmpeg();
    }

    /** A2: the runtime calls each plug-in's app hook when the app starts. */
    private void appStart() {
        new ContactModule_AppProxy().onCreate(app);
        // The system's part of binding (shared/NOTES.md): the service that Record_AppProxy's bindService reaches.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class),
                Robolectric.buildService(ScreenRecordService.class).create().get().onBind(null));
        new Record_AppProxy().onCreate(app);
        shadowOf(Looper.getMainLooper()).idle();
        print("app start", "hooks ran");
    }

    /** A1: WeChat opens its callback activities by name. */
    private void wechat() {
        for (Class<? extends Activity> c : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            ResolveInfo info = app.getPackageManager().resolveActivity(
                    new Intent().setClassName(app.getPackageName(), c.getName()), 0);
            Activity started = Robolectric.buildActivity(c).setup().get();
            print(c.getSimpleName(), "resolved=" + (info != null) + " finished=" + started.isFinishing());
        }
    }

    /** V1-V3: the view-shot component laid out in the page, holding a view, a list-view, a scroll-view, or wrong children. */
    private void viewShot() throws Exception {
        ShotView shotView = new ShotView(instance, null, new AbsComponentData());
        ViewGroup host = shotView.getHostView();
        activity.setContentView(host, new ViewGroup.LayoutParams(300, 200));
        View red = new View(activity);
        red.setBackgroundColor(Color.RED);
        BounceRecyclerView list = new BounceRecyclerView(activity);
        list.setBackground(new BorderDrawable(Color.YELLOW));
        list.getInnerView().setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
                ((TextView) holder.itemView).setHeight(60);
            }

            public int getItemCount() {
                return 30;
            }
        });
        DCBounceScrollerView scroller = new DCBounceScrollerView(activity);
        View tall = new View(activity);
        tall.setBackgroundColor(Color.BLUE);
        tall.setMinimumHeight(1500);
        scroller.getInnerView().addView(tall);

        View[][] cases = {{red}, {list}, {scroller}, {}, {new View(activity), new View(activity)}};
        String[] names = {"view", "list", "scroll", "none", "two"};
        for (int i = 0; i < cases.length; i++) {
            host.removeAllViews();
            for (View child : cases[i]) host.addView(child);
            shadowOf(Looper.getMainLooper()).idle();
            String path = "_doc/viewshot/" + names[i];
            shotView.listViewShot(JSON.parseObject("{path:'" + path + "-list.png'}"), uni("listViewShot " + names[i]));
            shotView.scrollViewShot(JSON.parseObject("{path:'" + path + "-scroll.png'}"), uni("scrollViewShot " + names[i]));
            if (i == 0) {
                shotView.shot(new JSONObject(), uni("shot {}"));
                shotView.shot(JSON.parseObject("{path:'" + path + ".png'}"), uni("shot {path}"));
                shotView.shot(JSON.parseObject("{opaque:true}"), uni("shot {opaque}"));
                shotView.shot(JSON.parseObject("{base64:true}"), new UniJSCallback() {
                    public void invoke(Object data) {
                        String img = ((JSONObject) data).getString("img");
                        print("shot {base64}", "success=" + ((JSONObject) data).get("success") + " img=" + img.length() + " chars: " + img.substring(0, 12) + "...");
                    }

                    public void invokeAndKeepAlive(Object data) {
                        invoke(data);
                    }
                });
            }
        }
        for (String name : new String[]{"view", "list-list", "scroll-scroll"}) {
            byte[] bytes = Files.readAllBytes(new File(app.getFilesDir(), "doc/viewshot/" + name + ".png").toPath());
            Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            print("image " + name, image.getWidth() + "x" + image.getHeight() + String.format(", top-left #%08x, bottom-left #%08x",
                    image.getPixel(0, 0), image.getPixel(0, image.getHeight() - 1)));
        }
    }

    private void recordModule() throws Exception {
        RecordModule module = new RecordModule();
        module.mUniSDKInstance = instance;
        JSONObject options = JSON.parseObject("{\"ratio\":2,\"frame\":24,\"isAudio\":true}");
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(perms);
        module.startRecord(options, uni("startRecord, permissions refused"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        print("permissions asked", asked.requestCode + " " + String.join(",", asked.requestedPermissions));
        module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1, -1});
        module.startRecord(options, uni("startRecord, permissions granted, consent refused"));
        shadowOf(app).grantPermissions(perms);
        module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0, 0});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        print("capture intent", capture.requestCode + " " + capture.intent);
        module.onActivityResult(capture.requestCode, Activity.RESULT_CANCELED, null);

        module.startRecord(options, uni("startRecord, consent given"));
        capture = shadowOf(activity).getNextStartedActivityForResult();
        module.onActivityResult(capture.requestCode, Activity.RESULT_OK, consent());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent serviceIntent = started.get(started.size() - 1);
        print("service started", serviceIntent.getComponent().getClassName());
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, serviceIntent)
                .create().startCommand(0, 1);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "recorder"));
        print("RecordService recorder", recorder.getOutputPath() + " " + recorder.getVideoWidth() + "x"
                + recorder.getVideoHeight() + " frame=" + recorder.getVideoFrameRate() + " audioSource="
                + recorder.getAudioSource() + " recording=" + (recorder.getState() == ShadowMediaRecorder.STATE_RECORDING));
        module.startRecord(options, uni("startRecord while recording"));

        print("stopRecord", module.stopRecord());
        print("service stopped", shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        print("recorder released", recorder.getState() == ShadowMediaRecorder.STATE_RELEASED);
        print("stopRecord again", module.stopRecord());

        module.noRecord();
        print("noRecord FLAG_SECURE", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        module.startRecord(options, uni("startRecord after noRecord"));
        module.allowRecord();
        print("allowRecord FLAG_SECURE", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    private void record() throws Exception {
        Record module = new Record();
        module.mWXSDKInstance = instance;
        ScreenRecordService service = ReflectionHelpers.getStaticField(ScreenUtil.class, "screenService");
        print("ScreenRecordService bound", service != null);
        Intent consent = consent();
        File dir = new File(app.getExternalFilesDir(null), "record");
        module.startScreenRecord(JSON.parseObject("{recordWidth:720,recordHeight:1280,frameRate:30,bitRate:4000000,mute:true,filePath:'"
                + dir + "',fileName:'a.mp4'}"), js("startScreenRecord"));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        module.onActivityResult(capture.requestCode, Activity.RESULT_OK, consent);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "mediaRecorder"));
        print("ScreenRecordService recorder", recorder.getOutputPath() + " " + recorder.getVideoWidth() + "x" + recorder.getVideoHeight()
                + " frame=" + recorder.getVideoFrameRate() + " bitRate=" + recorder.getVideoEncodingBitRate()
                + " audioEncoder=" + recorder.getAudioEncoder() + " recording=" + (recorder.getState() == ShadowMediaRecorder.STATE_RECORDING));
        module.stopScreenRecord(js("stopScreenRecord"));
        module.startScreenRecord(JSON.parseObject("{maxMinute:1}"), js("startScreenRecord maxMinute:1"));
        module.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, consent);
        print("clock", "+61 s");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ScreenUtil.setScreenService(null);
        module.startScreenRecord(new JSONObject(), js("startScreenRecord, no service bound"));
        ScreenUtil.setScreenService(service);
        // S3: the system saves screenshots into the media store
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        module.openScreenShotListener(js("openScreenShotListener"));
        for (String path : new String[]{"/sdcard/Pictures/Screenshots/Screenshot_1.png", "/sdcard/DCIM/Camera/IMG_2.jpg"}) {
            ContentValues image = new ContentValues();
            image.put("_data", path);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        shadowOf(Looper.getMainLooper()).idle();
        module.closeScreenShotListener(js("closeScreenShotListener"));
        ContentValues image = new ContentValues();
        image.put("_data", "/sdcard/Pictures/Screenshots/Screenshot_3.png");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(Looper.getMainLooper()).idle();
        // S4
        module.closeScreenShot(js("closeScreenShot"));
        print("FLAG_SECURE", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        module.openScreenShot(js("openScreenShot"));
        print("FLAG_SECURE", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // S5
        module.screenshot(JSON.parseObject("{path:'" + dir + "/shot.jpg'}"), js("screenshot"));
        byte[] jpeg = Files.readAllBytes(new File(dir, "shot.jpg").toPath());
        print("shot.jpg", jpeg.length + " bytes, starts " + String.format("%02X%02X", jpeg[0], jpeg[1]));
        module.screenshot(new JSONObject(), js("screenshot default"));
        // S6: no frame reaches a virtual display under Robolectric, so it stops at the frame wait
        module.screenshotCamera(JSON.parseObject("{path:'" + dir + "/camera.jpg'}"), js("screenshotCamera"));
        capture = shadowOf(activity).getNextStartedActivityForResult();
        print("screenshotCamera consent asked", capture.requestCode + " " + capture.intent);
        module.onActivityResult(capture.requestCode, Activity.RESULT_OK, consent);
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            print("display", display.getName() + " " + display.getWidth() + "x" + display.getHeight());
        }
        // S7-S11 (the shadow recorder writes no file: b.mp4 is made here)
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.mp4").createNewFile();
        module.getFirstFile(JSON.parseObject("{path:'" + dir + "'}"), js("getFirstFile"));
        module.deleteFile(JSON.parseObject("{path:'" + dir + "/b.mp4'}"), js("deleteFile b.mp4"));
        module.deleteFile(JSON.parseObject("{path:'" + dir + "/b.mp4'}"), js("deleteFile b.mp4 again"));
        module.getFirstFile(JSON.parseObject("{path:'" + dir + "'}"), js("getFirstFile, no mp4"));
        module.refreshFolder(JSON.parseObject("{path:'" + dir + "'}"));
        print("media scan asked for the folder", ShadowMediaScannerConnection.getSavedPaths().contains(dir.getPath()));
        module.renameFile(JSON.parseObject("{oldPath:'" + dir + "/a.txt',newPath:'" + dir + "/b.txt'}"), js("renameFile"));
        print("folder", Arrays.toString(dir.list()));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9e1b7d4c60");
        module.getDeviceId(js("getDeviceId"));
    }

    private void contacts() throws Exception {
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
        ContactModule module = new ContactModule();
        module.mWXSDKInstance = instance;
        // C1: both granted, then WRITE_CONTACTS refused by the user
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        JSONObject check = new JSONObject();
        check.put("permissionList", perms);
        shadowOf(app).grantPermissions(perms);
        module.checkPermissions(check, js("checkPermissions granted"));
        shadowOf(app).denyPermissions(perms[1]);
        module.checkPermissions(check, js("checkPermissions denied"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        print("permission request", Arrays.toString(request.requestedPermissions) + " code=" + request.requestCode);
        module.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        print("dialog", shadowOf(dialog).getMessage() + " / " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        print("dialog 设置", started.getAction() + " " + started.getData());
        module.checkPermissions(new JSONObject(), js("checkPermissions no list"));
        // C2-C5
        module.addContacts(JSON.parseObject("{name:'张三',number:'13800138000'}"), js("addContacts"));
        module.addContacts(JSON.parseObject("{name:'李四',number:'13900139000'}"), js("addContacts"));
        module.getContacts(new JSONObject(), js("getContacts 0"));
        module.getContacts(JSON.parseObject("{type:1,param:'1'}"), js("getContacts 1"));
        module.getContacts(JSON.parseObject("{type:2,param:'李四'}"), js("getContacts 2"));
        module.getContacts(JSON.parseObject("{type:3,param:'13900139000'}"), js("getContacts 3"));
        module.addContacts(JSON.parseObject("{name:'王五',number:'13700137000'}"), js("addContacts"));
        module.editContacts(JSON.parseObject("{id:'1',name:'张三丰',addedNumbers:['18600186000'],deletedNumbers:['13800138000']}"), js("editContacts"));
        module.editContacts(JSON.parseObject("{id:'2',name:'李四',modifiedNumbers:[{original:'13900139000',modified:'13900139001'}]}"), js("editContacts"));
        module.editContacts(JSON.parseObject("{id:'99',name:'x'}"), js("editContacts unknown"));
        module.getContacts(new JSONObject(), js("getContacts 0"));
        module.deleteContacts(JSON.parseObject("{type:1,param:'1'}"), js("deleteContacts 1"));
        module.deleteContacts(JSON.parseObject("{type:2,param:'李四'}"), js("deleteContacts 2"));
        module.deleteContacts(JSON.parseObject("{type:3,param:'13700137000'}"), js("deleteContacts 3"));
        module.deleteContacts(JSON.parseObject("{type:2,param:'赵六'}"), js("deleteContacts unknown"));
        module.getContacts(new JSONObject(), js("getContacts 0"));
        // C6-C8
        module.getCallLogs(JSON.parseObject("{type:4}"), js("getCallLogs 4 empty"));
        module.addCallLogs(JSON.parseObject("{name:'张三',number:'13800138000',date:1700000000000,duration:30,type:1}"), js("addCallLogs"));
        module.addCallLogs(JSON.parseObject("{name:'张三',number:'13800138000',date:1700000600000,duration:20,type:2}"), js("addCallLogs"));
        module.addCallLogs(JSON.parseObject("{name:'李四',number:'13900139000',date:1700001200000,duration:95,type:3}"), js("addCallLogs"));
        module.getCallLogs(new JSONObject(), js("getCallLogs 0"));
        module.getCallLogs(JSON.parseObject("{type:1,param:'2'}"), js("getCallLogs 1"));
        module.getCallLogs(JSON.parseObject("{type:2,param:'李四'}"), js("getCallLogs 2"));
        module.getCallLogs(JSON.parseObject("{type:3,param:'13800138000'}"), js("getCallLogs 3"));
        module.getCallLogs(JSON.parseObject("{type:4}"), js("getCallLogs 4"));
        module.getCallLogs(JSON.parseObject("{type:5}"), js("getCallLogs 5"));
        module.deleteCallLogs(JSON.parseObject("{type:1,param:'1'}"), js("deleteCallLogs 1"));
        module.deleteCallLogs(JSON.parseObject("{type:2,param:'李四'}"), js("deleteCallLogs 2"));
        module.deleteCallLogs(JSON.parseObject("{type:3,param:'13800138000'}"), js("deleteCallLogs 3"));
        module.getCallLogs(new JSONObject(), js("getCallLogs 0"));
        // C9-C10: the phone's own SMS rows
        ContentValues sms = new ContentValues();
        sms.put("address", "13800138000");
        sms.put("body", "你好");
        sms.put("date", 1700000000000L);
        sms.put("type", 1);
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        module.getSMSLogs(new JSONObject(), js("getSMSLogs"));
        // the phone's SMS service, which SmsManager asks for the subscription (Robolectric has none)
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == IBinder.class ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
        String body = "这是一条很长的短信。".repeat(10);
        JSONObject send = new JSONObject();
        send.put("numbers", new String[]{"13800138000", "13900139000"});
        send.put("body", body);
        module.sendSMS(send, js("sendSMS"));
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        print("sms sent", SmsManager.getDefault().divideMessage(body).size() + " parts, last to " + last.getDestinationAddress());
        module.sendSMS(JSON.parseObject("{body:'x'}"), js("sendSMS no numbers"));
        // C11-C13
        module.callUp("13800138000");
        started = shadowOf(activity).getNextStartedActivity();
        print("callUp", started.getAction() + " " + started.getData());
        module.getSettings();
        started = shadowOf(activity).getNextStartedActivity();
        print("getSettings", started.getAction() + " " + started.getData());
        module.getPhoneNumberInfo("13800138000", js("getPhoneNumberInfo"));
        module.getPhoneNumberInfo("abc", js("getPhoneNumberInfo abc"));
    }

    private void utsCallLog() throws Exception {
        Robolectric.setupContentProvider(DeviceProvider.class, "call_log");
        addCallLogsByJs(_uO(new Pair<>("number", "13800138000"), new Pair<>("name", "张三"),
                new Pair<>("date", 1700000000000L), new Pair<>("duration", 30), new Pair<>("type", "1")),
                uts("addCallLogsByJs"));
        addCallLogsByJs(_uO(new Pair<>("number", "10086")), uts("addCallLogsByJs defaults"));
        addCallLogsByJs(_uO(new Pair<>("number", "")), uts("addCallLogsByJs empty number"));
        List<Long> ids = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://call_log/calls"),
                new String[]{"_id", "number", "name", "date", "duration", "type", "new"}, null, null, "_id")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                print("call_log row", c.getLong(0) + " " + c.getString(1) + " " + c.getString(2) + " date="
                        + c.getLong(3) + " duration=" + c.getInt(4) + " type=" + c.getInt(5) + " new=" + c.getInt(6));
            }
        }
        deleteCallLogsByJs(_uO(new Pair<>("param", String.valueOf(ids.get(0)))), uts("deleteCallLogsByJs text id"));
        deleteCallLogsByJs(_uO(new Pair<>("param", ids.get(1))), uts("deleteCallLogsByJs number id"));
        deleteCallLogsByJs(_uO(new Pair<>("param", String.valueOf(ids.get(0)))), uts("deleteCallLogsByJs again"));
        deleteCallLogsByJs(_uO(), uts("deleteCallLogsByJs {}"));
    }

    private void ffmpeg() throws Exception {
        // F6, then its paths serve F1-F3. The work runs on background threads: "done" callbacks
        // release a permit so each step waits for its sessions (at most 60 s).
        String out = getRealPathByJs("ffmpeg/test.mp4");
        print("getRealPathByJs ffmpeg/test.mp4", out + " folder exists=" + new File(out).getParentFile().isDirectory());
        print("getRealPathByJs file:///tmp/ffmpeg-f6/y", getRealPathByJs("file:///tmp/ffmpeg-f6/y"));
        Semaphore done = new Semaphore(0);
        Function<String, UTSCallback> doneCb = name -> new UTSCallback() {
            public Object invoke(Object... args) {
                uts(name).invoke(args);
                done.release();
                return null;
            }
        };
        UTSCallback quiet = new UTSCallback() {
            public Object invoke(Object... args) {
                return null;
            }
        };
        long[] id = new long[1];
        UTSCallback startCb = new UTSCallback() {
            public Object invoke(Object... args) {
                print("executeFFmpegByJs start", args[0]);
                id[0] = ((Number) ((Map<?, ?>) args[0]).get("sessionId")).longValue();
                return null;
            }
        };
        executeFFmpegByJs("-y -f lavfi -i testsrc=duration=2:size=160x120:rate=10 " + out,
                doneCb.apply("executeFFmpegByJs complete"), uts("executeFFmpegByJs statistics"), startCb, uts("executeFFmpegByJs log"));
        done.tryAcquire(60, TimeUnit.SECONDS);
        print("output file", out + " " + new File(out).length() + " bytes");
        executeFFmpegByJs("-hide_banner -y -i /no/such/input.mp4 " + out + ".bad.mp4",
                doneCb.apply("executeFFmpegByJs missing input, complete"), quiet, startCb, uts("executeFFmpegByJs missing input, log"));
        done.tryAcquire(60, TimeUnit.SECONDS);
        // F2, F3
        executeFFprobeByJs("-hide_banner -show_entries format=duration " + out,
                doneCb.apply("executeFFprobeByJs complete"));
        getMediaInformationByJs("ffmpeg/test.mp4", doneCb.apply("getMediaInformationByJs complete"), quiet, 5000);
        done.tryAcquire(2, 60, TimeUnit.SECONDS);
        // F4: two long runs (-re reads at real speed), one cancelled by id, then all
        String slow = "-y -re -f lavfi -i testsrc=duration=60:size=160x120:rate=10 " + out + ".long.mp4";
        executeFFmpegByJs(slow, doneCb.apply("calcelByJs, complete"), quiet, startCb, quiet);
        Thread.sleep(500);
        calcelByJs(id[0]);
        done.tryAcquire(60, TimeUnit.SECONDS);
        executeFFmpegByJs(slow, doneCb.apply("cancelAllByJs, complete"), quiet, startCb, quiet);
        Thread.sleep(500);
        cancelAllByJs();
        done.tryAcquire(60, TimeUnit.SECONDS);
        // F5
        print("getSessionsByJs", getSessionsByJs());
    }

    /** The system's screen-capture consent: its result carries the projection token (shared/NOTES.md). */
    static Intent consent() throws ClassNotFoundException {
        Class<?> token = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        binder.attachInterface((IInterface) Proxy.newProxyInstance(token.getClassLoader(), new Class<?>[]{token}, (p, m, a) ->
                m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null), token.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
    }

    static void print(String name, Object result) {
        System.out.println(name + " -> " + (result instanceof String ? result : JSON.toJSONString(result)));
    }

    /** A weex callback as the runtime hands it in: it prints what the plug-in answers. */
    static JSCallback js(String name) {
        return new JSCallback() {
            public void invoke(Object data) {
                print(name, data);
            }

            public void invokeAndKeepAlive(Object data) {
                print(name, data);
            }
        };
    }

    /** A uni-app callback as the runtime hands it in: it prints what the plug-in answers. */
    static UniJSCallback uni(String name) {
        return new UniJSCallback() {
            public void invoke(Object data) {
                print(name, data);
            }

            public void invokeAndKeepAlive(Object data) {
                print(name, data);
            }
        };
    }

    /** A JavaScript function handed to a UTS module: it prints what it is called with. */
    static UTSCallback uts(String name) {
        return new UTSCallback() {
            public Object invoke(Object... args) {
                print(name, args.length == 1 ? args[0] : args);
                return null;
            }
        };
    }
}
