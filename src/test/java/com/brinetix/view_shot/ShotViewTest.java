package com.brinetix.view_shot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.weex_scroller.view.DCBounceScrollerView;

@RunWith(RobolectricTestRunner.class)
public class ShotViewTest {
    private Activity activity;
    private ShotView shotView;
    private WXFrameLayout host;
    private JSONObject answer;
    /**
     * Both invoke variants store the answer, so tests read it the same way whichever one ShotView
     * calls.
     */
    private final UniJSCallback cb = new UniJSCallback() {
        public void invoke(Object data) {
            answer = (JSONObject) data;
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shotView = new ShotView(new UniSDKInstance(activity), null, new AbsComponentData());
        host = shotView.getHostView();
    }

    /** Shows the host in the activity, holding the given children, and lets the activity lay it out. */
    private void show(int width, int height, View... children) {
        for (View child : children) host.addView(child);
        activity.setContentView(host, new ViewGroup.LayoutParams(width, height));
        // Runs pending main-looper work, so the host is measured and laid out before any capture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View block(int color, int height) {
        View v = new View(activity);
        v.setBackgroundColor(color);
        // In a vertical layout this height sets the block's extent, for example 500 px for each
        // scroll-view block.
        v.setMinimumHeight(height);
        return v;
    }

    /** The answered image, decoded from its file. */
    private Bitmap image() throws Exception {
        assertEquals(true, answer.get("success"));
        byte[] bytes = Files.readAllBytes(Paths.get(answer.getString("img").substring(7)));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void shotSavesTheViewAsPngJpegAtPathOrBase64() throws Exception {
        show(100, 80, block(Color.RED, 0));

        shotView.shot(new JSONObject(), cb);
        String img = answer.getString("img");
        // By default the file goes under files/doc/epii with a .png name.
        assertTrue(img, img.startsWith("file://" + activity.getFilesDir() + "/doc/epii/") && img.endsWith(".png"));
        Bitmap png = image();
        // The image has the host's 100x80 layout size.
        assertEquals(100, png.getWidth());
        assertEquals(80, png.getHeight());
        assertEquals(Color.RED, png.getPixel(50, 40));

        shotView.shot(JSONObject.parseObject("{\"path\":\"_doc/my/a.png\"}"), cb);
        // A "_doc/" path is resolved against the app's files directory, under doc/.
        assertEquals("file://" + new File(activity.getFilesDir(), "doc/my/a.png"), answer.getString("img"));
        assertEquals(Color.RED, image().getPixel(0, 0));

        shotView.shot(JSONObject.parseObject("{\"opaque\":true}"), cb);
        assertTrue(answer.getString("img").endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(Paths.get(answer.getString("img").substring(7)));
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // JPEG is lossy, so the test only checks that the red channel is close to 255.
        assertTrue(Color.red(image().getPixel(50, 40)) > 240);

        shotView.shot(JSONObject.parseObject("{\"base64\":true}"), cb);
        byte[] bytes = Base64.decode(answer.getString("img"), Base64.DEFAULT);
        // Pixel (99, 79) is the bottom-right corner, so the decoded data covers the full 100x80
        // view.
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(99, 79));
    }

    /** 30 items of 50px, every even one blue: the image holds them all, the odd ones on the list's colour. */
    @Test
    public void listViewShotStacksEveryItemOnTheListColour() throws Exception {
        BounceRecyclerView list = new BounceRecyclerView(activity);
        list.getInnerView().setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.itemView.setMinimumHeight(50);
                holder.itemView.setBackgroundColor(position % 2 == 0 ? Color.BLUE : Color.TRANSPARENT);
            }

            public int getItemCount() {
                return 30;
            }
        });
        show(200, 300, list);

        shotView.listViewShot(new JSONObject(), cb);
        Bitmap white = image();
        assertEquals(200, white.getWidth());
        // 30 items of 50 px give 1500 px, far beyond the 300 px viewport, so off-screen items are
        // included.
        assertEquals(1500, white.getHeight());
        // y=1425 falls in item 28 (1400 to 1450), which is even and therefore blue. y=1475 falls
        // in item 29, which is transparent, so white shows through.
        assertEquals(Color.BLUE, white.getPixel(100, 1425));
        assertEquals(Color.WHITE, white.getPixel(100, 1475));

        // Once the list has a background, the transparent item shows that colour instead of white.
        list.setBackground(new BorderDrawable(Color.GREEN));
        shotView.listViewShot(new JSONObject(), cb);
        assertEquals(Color.GREEN, image().getPixel(100, 1475));
    }

    @Test
    public void scrollViewShotGivesTheWholeContent() throws Exception {
        DCBounceScrollerView scroller = new DCBounceScrollerView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(block(Color.BLUE, 500));
        content.addView(block(Color.RED, 500));
        scroller.getInnerView().addView(content);
        show(200, 300, scroller);

        shotView.scrollViewShot(new JSONObject(), cb);
        Bitmap bitmap = image();
        // Two 500 px blocks give 1000 px, although the scroller shows only 300.
        assertEquals(1000, bitmap.getHeight());
        assertEquals(Color.BLUE, bitmap.getPixel(100, 10));
        assertEquals(Color.RED, bitmap.getPixel(100, 990));
    }

    /** No child, or one that is neither a list-view nor a scroll-view. */
    @Test
    public void wrongChildrenAreRefused() {
        show(100, 100);
        View[][] cases = {{}, {new FrameLayout(activity)}};
        for (View[] children : cases) {
            // Clearing first keeps each case to exactly the children listed.
            host.removeAllViews();
            for (View child : children) host.addView(child);
            shotView.listViewShot(new JSONObject(), cb);
            assertFalse(answer.getBooleanValue("success"));
            // Both methods refuse the same two cases, each with its own message.
            assertEquals("只能嵌入一个list-view", answer.getString("msg"));
            shotView.scrollViewShot(new JSONObject(), cb);
            assertFalse(answer.getBooleanValue("success"));
            assertEquals("只能嵌入一个scroll-view", answer.getString("msg"));
        }
    }
}
