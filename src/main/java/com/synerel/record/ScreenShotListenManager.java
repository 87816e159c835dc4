/*
 * Reports new screenshots by watching the external image collection. startListen records the
 * newest image id and registers a content observer. On each change, on the main thread, the
 * observer queries images with a larger id in ascending order. Each one whose path holds a keyword
 * goes to the listener. lastId is shared by the query methods and moves past every row read, so
 * each image is looked at once. After stopListen, a later startListen begins again from the newest
 * id.
 */
package com.synerel.record;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store's images and reports each new one that is a screenshot.
 */
public class ScreenShotListenManager {

    /**
     * Column order matters: reportNewImages reads the id at index 0, the file path at 1 and the
     * display name at 2.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
    };
    /**
     * All in lowercase, because isScreenShot compares them against a lowercased path.
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏", "截图",
    };

    private final ContentResolver resolver;
    private OnScreenShotListener listener;
    private ContentObserver observer;
    /** The newest image already seen: only later ones are new. */
    private long lastId;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context) {
        resolver = context.getContentResolver();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        // A second call keeps the running observer and its lastId instead of registering twice.
        if (observer != null) {
            return;
        }
        // Taken before registering, so images already present are not reported; with no images or
        // no cursor it is 0, and every later image counts as new.
        lastId = newestId();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                reportNewImages();
            }
        };
        // True also delivers changes made to descendant URIs, such as single images under this
        // collection.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    private long newestId() {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID}, null, null,
                MediaStore.Images.ImageColumns._ID + " DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private void reportNewImages() {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.ImageColumns._ID + " > ?", new String[]{String.valueOf(lastId)},
                MediaStore.Images.ImageColumns._ID)) {
            while (cursor != null && cursor.moveToNext()) {
                // Set for every row, whether it matches or not; rows arrive sorted by ascending
                // id, so after the loop lastId is the largest id seen.
                lastId = cursor.getLong(0);
                String path = cursor.getString(1);
                if (path != null && isScreenShot(path + "/" + cursor.getString(2)) && listener != null) {
                    listener.onShot(path);
                }
            }
        }
    }

    private static boolean isScreenShot(String path) {
        // Locale.ROOT keeps the case mapping independent of the device language, so
        // "Pictures/Screenshots/Screenshot_01.png" becomes lowercase and matches "screenshot".
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
