/*
 * Runs the app's plug-ins in one JUnit method under Robolectric, in a fixed order. App start comes
 * first because it binds ScreenRecordService, which record() later relies on, and the activity and
 * SDK instance must exist before any module is handed them. Each step builds a module, sets its
 * public instance field, and calls its methods with fastjson objects. Where a flow needs the
 * system, the step plays that side through Robolectric shadows: granting permissions, then
 * answering onRequestPermissionsResult and onActivityResult with the request code the module used
 * and consent()'s intent. Every answer comes back through the js, uni or uts callbacks, which
 * print it.
 */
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
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowServiceManager;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.weex_scroller.view.DCBounceScrollerView;
import io.dcloud.uts.UTSCallback;

import device.DeviceProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import kotlin.Pair;

import static io.dcloud.uts.UTSKt._uO;
import static org.robolectric.Shadows.shadowOf;
import static uts.sdk.modules.jsyUtsContact.IndexKt.addCallLogsByJs;
import static uts.sdk.modules.jsyUtsContact.IndexKt.deleteCallLogsByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKt.calcelByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKt.cancelAllByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKt.executeFFmpegByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKt.executeFFprobeByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKt.getMediaInformationByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKt.getRealPathByJs;
import static uts.sdk.modules.snUtsFfmpeg.IndexKt.getSessionsByJs;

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
    /**
     * Set once in run before any step uses it; every module below is given this same instance
     * through its public field, so all of them share one page.
     */
    private UniSDKInstance instance;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The hooks take only the application, so they can run before any activity exists.
        appStart();
        // setup() takes the activity through create, start and resume, so it can host views and
        // start activities for result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new UniSDKInstance(activity);
        // The steps share the activity's shadow, whose record of started activities is read in
        // order. record() also depends on the binding that appStart set up.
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
        // The contact plug-in's hook gets the application just as the runtime would hand it over
        // at launch.
        new ContactModule_AppProxy().onCreate(app);
        // The system's part of binding: the service that Record_AppProxy's bindService reaches.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class),
                Robolectric.buildService(ScreenRecordService.class).create().get().onBind(null));
        // The record hook must run after the component-to-binder mapping above is in place, or a
        // bind it makes would find no service to connect to.
        new Record_AppProxy().onCreate(app);
        // Idling the main looper runs the work the hooks posted, such as the service connection,
        // before any later step needs it.
        shadowOf(Looper.getMainLooper()).idle();
        print("app start", "hooks ran");
    }

    /** A1: WeChat opens its callback activities by name. */
    private void wechat() {
        // For each callback activity, resolveActivity shows whether the manifest declares it.
        // Building it runs its onCreate, and isFinishing reports whether that onCreate called
        // finish.
        for (Class<? extends Activity> c : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            ResolveInfo info = app.getPackageManager().resolveActivity(
                    new Intent().setClassName(app.getPackageName(), c.getName()), 0);
            Activity started = Robolectric.buildActivity(c).setup().get();
            print(c.getSimpleName(), "resolved=" + (info != null) + " finished=" + started.isFinishing());
        }
    }

    /** V1-V3: the view-shot component laid out in the page, holding a view, then a list-view, then a scroll-view. */
    private void viewShot() {
        // The component is created with no parent and empty component data; its host view is what
        // the page lays out.
        ShotView shotView = new ShotView(instance, null, new AbsComponentData());
        ViewGroup host = shotView.getHostView();
        // The fixed 300x200 size gives the host non-zero bounds after layout; a zero-sized view
        // gives the helpers in Tools nothing to draw, and they return null.
        activity.setContentView(host, new ViewGroup.LayoutParams(300, 200));
        View red = new View(activity);
        red.setBackgroundColor(Color.RED);
        host.addView(red);
        // Idling runs the layout pass, so the red child has its size before shot draws it.
        shadowOf(Looper.getMainLooper()).idle();
        shotView.shot(new JSONObject(), uni("shot"));

        BounceRecyclerView list = new BounceRecyclerView(activity);
        list.setBackground(new BorderDrawable(Color.YELLOW));
        // Thirty rows of 60 px make an 1800 px list, nine times the 200 px host. A picture with
        // every row therefore needs items bound off screen, as Tools.shotRecyclerView does.
        list.getInnerView().setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to
                // create one.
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
        // Clearing the host first leaves one child at a time, so each capture sees only the view
        // just added.
        host.removeAllViews();
        host.addView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // fastjson's parser accepts the unquoted keys and single-quoted strings used in every
        // option object here.
        shotView.listViewShot(JSON.parseObject("{path:'_doc/viewshot/list.png'}"), uni("listViewShot"));

        DCBounceScrollerView scroller = new DCBounceScrollerView(activity);
        View tall = new View(activity);
        tall.setBackgroundColor(Color.BLUE);
        // A 1500 px minimum height makes the content far taller than the 200 px host, so only a
        // capture of the whole content, like Tools.getScrollViewBitmap, shows all of it.
        tall.setMinimumHeight(1500);
        scroller.getInnerView().addView(tall);
        host.removeAllViews();
        host.addView(scroller);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll view's inner view holds the tall child, the same first child that
        // Tools.getScrollViewBitmap measures.
        shotView.scrollViewShot(JSON.parseObject("{path:'_doc/viewshot/scroll.png'}"), uni("scrollViewShot"));
    }

    /** R1-R3: the user grants the permissions asked for and the capture; the system starts RecordService. */
    private void recordModule() throws Exception {
        RecordModule module = new RecordModule();
        module.mUniSDKInstance = instance;
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denying first makes startRecord find these permissions missing and ask for them, leaving
        // a request that can be read back.
        shadowOf(app).denyPermissions(perms);
        // ratio, frame and isAudio are the extras RecordService reads from its start intent. ratio
        // 2 halves the screen size there, and frame 24 replaces the default of 30.
        module.startRecord(JSON.parseObject("{\"ratio\":2,\"frame\":24,\"isAudio\":true}"), uni("startRecord"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(perms);
        // The request's own code and permission list are echoed back. 0 is
        // PackageManager.PERMISSION_GRANTED, given once for each entry of perms.
        module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0, 0});
        // The next activity started for result is the capture request; RESULT_OK with consent() is
        // the user accepting it.
        module.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, consent());
        // The last started service intent is the one carrying the consent extras, so RecordService
        // is built from it and onStartCommand runs with flags 0 and start id 1.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, started.get(started.size() - 1))
                .create().startCommand(0, 1);
        print("stopRecord", module.stopRecord());
        // Destroying the service runs its onDestroy, which stops and releases the recorder,
        // display and projection.
        service.destroy();
        module.noRecord();
        module.allowRecord();
    }

    /** S2-S11, with the ScreenRecordService that the app start bound. */
    private void record() throws Exception {
        Record module = new Record();
        module.mWXSDKInstance = instance;
        // All files of this step live under the app's external files directory, in a folder named
        // record.
        File dir = new File(app.getExternalFilesDir(null), "record");
        // The size, frame rate, bit rate, mute flag and file are the settings ScreenRecordService
        // reads back from CommonUtil. With mute true, it sets no audio source or encoder.
        module.startScreenRecord(JSON.parseObject("{recordWidth:720,recordHeight:1280,frameRate:30,bitRate:4000000,mute:true,filePath:'"
                + dir + "',fileName:'a.mp4'}"), js("startScreenRecord"));
        // Answers the capture request that startScreenRecord started, as the user accepting it.
        module.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, consent());
        module.stopScreenRecord(js("stopScreenRecord"));
        // S3: the system saves a screenshot into the media store
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        // The media authority must be registered before the listener opens, so the insert below
        // reaches DeviceProvider and its observers.
        module.openScreenShotListener(js("openScreenShotListener"));
        ContentValues image = new ContentValues();
        image.put("_data", "/sdcard/Pictures/Screenshots/Screenshot_1.png");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Content-change notifications are delivered on the main looper; idling hands the new
        // screenshot row to the listener before it closes.
        shadowOf(Looper.getMainLooper()).idle();
        module.closeScreenShotListener(js("closeScreenShotListener"));
        module.closeScreenShot(js("closeScreenShot"));
        module.openScreenShot(js("openScreenShot"));
        module.screenshot(JSON.parseObject("{path:'" + dir + "/shot.jpg'}"), js("screenshot"));
        // S6: no frame reaches a virtual display under Robolectric, so it stops at the frame wait
        module.screenshotCamera(JSON.parseObject("{path:'" + dir + "/camera.jpg'}"), js("screenshotCamera"));
        // This second consent answers the capture request that screenshotCamera started.
        module.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, consent());
        // S7-S11 (the shadow recorder writes no file: b.mp4 is made here)
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.mp4").createNewFile();
        // The folder now holds a.txt and b.mp4, and these calls work on it in turn: b.mp4 is
        // deleted and a.txt renamed to b.txt.
        module.getFirstFile(JSON.parseObject("{path:'" + dir + "'}"), js("getFirstFile"));
        module.deleteFile(JSON.parseObject("{path:'" + dir + "/b.mp4'}"), js("deleteFile"));
        module.refreshFolder(JSON.parseObject("{path:'" + dir + "'}"));
        module.renameFile(JSON.parseObject("{oldPath:'" + dir + "/a.txt',newPath:'" + dir + "/b.txt'}"), js("renameFile"));
        // ANDROID_ID is written into the secure settings, so getDeviceId has a value to read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9e1b7d4c60");
        module.getDeviceId(js("getDeviceId"));
    }

    /** C1-C13 on the device's contacts, call log and SMS. */
    private void contacts() {
        // Registering DeviceProvider under these three authorities routes every resolver call on
        // contacts, the call log and SMS to it.
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
        ContactModule module = new ContactModule();
        module.mWXSDKInstance = instance;
        // C1: the user refuses WRITE_CONTACTS, and the dialog's 设置 button opens the app's settings
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        JSONObject check = new JSONObject();
        // permissionList carries the names checkPermissions checks, here READ_CONTACTS and
        // WRITE_CONTACTS.
        check.put("permissionList", perms);
        shadowOf(app).grantPermissions(perms[0]);
        shadowOf(app).denyPermissions(perms[1]);
        module.checkPermissions(check, js("checkPermissions"));
        // The results follow the order of perms, granted then denied, so WRITE_CONTACTS is the
        // refused one.
        module.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // This is the dialog the module shows after the refusal; its message and positive button
        // text are printed before the click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        print("dialog", shadowOf(dialog).getMessage() + " / " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Clearing first makes the next started activity the one opened by the button, not one
        // left from earlier steps.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handler run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        print("dialog 设置", started.getAction() + " " + started.getData());
        // C2-C5
        module.addContacts(JSON.parseObject("{name:'张三',number:'13800138000'}"), js("addContacts"));
        // The edit adds 18600186000 and removes 13800138000, so contact 1 keeps the number the SMS
        // row below comes from.
        module.editContacts(JSON.parseObject("{id:'1',name:'张三丰',addedNumbers:['18600186000'],deletedNumbers:['13800138000']}"), js("editContacts"));
        module.getContacts(new JSONObject(), js("getContacts"));
        // C6-C8: one number's long call, then its shorter one, beside another number's
        module.addCallLogs(JSON.parseObject("{name:'Carol',number:'15011112222',date:1765000000000,duration:12,type:1}"), js("addCallLogs"));
        module.addCallLogs(JSON.parseObject("{name:'Carol',number:'15011112222',date:1765000100000,duration:300,type:2}"), js("addCallLogs"));
        module.addCallLogs(JSON.parseObject("{name:'Robert',number:'02087654321',date:1765000200000,duration:7,type:3}"), js("addCallLogs"));
        module.getCallLogs(JSON.parseObject("{type:5}"), js("getCallLogs longest"));
        // Type 2 names its target in param, here the name Robert.
        module.deleteCallLogs(JSON.parseObject("{type:2,param:'Robert'}"), js("deleteCallLogs"));
        // C9-C10: the phone's own SMS row, from 张三丰 (contact 1)
        ContentValues sms = new ContentValues();
        sms.put("address", "18600186000");
        sms.put("person", 1);
        sms.put("body", "你好");
        sms.put("date", 1700000000000L);
        sms.put("type", 1);
        // The row goes straight to the SMS provider, so getSMSLogs reads a message the module did
        // not write.
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        module.getSMSLogs(new JSONObject(), js("getSMSLogs"));
        // Deletes by id through param, removing contact 1 after the SMS read that refers to it.
        module.deleteContacts(JSON.parseObject("{type:1,param:'1'}"), js("deleteContacts"));
        // the phone's SMS service, which SmsManager asks for the subscription (Robolectric has none)
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == IBinder.class ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
        JSONObject send = new JSONObject();
        send.put("numbers", new String[]{"13800138000", "13900139000"});
        // The body is 100 non-Latin characters, more than the 70 that one SMS holds in the UCS-2
        // encoding, so it has to go as a multipart message.
        send.put("body", "这是一条很长的短信。".repeat(10));
        module.sendSMS(send, js("sendSMS"));
        // C11-C13
        module.callUp("13800138000");
        // Each call starts an activity, and the next started one is read right away, so each print
        // shows that call's action and data.
        started = shadowOf(activity).getNextStartedActivity();
        print("callUp", started.getAction() + " " + started.getData());
        module.getSettings();
        started = shadowOf(activity).getNextStartedActivity();
        print("getSettings", started.getAction() + " " + started.getData());
        module.getPhoneNumberInfo("13800138000", js("getPhoneNumberInfo"));
    }

    /** U1-U2: the row that is added is then deleted by its id. */
    private void utsCallLog() {
        // A one-slot array lets the anonymous callback store its answer for the code after the
        // call.
        Object[] added = new Object[1];
        // _uO builds the UTS object from key-value pairs, as a script's object literal would.
        addCallLogsByJs(_uO(new Pair<>("number", "13800138000"), new Pair<>("name", "张三"),
                new Pair<>("date", 1700000000000L), new Pair<>("duration", 30), new Pair<>("type", "1")), new UTSCallback() {
            public Object invoke(Object... args) {
                print("addCallLogsByJs", added[0] = args[0]);
                return null;
            }
        });
        // This needs the callback to have run before addCallLogsByJs returned; otherwise added[0]
        // is null and the cast chain throws.
        Object id = ((Map<?, ?>) ((Map<?, ?>) added[0]).get("data")).get("id");
        deleteCallLogsByJs(_uO(new Pair<>("param", String.valueOf(id))), uts("deleteCallLogsByJs"));
    }

    /**
     * Starting from an empty semaphore, each step blocks until its sessions have all released a
     * permit.
     */
    private void ffmpeg() throws Exception {
        // F6, then its paths serve F1-F3. The work runs on background threads: "done" callbacks
        // release a permit so each step waits for its sessions (at most 60 s).
        String out = getRealPathByJs("ffmpeg/test.mp4");
        print("getRealPathByJs", out);
        // Zero permits at start: each tryAcquire waits for as many completions as it asks for.
        Semaphore done = new Semaphore(0);
        // Each call makes a new callback that prints under its own name and then adds one permit.
        Function<String, UTSCallback> doneCb = name -> new UTSCallback() {
            public Object invoke(Object... args) {
                uts(name).invoke(args);
                done.release();
                return null;
            }
        };
        // Takes statistics and logs that no step needs to print.
        UTSCallback quiet = new UTSCallback() {
            public Object invoke(Object... args) {
                return null;
            }
        };
        // Holds the id of the latest session, as written by startCb, for calcelByJs.
        long[] id = new long[1];
        UTSCallback startCb = new UTSCallback() {
            public Object invoke(Object... args) {
                print("executeFFmpegByJs start", args[0]);
                // The start answer carries sessionId as a Number; converting it with longValue
                // works for any numeric type.
                id[0] = ((Number) ((Map<?, ?>) args[0]).get("sessionId")).longValue();
                return null;
            }
        };
        // testsrc makes a 2 s, 160x120 clip at 10 frames per second, 20 frames in all, written to
        // the path getRealPathByJs returned.
        executeFFmpegByJs("-y -f lavfi -i testsrc=duration=2:size=160x120:rate=10 " + out,
                doneCb.apply("executeFFmpegByJs complete"), uts("executeFFmpegByJs statistics"), startCb, uts("executeFFmpegByJs log"));
        // The result is not checked: after 60 s the steps go on whether or not the session
        // finished.
        done.tryAcquire(60, TimeUnit.SECONDS);
        // F2, F3
        executeFFprobeByJs("-hide_banner -show_entries format=duration " + out,
                doneCb.apply("executeFFprobeByJs complete"));
        getMediaInformationByJs("ffmpeg/test.mp4", doneCb.apply("getMediaInformationByJs complete"), quiet, 20);
        // Two permits: one from the probe and one from the media information call, in whatever
        // order they finish.
        done.tryAcquire(2, 60, TimeUnit.SECONDS);
        // F4: two long runs (-re reads at real speed), one cancelled by id, then all
        String slow = "-y -re -f lavfi -i testsrc=duration=60:size=160x120:rate=10 " + out + ".long.mp4";
        executeFFmpegByJs(slow, doneCb.apply("calcelByJs, complete"), quiet, startCb, quiet);
        // With -re the 60 s source runs in real time. The pause lets startCb store this session's
        // id before the cancel uses it.
        Thread.sleep(500);
        calcelByJs(id[0]);
        done.tryAcquire(60, TimeUnit.SECONDS);
        // startCb overwrites id with this session, though cancelAllByJs needs no id.
        executeFFmpegByJs(slow, doneCb.apply("cancelAllByJs, complete"), quiet, startCb, quiet);
        Thread.sleep(500);
        cancelAllByJs();
        done.tryAcquire(60, TimeUnit.SECONDS);
        // F5
        print("getSessionsByJs", getSessionsByJs());
    }

    /** The system's screen-capture consent: its result carries the projection token, played by a Binder. */
    static Intent consent() throws ClassNotFoundException {
        // The interface is looked up by name at runtime rather than referenced in the source.
        Class<?> token = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        // attachInterface makes queryLocalInterface return the proxy in-process, with no IPC. The
        // proxy answers true to boolean methods, 0 to int ones and null otherwise.
        binder.attachInterface((IInterface) Proxy.newProxyInstance(token.getClassLoader(), new Class<?>[]{token}, (p, m, a) ->
                m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null), token.getName());
        // The binder is stored under the extra the platform's consent result uses, so modules get
        // a token from it just as from the real dialog.
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
    }

    static void print(String name, Object result) {
        // Strings print as they are; everything else goes through fastjson, so maps and arrays
        // show as JSON, e.g. name -> {"code":0}.
        System.out.println(name + " -> " + (result instanceof String ? result : JSON.toJSONString(result)));
    }

    /** A weex callback as the runtime hands it in: it prints what the plug-in answers. */
    static JSCallback js(String name) {
        // invokeAndKeepAlive prints too, so a callback the plug-in keeps for repeated answers,
        // such as the screenshot listener, prints each one.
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
                // A single argument prints by itself; two or more print as one JSON array.
                print(name, args.length == 1 ? args[0] : args);
                return null;
            }
        };
    }
}
