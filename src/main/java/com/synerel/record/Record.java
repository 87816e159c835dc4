/*
 * Exposes screen recording, screenshots, screenshot detection, window capture blocking and a few
 * file helpers to Weex JavaScript pages. Each call answers through a JSCallback with a JSON object
 * whose code is "0" on success or "1" on failure. Recording and system-consent screenshots take
 * two steps: a JS method starts a system request on the page's Activity, and onActivityResult
 * finishes it, using the request code to tell the two flows apart. Recording and screenshot
 * callbacks are kept on the shared getInstance() object, so the listener and the result handler
 * reach the most recently registered callback whichever module object received the call.
 */
package com.synerel.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Record extends WXSDKEngine.DestroyableModule {

    /**
     * Belongs to this module object, not to the shared instance. It is created lazily by
     * openScreenShotListener and stopped in destroy.
     */
    private ScreenShotListenManager screenShotListenManager; //屏幕监听器

    /**
     * True between a successful open and close. A repeated open therefore does not start listening
     * twice, and a close without an open does nothing.
     */
    private boolean isHasScreenShotListener = false;

    //截屏回调
    private JSCallback shotJsCallback;

    /**
     * Set by screenshot and screenshotCamera. Both shotScreen and the projection branch of
     * onActivityResult read it, so one of those JS methods must run first.
     */
    private Activity shotActivity;

    //录屏回调
    private JSCallback recordJsCallback;

    //监听截屏回调
    private JSCallback shotListenerJsCallback;

    /**
     * Shared object whose callback fields are read by recordListener and onActivityResult,
     * independent of which module object Weex used for a call.
     */
    private static Record instance;

    /**
     * Request code handed to ScreenUtil.startScreenRecord. onActivityResult matches it to continue
     * the recording flow.
     */
    private int REQUEST_CODE = 1;

    /**
     * Request code for the MediaProjection consent started by screenshotCamera. It must differ
     * from REQUEST_CODE so onActivityResult can route the two results apart.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 10387;

    /**
     * Target file of the next capture. An empty value makes shotScreen generate a name and store
     * that generated path back here.
     */
    private String shotPath;

    /**
     * Lazily creates the shared object without locking. The callers shown run on the main thread:
     * JS methods are marked uiThread and the app proxy runs in Application.onCreate.
     */
    public static Record getInstance() {
        if (instance == null) {
            instance = new Record();
        }
        return instance;
    }

    /**
     * Registered with ScreenUtil by Record_AppProxy at app start. It reads the callback through
     * getInstance() because the field it needs lives on the shared object, not necessarily on the
     * object owning this listener. invokeAndKeepAlive lets one JS callback receive several
     * messages, such as the start notice and later the result.
     */
    private ScreenUtil.RecordListener recordListener = new ScreenUtil.RecordListener() {
        @Override
        public void onStartRecord() { //开始录屏
            Log.i("回调onStartRecord成功", "进来了");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0");
            jsonObject.put("message", "开始录制");
            if (Record.getInstance().recordJsCallback != null) {
                Record.getInstance().recordJsCallback.invokeAndKeepAlive(jsonObject);
            } else {
                Log.i("回调onStartRecord失败", "回调为空");
            }
        }

        @Override
        public void onStopRecord(String videoUrl) { //停止录屏
            Log.i("回调onStopRecord成功", videoUrl);
            JSONObject jsonObject = new JSONObject();
            if (Record.getInstance().recordJsCallback != null) {
                jsonObject.put("code", "0");
                jsonObject.put("message", "录制成功");
                // The reported path comes from ScreenUtil.getScreenRecordFilePath(), not from the
                // videoUrl argument, which is only logged.
                jsonObject.put("data", ScreenUtil.getScreenRecordFilePath());
                Record.getInstance().recordJsCallback.invokeAndKeepAlive(jsonObject);
            } else {
                Log.i("回调onStopRecord失败", "回调为空");
            }
        }

        // Progress, pause and resume events are not forwarded to JS.
        @Override
        public void onRecording(String tip) { //正在录屏

        }

        @Override
        public void onPauseRecord() {

        }

        @Override
        public void onResumeRecord() {

        }
    };

    public ScreenUtil.RecordListener getRecordListener() {
        return recordListener;
    }

    /**
     * 开始录屏
     *
     * @param options 选项
     */
    @JSMethod(uiThread = true)
    public void startScreenRecord(JSONObject options, JSCallback pageCallBack) {
        // A missing option keeps its default: 0 for numbers, "" for strings and false for mute.
        // These defaults pass unchanged into CommonUtil. For example,
        // {"recordWidth":720,"mute":true} yields width 720, height 0, bit rate 0 and mute true.
        int recordWidth = 0;
        if (options.containsKey("recordWidth")) {
            recordWidth = options.getIntValue("recordWidth");
        }
        int recordHeight = 0;
        if (options.containsKey("recordHeight")) {
            recordHeight = options.getIntValue("recordHeight");
        }
        int bitRate = 0;
        if (options.containsKey("bitRate")) {
            bitRate = options.getIntValue("bitRate");
        }
        int frameRate = 0;
        if (options.containsKey("frameRate")) {
            frameRate = options.getIntValue("frameRate");
        }
        int audioSamplingRate = 0;
        if (options.containsKey("audioSamplingRate")) {
            audioSamplingRate = options.getIntValue("audioSamplingRate");
        }
        int audioBitRate = 0;
        if (options.containsKey("audioBitRate")) {
            audioBitRate = options.getIntValue("audioBitRate");
        }
        int maxMinute = 0;
        if (options.containsKey("maxMinute")) {
            maxMinute = options.getIntValue("maxMinute");
        }
        String filePath = "";
        if (options.containsKey("filePath")) {
            filePath = options.getString("filePath");
        }
        String fileName = "";
        if (options.containsKey("fileName")) {
            fileName = options.getString("fileName");
        }
        boolean isMute = false;
        if (options.containsKey("mute")) {
            isMute = options.getBoolean("mute");
        }
        Log.i("开始录制startScreenRecord", "看看有没有回调" + pageCallBack);
        // Stored before anything starts so that recordListener and the REQUEST_CODE branch of
        // onActivityResult can answer this page. If the context is not an Activity, nothing
        // further happens and pageCallBack is never invoked.
        Record.getInstance().recordJsCallback = pageCallBack;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            // Configuration must be set before ScreenUtil.startScreenRecord, which starts the
            // consent request whose answer arrives in onActivityResult.
            CommonUtil.init(activity);
            CommonUtil.setRequestRecordWidth(recordWidth);
            CommonUtil.setRequestRecordHeight(recordHeight);
            CommonUtil.setBitRate(bitRate);
            CommonUtil.setFrameRate(frameRate);
            CommonUtil.setAudioSamplingRate(audioSamplingRate);
            CommonUtil.setAudioBitRate(audioBitRate);

            CommonUtil.setMaxMinute(maxMinute);
            CommonUtil.setFilePath(filePath);
            CommonUtil.setFileName(fileName);
            CommonUtil.setMute(isMute);

            PermissionUtils.checkPermission(activity);
            // Only exceptions thrown synchronously are reported here, as code "1" with the
            // exception message. The later outcome arrives through recordListener or
            // onActivityResult.
            try {
                ScreenUtil.startScreenRecord(activity, REQUEST_CODE);
            } catch (Exception e) {
                JSONObject jb = new JSONObject();
                jb.put("code", "1");
                jb.put("message", e.getMessage());
                pageCallBack.invokeAndKeepAlive(jb);
            }

            Log.i("普通startScreenRecord", "执行了方法");
        }
    }

    /**
     * 结束录屏
     *
     * @param pageCallBack 结束回调
     */
    @JSMethod(uiThread = true)
    public void stopScreenRecord(JSCallback pageCallBack) {
        Log.i("结束录制stopScreenRecord", "看看有没有回调" + pageCallBack);
        // Replacing the stored callback routes the "录制成功" reply from onStopRecord to the stop
        // caller instead of the start caller.
        Record.getInstance().recordJsCallback = pageCallBack;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            try {
                ScreenUtil.stopScreenRecord();
            } catch (Exception e) {
                JSONObject jb = new JSONObject();
                jb.put("code", "1");
                jb.put("message", e.getMessage());
                getInstance().recordJsCallback.invokeAndKeepAlive(jb);
            }
            Log.i("普通stopScreenRecord", "执行了方法");
        }
    }

    /**
     * 开启监听截屏
     *
     * @param shotListenerJsCallback 截屏监听回调
     */
    @JSMethod(uiThread = true)
    public void openScreenShotListener(JSCallback shotListenerJsCallback) {
        // The callback is replaced on every call, but the manager and its listener are created
        // once per module. onShot reads the shared field, so a later call redirects all further
        // notifications.
        Record.getInstance().shotListenerJsCallback = shotListenerJsCallback;
        if (screenShotListenManager == null) {
            screenShotListenManager = ScreenShotListenManager.newInstance(mWXSDKInstance.getContext());
            screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                @Override
                public void onShot(String imagePath) {
                    JSONObject jb = new JSONObject();
                    jb.put("code", "0");
                    jb.put("message", "监听到用户截屏");
                    jb.put("data", imagePath);
                    // Each detected screenshot is sent to the same callback with the image path as
                    // data.
                    Record.getInstance().shotListenerJsCallback.invokeAndKeepAlive(jb);
                }
            });
        }
        // If already listening, the call only swaps the callback and sends no confirmation.
        if (!isHasScreenShotListener) {
            screenShotListenManager.startListen();
            isHasScreenShotListener = true;
            // An anonymous JSONObject subclass filled by an instance initializer. Here code is the
            // number 0, while the other replies use the string "0".
            shotListenerJsCallback.invokeAndKeepAlive(new JSONObject() {
                {
                    put("code", 0);
                    put("message", "开启监听截屏...");
                }
            });
        }
    }

    /**
     * 关闭监听截屏
     *
     * @param callBack 关闭监听截屏回调
     */
    @JSMethod(uiThread = true)
    public void closeScreenShotListener(JSCallback callBack) {
        // When not listening, callBack is never invoked.
        if (screenShotListenManager != null && isHasScreenShotListener) {
            screenShotListenManager.stopListen();
            isHasScreenShotListener = false;
            callBack.invokeAndKeepAlive(new JSONObject() {
                {
                    put("code", 0);
                    put("message", "禁止监听截屏...");
                }
            });
        }
    }

    /**
     * 开启黑科技截屏
     */
    @JSMethod(uiThread = true)
    public void openScreenShot(JSCallback callBack) {
        // Clearing FLAG_SECURE allows system screenshots and recordings of this page's window. The
        // reply is sent whether or not the flag was set.
        setWindowSecure(false);
        callBack.invokeAndKeepAlive(new JSONObject() {
            {
                put("code", 0);
                put("message", "开启截屏成功...");
            }
        });
    }

    /**
     * 关闭黑科技截屏
     */
    @JSMethod(uiThread = true)
    public void closeScreenShot(JSCallback callBack) {
        // Setting FLAG_SECURE makes the system block screenshots and recordings of this window.
        setWindowSecure(true);
        callBack.invokeAndKeepAlive(new JSONObject() {
            {
                put("code", 0);
                put("message", "禁止截屏成功...");
            }
        });
    }

    /**
     * 设置true为屏蔽截屏，false为允许截屏
     */
    private void setWindowSecure(boolean isSecure) {
        Activity activity = ((Activity) mWXSDKInstance.getContext());
        if (isSecure) {
            // The bitwise AND is nonzero only when FLAG_SECURE is already present; in that case
            // nothing changes, otherwise addFlags sets it. The false branch mirrors this and
            // clears the flag only when it is set.
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                return;
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                return;
            }
        }
    }

    /**
     * 截屏
     *
     * @param options  截屏选项
     * @param callBack 截屏回调
     */
    @JSMethod(uiThread = true)
    public void screenshot(JSONObject options, JSCallback callBack) {
        System.out.println("截图进来了");
        // Stores the activity, callback and path for shotScreen. A missing path becomes "", which
        // leads to a generated file name.
        shotActivity = (Activity) mWXSDKInstance.getContext();
        Record.getInstance().shotJsCallback = callBack;
        if (options.containsKey("path")) {
            this.shotPath = options.getString("path");
        } else {
            this.shotPath = "";
        }
        shotScreen();
    }

    @JSMethod(uiThread = true)
    public void screenshotCamera(JSONObject options, JSCallback callBack) {
        // Only starts the system consent screen. The capture itself happens in onActivityResult
        // under REQUEST_MEDIA_PROJECTION, using the activity, path and callback stored here.
        shotActivity = (Activity) mWXSDKInstance.getContext();
        Record.getInstance().shotJsCallback = callBack;
        if (options.containsKey("path")) {
            this.shotPath = options.getString("path");
        } else {
            this.shotPath = "";
        }
        shotScreenCamera();
    }

    // 截屏
    private void shotScreen() {

        Bitmap bmp = Bitmap.createBitmap(shotActivity.getWindow().getDecorView().getRootView().getWidth(),
                shotActivity.getWindow().getDecorView().getRootView().getHeight(), Bitmap.Config.ARGB_8888);

        // Renders this window's own view hierarchy through the drawing cache, so only what this
        // window draws is captured.
        View view = shotActivity.getWindow().getDecorView().getRootView();
        //打开图像缓存
        view.setDrawingCacheEnabled(true);

        //必须调用buildDrawingCache方法，否则getDrawingCache可能返回为空
        view.buildDrawingCache();

        //使用getDrawingCache()方法获取View的视图，创建Bitmap
        bmp = view.getDrawingCache();
        //创建一个副本防止当前Bitmap被回收
        Bitmap copyBmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
        //存储并通知系统更新文件库

        try {

            // An empty path becomes the external storage root plus a 17-digit yyyyMMddHHmmssSSS
            // timestamp and ".jpg". The generated path stays in shotPath and is returned as data.
            if ("".equals(shotPath)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String date = dateFormat.format(new Date());
                // 存储
                shotPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + date + ".jpg";
            }

            File file = new File(shotPath);
            String parentPath = file.getParent();
            File dirFile = new File(parentPath);
            // mkdirs' result is not checked. A directory that still does not exist shows up as an
            // IOException when the stream opens below.
            if (!dirFile.exists()) {
                //按照指定的路径创建文件夹
                dirFile.mkdirs();
            }
            if (!file.exists()) {
                try {
                    // A false result is reported as code "1" and ends the call. An exception from
                    // createNewFile is only printed, and writing is still attempted.
                    if (!file.createNewFile()) {
                        JSONObject jb = new JSONObject();
                        jb.put("code", "1");
                        jb.put("message", "创建文件失败");
                        getInstance().shotJsCallback.invokeAndKeepAlive(jb);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Try-with-resources closes the stream even if compress throws. The image is written
            // as JPEG at quality 100, replacing any existing content.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                copyBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            // Asks the media scanner to index the new image so galleries can list it.
            refreshFolder(shotPath);

            JSONObject jb = new JSONObject();
            jb.put("code", "0");
            jb.put("message", "截屏成功");
            jb.put("data", shotPath);
            getInstance().shotJsCallback.invokeAndKeepAlive(jb);

            //关闭图像缓存，否则有可能在下次使用中调用getDrawingCache时返回缓存的内容
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);

        } catch (IOException e) {
            // A write or open failure is reported as code "1" with the exception message.
            e.printStackTrace();
            JSONObject jb = new JSONObject();
            jb.put("code", "1");
            jb.put("message", e.getMessage());
            getInstance().shotJsCallback.invokeAndKeepAlive(jb);
        }
    }

    private void shotScreenCamera() {
        // The system returns the user's decision to the activity with REQUEST_MEDIA_PROJECTION.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) shotActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        shotActivity.startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
    }

    @JSMethod(uiThread = true)
    public void deleteFile(JSONObject options, JSCallback callBack) {
        // A missing path stays "". new File("") is not a file, so the reply is the "未找到文件"
        // failure.
        String filePath = "";
        if (options.containsKey("path")) {
            filePath = options.getString("path");
        }
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            File file = new File(filePath);
            // delete()'s result is not checked; success is reported whenever the file existed as a
            // regular file.
            if (file.isFile() && file.exists()) {
                file.delete();
                // A rescan lets the media store drop its entry for the removed file.
                refreshFolder(file.getAbsolutePath());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "0");
                jsonObject.put("message", "删除成功");
                callBack.invokeAndKeepAlive(jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "1");
                jsonObject.put("message", "删除失败，未找到文件");
                callBack.invokeAndKeepAlive(jsonObject);
            }
        }
    }

    /**
     * 获取文件夹下第一个mp4文件，没有则返回失败
     *
     * @param options  路径
     * @param callBack 获取结果
     */
    @JSMethod(uiThread = true)
    public void getFirstFile(JSONObject options, JSCallback callBack) {
        String filePath = "";
        if (options.containsKey("path")) {
            filePath = options.getString("path");
        }
        // Only the top level of the directory is searched. Since listFiles gives no defined order,
        // "first" means the first entry that listFiles returns.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            List<File> fileList = new ArrayList<>();
            getFiles(fileList, filePath);
            if (fileList.size() > 0) {
                File file = fileList.get(0);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "0");
                jsonObject.put("message", "获取的文件名为：【" + file.getName() + "】");
                // The File object itself is stored as data, not a path string.
                jsonObject.put("data", file.getAbsoluteFile());
                callBack.invokeAndKeepAlive(jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "1");
                jsonObject.put("message", "未获取到文件");
                callBack.invokeAndKeepAlive(jsonObject);
            }
        }
    }


    /**
     * Appends to the caller's list without clearing it and without recursion. Only files whose
     * absolute path ends in "mp4" are kept: "/x/a.mp4" matches, "/x/a.MP4" does not. A path that
     * is not a directory adds nothing. Errors, including a null listing, are caught and printed,
     * leaving the list as filled so far.
     */
    public static void getFiles(List<File> list, String path) {
        try {
            File file = new File(path);
            //返回文件夹中有的数据
            File[] files = file.listFiles();
            if (file.isDirectory()) {
                for (File item : files) {
                    if (!item.isDirectory()) {
                        if (item.getAbsolutePath().endsWith("mp4")) {
                            list.add(item);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 通知系统扫描指定路径
     *
     * @param options 路径
     */
    @JSMethod(uiThread = true)
    public void refreshFolder(JSONObject options) {
        // A missing path is passed on as "".
        String filePath = "";
        if (options.containsKey("path")) {
            filePath = options.getString("path");
        }
        refreshFolder(filePath);
    }

    /**
     * 通知系统扫描指定路径
     *
     * @param filePath 路径
     */
    private void refreshFolder(String filePath) {
        // Scanning runs only when the context is an Activity. It is asynchronous, and its
        // completion is only logged.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            MediaScannerConnection.scanFile(mWXSDKInstance.getContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    System.out.println("扫描完成：" + path);
                }
            });
        }
    }

    /**
     * 修改文件名字
     *
     * @param options  修改路径和新路径和名字
     * @param callBack 修改结果
     */
    @JSMethod(uiThread = true)
    public void renameFile(JSONObject options, JSCallback callBack) {
        String oldPath = "";
        if (options.containsKey("oldPath")) {
            oldPath = options.getString("oldPath");
        }
        String newPath = "";
        if (options.containsKey("newPath")) {
            newPath = options.getString("newPath");
        }
        // When either path is empty the method returns without invoking callBack.
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // createFile performs the rename, and its boolean becomes code "0" or "1".
        boolean renamed = createFile(oldFile, newFile);
        JSONObject jb = new JSONObject();
        jb.put("code", renamed ? "0" : "1");
        jb.put("message", renamed ? "修改成功" : "修改失败");
        callBack.invokeAndKeepAlive(jb);
    }

    /**
     * 获取手机Device_ID
     */
    @JSMethod(uiThread = true)
    public void getDeviceId(JSCallback jsCallback) {
        // Replies only when the context is an Activity. deviceId is Settings.Secure.ANDROID_ID, or
        // "" if the lookup throws.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Context context = mWXSDKInstance.getContext();
            JSONObject json = new JSONObject();
            json.put("deviceId", getAndroidId(context));
            jsCallback.invokeAndKeepAlive(json);
        }
    }

    private static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two request codes are handled: REQUEST_MEDIA_PROJECTION for screenshotCamera and
        // REQUEST_CODE for recording.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode != Activity.RESULT_OK) { //用户拒绝了截屏
                JSONObject jb = new JSONObject();
                jb.put("code", "1");
                jb.put("message", "您已拒绝截屏");
                getInstance().shotJsCallback.invokeAndKeepAlive(jb);
                return;
            }
            // Shotter receives the consent result together with the shotActivity and shotPath
            // stored by screenshotCamera. On finish, the saved file is scanned and its path
            // reported.
            Shotter shotter = new Shotter(shotActivity, resultCode, data);
            shotter.startScreenShot(new Shotter.OnShotListener() {
                @Override
                public void onFinish(String path) {
                    refreshFolder(path);
                    JSONObject jb = new JSONObject();
                    jb.put("code", "0");
                    jb.put("message", "截屏成功");
                    jb.put("data", path);
                    getInstance().shotJsCallback.invokeAndKeepAlive(jb);
                }
            }, shotPath);
        }
        // Every other code stops here, including REQUEST_MEDIA_PROJECTION, which was handled
        // above.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A denial is reported only if a recording callback has been registered.
        if (resultCode != Activity.RESULT_OK) { //用户拒绝了录屏
            JSONObject jb = new JSONObject();
            jb.put("code", "1");
            jb.put("message", "您已拒绝录屏");
            if (getInstance().recordJsCallback != null) {
                getInstance().recordJsCallback.invokeAndKeepAlive(jb);
            }
            return;
        }
        try {
            // Passes the consent to ScreenUtil, which starts recording. Start and stop then arrive
            // through recordListener.
            ScreenUtil.setUpData(resultCode, data);
        } catch (Exception e) {
            JSONObject jb = new JSONObject();
            jb.put("code", "1");
            jb.put("message", e.getMessage());
            if (getInstance().recordJsCallback != null) {
                getInstance().recordJsCallback.invokeAndKeepAlive(jb);
            }
        }
    }

    /**
     * 修改文件名字
     *
     * @param oldFile 旧文件路径
     * @param newFile 新文件名称和路径
     */
    private boolean createFile(File oldFile, File newFile) { //文件重命名
        String newPath = "";
        // When the target is missing, an empty placeholder is created first. If the rename fails,
        // the placeholder is deleted so a failed rename leaves no stray file.
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            newPath = newFile.getAbsolutePath();
            String oldPath = oldFile.getAbsolutePath();
            if (TextUtils.isEmpty(oldPath)) {
                return false;
            }
            boolean renamed = renameFile(oldPath, newPath);
            if (!renamed) {
                newFile.delete();
            }
            return renamed;
        } else {
            String oldPath = oldFile.getAbsolutePath();
            if (TextUtils.isEmpty(oldPath)) {
                return false;
            }
            // When the target already exists, the outcome depends on File.renameTo with an
            // existing destination.
            return renameFile(oldPath, newFile.getAbsolutePath());
        }
    }

    /**
     * 修改文件名字
     *
     * @param oldname 旧文件路径
     * @param newname 新文件名称和路径
     */
    private boolean renameFile(String oldname, String newname) {
        if (TextUtils.isEmpty(oldname) || TextUtils.isEmpty(newname)) {
            return false;
        }
        //新的文件名必须写
        File newfile = new File(newname);
        File oldfile = new File(oldname);
        // renameTo reports failure by returning false, not by throwing.
        boolean renamed = oldfile.renameTo(newfile);
        //刷新文件库
        String[] filePath = {oldname, newname};
        MediaScannerConnection.scanFile(mWXSDKInstance.getContext(), filePath, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
        return renamed;
    }

    @Override
    public void destroy() {
        // Stops this module's screenshot listener when Weex destroys the module.
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
        }
    }
}
