/*
 * Keeps recording settings in static fields shared across the whole process. init reads the real
 * display width, height and density from an activity, and the remaining setters and getters store
 * requested dimensions, bit rates, frame rate, maximum minutes, audio sampling rate, output path
 * and name, and a mute flag. Until set, values stay at 0, null or false, so the screen getters
 * return 0 before init. Only the requested width and height are validated on the way in.
 */
package com.synerel.record;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

public class CommonUtil {

    private static int mScreenWidth, mScreenHeight, mScreenDpi;  //默认屏幕尺寸数据
    private static int mRequestRecordWidth, mRequestRecordHeight;  //设置后的尺寸
    private static int bitRate , frameRate ,maxMinute ,audioSamplingRate ,audioBitRate;  //录制参数信息
    private static String filePath ,fileName;  //录制的文件路径
    private static boolean mute;  //是否静音

    /**
     * getRealMetrics reports the full display including system bar areas; call this before reading
     * the screen getters.
     */
    public static void init(Activity activity){
       //获取屏幕分辩率信息
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
        mScreenDpi = outMetrics.densityDpi;
        Log.i("初始化视频大小宽度：",""+mScreenWidth);
        Log.i("初始化视频大小高度：",""+mScreenHeight);
        Log.i("初始化像素数量：",""+mScreenDpi);
    }


    public static int getScreenWidth(){
        return mScreenWidth;
    }
    public static int getScreenHeight(){
        return mScreenHeight;
    }
    public static int getScreenDpi(){
        return mScreenDpi;
    }

    public static int getRequestRecordWidth(){
        return mRequestRecordWidth;
    }

    public static void setRequestRecordWidth( int w ){
         // Negative widths are clamped to 0, for example -5 becomes 0; no upper bound against the
         // screen size is applied.
         mRequestRecordWidth =  w < 0 ?  0 : w;
    }

    public static int getRequestRecordHeight(){
        return mRequestRecordHeight;
    }

    public static void setRequestRecordHeight(int h){
        mRequestRecordHeight = h < 0 ? 0 : h;
    }

    public static int getBitRate() {
        return bitRate;
    }

    public static void setBitRate(int rate) {
        // Stored as given with no range check, like the other rate and duration setters.
        bitRate = rate;
    }

    public static int getFrameRate() {
        return frameRate;
    }

    public static void setFrameRate(int rate) {
        frameRate = rate;
    }

    public static void setAudioSamplingRate(int rate){
        audioSamplingRate = rate;
    }

    public static int getAudioSamplingRate(){
        return audioSamplingRate;
    }

    public static void setAudioBitRate(int bitrate){
        audioBitRate = bitrate;
    }

    public static int getAudioBitRate(){
        return audioBitRate;
    }


    public static int getMaxMinute(){
        return  maxMinute;
    }

    public static void setMaxMinute(int minute){
        maxMinute = minute;
    }

    public static String getFilePath(){
        return filePath;
    }

    public static void setFilePath(String path){
        filePath = path;
    }

    public static String getFileName(){
        return fileName;
    }

    public static void setFileName(String name){
        fileName = name;
    }

    public static  boolean getMute(){ return mute; }

    public static void setMute ( boolean mu ){ mute = mu ; }



}
