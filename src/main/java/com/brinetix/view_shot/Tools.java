package com.brinetix.view_shot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Tools {

    /** Every item of the list, bound off screen at the list's width and stacked, on the colour. */
    @SuppressWarnings("unchecked")
    public static Bitmap shotRecyclerView(RecyclerView view, int color) {
        RecyclerView.Adapter adapter = view.getAdapter();
        if (adapter == null) return null;
        int width = view.getWidth();
        int height = 0;
        List<View> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item gets a fresh holder instead of the list's attached views, so items off
            // screen are drawn too.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(view, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View item = holder.itemView;
            // The width is EXACTLY the list's width and the height is UNSPECIFIED, so each item
            // takes its natural height.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
            height += item.getMeasuredHeight();
            items.add(item);
        }
        // A list with no items or a zero width gives null, since createBitmap rejects a zero size.
        if (width == 0 || height == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        for (View item : items) {
            item.draw(canvas);
            // The canvas moves down by each item's height. For example, 30 items of 60 px stack
            // into 1800 px.
            canvas.translate(0, item.getHeight());
        }
        return bitmap;
    }

    /** The scroll view's whole content, not only the part on screen, on the colour. */
    public static Bitmap getScrollViewBitmap(ScrollView view, int color) {
        View content = view.getChildAt(0);
        // A ScrollView holds at most one child, so only the first is drawn. A zero-size child
        // gives null.
        if (content == null || content.getWidth() == 0 || content.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        // Drawing the child instead of the ScrollView keeps the scroll offset and clip from
        // cutting it to the visible part.
        content.draw(canvas);
        return bitmap;
    }

    /** A path in dir, made when missing, for a file that does not exist yet, ending in ext. */
    public static String getFileName(String dir, String ext) {
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdirs();
        // The name is the current time in ms. On a clash it counts up: if 1700000000000.png
        // exists, 1700000000001.png is used.
        long n = System.currentTimeMillis();
        File file;
        while ((file = new File(folder, n + ext)).exists()) n++;
        return file.getPath();
    }
}
