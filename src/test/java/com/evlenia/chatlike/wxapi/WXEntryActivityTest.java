/*
 * Checks that the two callback activities resolve by explicit class name in the app package. Each
 * must be exported and must be finishing by the end of setup with the resolving intent.
 */
package com.evlenia.chatlike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat reaches both callbacks by their names in the app's package; each starts and hands over. */
    @Test
    public void wechatOpensBothCallbacksByName() throws Exception {
        for (String name : new String[]{"wxapi.WXEntryActivity", "wxapi.WXPayEntryActivity"}) {
            // An explicit component, as another app addresses it, rather than an intent filter.
            Intent intent = new Intent().setClassName("com.evlenia.chatlike", "com.evlenia.chatlike." + name);
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo;
            // An activity must be exported to be started from another app's process.
            assertTrue(info.exported);
            assertEquals("com.evlenia.chatlike." + name, info.name);

            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            // Each one is already finishing by the end of setup.
            assertTrue(activity.isFinishing());
        }
    }
}
