/*
 * Exposes a frame-layout component to JavaScript that renders its content to a bitmap and returns
 * it as an image file path or Base64 text. shot draws the host view at its current size.
 * listViewShot and scrollViewShot instead require exactly one child of a list or scroller type,
 * and pass its inner view and a chosen color to Tools helpers. Each capture feeds its bitmap to
 * callback, which reads output options from operate, encodes PNG or JPEG and invokes the JS
 * callback with success and img.
 */
package com.brinetix.view_shot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;
import io.dcloud.feature.weex_scroller.view.DCBounceScrollerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ShotView extends UniVContainer<WXFrameLayout>{
    /**
     * Host layout that every capture method reads; it is null until initComponentHostView runs.
     */
    private WXFrameLayout view = null;

    public ShotView(UniSDKInstance instance, AbsVContainer parent, String componentType, boolean isLazy, AbsComponentData basicComponentData) {
        super(instance, parent, componentType, isLazy, basicComponentData);
    }

    public ShotView(UniSDKInstance instance, AbsVContainer parent, boolean isLazy, AbsComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public ShotView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    /**
     * Keeps the created layout in the field so the JS methods can measure it, draw it and inspect
     * its children.
     */
    @Override
    public WXFrameLayout initComponentHostView(Context context) {
        view = new WXFrameLayout(context);
        return view;
    }

    @UniJSMethod
    public void shot(JSONObject operate, final UniJSCallback callback) {
        //当前view视图截图
        if(view.getWidth() == 0 || view.getHeight() == 0){
            // Bitmap.createBitmap throws for a zero width or height, such as before layout, so
            // failure is reported first, without a message.
            JSONObject js = new JSONObject();
            js.put("success",false);
            callback.invoke(js);
            return;
        }
        // ARGB_8888 uses four bytes per pixel, so a 1080 by 1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if(bitmap == null)return;
        callback(bitmap,operate,callback);
    }

    @UniJSMethod
    public void listViewShot(JSONObject operate, final UniJSCallback callback) {
        // Both checks send the same error message: the container must hold exactly one child, and
        // that child must be a BounceRecyclerView, whose inner view is captured.
        if(view.getChildCount() != 1){
            JSONObject js = new JSONObject();
            js.put("success",false);
            js.put("msg","\u53ea\u80fd\u5d4c\u5165\u4e00\u4e2alist-view");
            callback.invoke(js);
            return;
        }
        if(!(view.getChildAt(0) instanceof BounceRecyclerView)){
            JSONObject js = new JSONObject();
            js.put("success",false);
            js.put("msg","\u53ea\u80fd\u5d4c\u5165\u4e00\u4e2alist-view");
            callback.invoke(js);
            return;
        }
        try {
            // Color starts as white. It is replaced by the container's BorderDrawable color or,
            // failing that, the child's; any other drawable type is not read.
            int color = Color.parseColor("#ffffff");
            Drawable drawable = view.getBackground();
            if (drawable instanceof BorderDrawable) {
                color = ((BorderDrawable) drawable).getColor();
            }else if(view.getChildAt(0).getBackground() instanceof BorderDrawable){
                color = ((BorderDrawable) view.getChildAt(0).getBackground()).getColor();
            }

            // Any exception thrown here or above is turned into a success false reply.
            Bitmap bitmap = Tools.shotRecyclerView(((BounceRecyclerView)view.getChildAt(0)).getInnerView(),color);
            if(bitmap == null)return;
            callback(bitmap,operate,callback);
        }catch (Exception e){
            e.printStackTrace();
            JSONObject js = new JSONObject();
            js.put("success",false);
            callback.invoke(js);
        }
    }

    @UniJSMethod
    public void scrollViewShot(JSONObject operate, final UniJSCallback callback){
        // Same one-child rule as listViewShot, but the child must be a DCBounceScrollerView.
        if(view.getChildCount() != 1){
            JSONObject js = new JSONObject();
            js.put("success",false);
            js.put("msg","\u53ea\u80fd\u5d4c\u5165\u4e00\u4e2ascroll-view");
            callback.invoke(js);
            return;
        }
        if(!(view.getChildAt(0) instanceof DCBounceScrollerView)){
            JSONObject js = new JSONObject();
            js.put("success",false);
            js.put("msg","\u53ea\u80fd\u5d4c\u5165\u4e00\u4e2ascroll-view");
            callback.invoke(js);
            return;
        }
        int color = Color.parseColor("#ffffff");
        Drawable drawable = view.getBackground();
        if (drawable instanceof BorderDrawable) {
            color = ((BorderDrawable) drawable).getColor();
        }else if(view.getChildAt(0).getBackground() instanceof BorderDrawable){
            color = ((BorderDrawable) view.getChildAt(0).getBackground()).getColor();
        }
        Bitmap bitmap = Tools.getScrollViewBitmap(((DCBounceScrollerView) view.getChildAt(0)).getInnerView(),color);
        if(bitmap == null)return;
        callback(bitmap,operate,callback);
    }


    /**
     * Options come from operate: base64 (default false), quailty (default 100), opaque (default
     * false) and path.
     */
    private void callback(Bitmap bitmap,JSONObject operate, final UniJSCallback callback){
        boolean base64 = false;
        int quality = 100;
        if(operate.containsKey("base64")){
            base64 = operate.getBooleanValue("base64");
        }
        // Callers must use the key spelled quailty. PNG compression ignores the quality value, so
        // it only matters for JPEG.
        if(operate.containsKey("quailty")){
            quality = operate.getIntValue("quailty");
        }
        JSONObject result = new JSONObject();
        try {
            // opaque picks the format, JPEG when true and PNG when false, and also the extension
            // of a generated file name.
            Boolean opaque = false;
            if(operate.containsKey("opaque")){
                opaque = operate.getBoolean("opaque");
            }
            if(!base64){
                String path = "";
                if(operate.containsKey("path")){
                    path = getFilePath(operate.getString("path"));
                }else{
                    String f = getInstance().rewriteUri(Uri.parse("_doc/epii"),"file").toString().substring(7);
                    path = Tools.getFileName(f,opaque?".jpg":".png");
                }

                // try-with-resources closes the stream even if compress throws; the outer catch
                // then reports success false.
                try (FileOutputStream out = new FileOutputStream(path)) {
                    bitmap.compress(opaque?Bitmap.CompressFormat.JPEG:Bitmap.CompressFormat.PNG, quality, out);
                }
                result.put("img", "file://" + path);
            }else{
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(opaque?Bitmap.CompressFormat.JPEG:Bitmap.CompressFormat.PNG, quality, baos);
                byte[] bytes = baos.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks, which the JS side receives as
                // part of img.
                result.put("img", Base64.encodeToString(bytes, Base64.DEFAULT));
            }
            result.put("success",true);
        }catch (Exception e){
            // Any failure, such as an unwritable or empty path, yields success false with no img.
            result.put("success",false);
        }
        callback.invoke(result);
    }

    private String getFilePath(String path){
        if(TextUtils.isEmpty(path)) return path;
        if(path.startsWith("file://")){
            path = path.substring(7);
        }else if(path.startsWith("/sdcard/")){
            // absolute path, used as is
        }else{
            path = getInstance().rewriteUri(Uri.parse(path),"file").toString();
            if(path.startsWith("file://")){
                path = path.substring(7);
            }
            File f = new File(path);
            File dir = f.getParentFile();
            // Only this branch creates missing parent directories. The mkdirs result is not
            // checked, so a failed creation shows up when the file is opened.
            if(dir != null && !dir.exists()){
                dir.mkdirs();
            }
        }
        return path;
    }


}
