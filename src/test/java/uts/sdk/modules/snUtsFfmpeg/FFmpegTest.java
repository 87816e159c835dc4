/*
 * Robolectric tests run real FFmpeg sessions through IndexKt and wait for the callbacks those
 * sessions fire on other threads. cb(name) stores each payload under its name, and the "done"
 * callback also releases a semaphore. last() waits up to 30 s for one release before reading the
 * newest payload, so each call to it pairs with one finished session. TESTSRC encodes a 2-second
 * 160x120 test pattern at 10 fps as fast as it can. SLOW makes 60 seconds read at native rate
 * (-re), long enough to cancel while it runs.
 */
package uts.sdk.modules.snUtsFfmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

@RunWith(RobolectricTestRunner.class)
public class FFmpegTest {
    private static final String TESTSRC = "-y -f lavfi -i testsrc=duration=2:size=160x120:rate=10 ";
    private static final String SLOW = "-y -re -f lavfi -i testsrc=duration=60:size=160x120:rate=10 ";

    /**
     * Callbacks arrive on session threads while the test thread reads, which is why these
     * collections are concurrent.
     */
    private final Map<String, List<UTSJSONObject>> got = new ConcurrentHashMap<>();
    private final Semaphore done = new Semaphore(0);

    /** Keeps what the plug-in calls it with; "done" also signals the session's end. */
    private UTSCallback cb(String name) {
        return new UTSCallback() {
            public Object invoke(Object... args) {
                got.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add((UTSJSONObject) args[0]);
                if (name.equals("done")) {
                    done.release();
                }
                return null;
            }
        };
    }

    private UTSJSONObject last(String name) throws InterruptedException {
        // Fails the test if no session ends within 30 s. Each permit taken here is used up.
        assertTrue(done.tryAcquire(30, TimeUnit.SECONDS));
        List<UTSJSONObject> list = got.get(name);
        return list.get(list.size() - 1);
    }

    private UTSJSONObject ffmpeg(String cmd) throws InterruptedException {
        IndexKt.executeFFmpegByJs(cmd, cb("done"), cb("stat"), cb("start"), cb("log"));
        return last("done");
    }

    private String video() throws InterruptedException {
        String out = IndexKt.getRealPathByJs("test/v.mp4");
        assertEquals(0, ffmpeg(TESTSRC + out).get("returnCode"));
        return out;
    }

    @Test
    public void executeFFmpegMakesTheFileAndReportsAsItGoes() throws Exception {
        String out = IndexKt.getRealPathByJs("test/f1.mp4");
        UTSJSONObject end = ffmpeg(TESTSRC + out);
        assertEquals(0, end.get("returnCode"));
        // The start callback's sessionId must match the value the end payload carries under the
        // key "sessiondId".
        assertEquals(got.get("start").get(0).get("sessionId"), end.get("sessiondId"));
        assertEquals(3, end.get("state")); // COMPLETED
        assertTrue(new File(out).length() > 0);
        assertTrue(got.get("log").stream().anyMatch(l -> ((String) l.get("message")).startsWith("Output #0, mp4")
                && l.get("level").equals(32)));
        UTSJSONObject stat = got.get("stat").get(got.get("stat").size() - 1);
        // 2 s at 10 fps is 20 frames, and the time is in milliseconds, so it passes 1000.
        assertTrue((Double) stat.get("time") > 1000 && (Long) stat.get("size") > 0 && (Integer) stat.get("videoFrameNumber") == 20);
    }

    @Test
    public void missingInputEndsWithFfmpegsErrorCode() throws Exception {
        // A missing input ends with return code 1 and an error line at level 16 naming the path.
        UTSJSONObject end = ffmpeg("-y -i '/no such/in.mp4' " + IndexKt.getRealPathByJs("test/bad.mp4"));
        assertEquals(1, end.get("returnCode"));
        assertTrue(got.get("log").stream().anyMatch(l -> l.get("message").equals("/no such/in.mp4: No such file or directory")
                && l.get("level").equals(16)));
    }

    @Test
    public void executeFFprobeGivesItsOutputAsLogs() throws Exception {
        IndexKt.executeFFprobeByJs("-show_entries stream=width,height " + video(), cb("done"));
        UTSJSONObject end = last("done");
        assertEquals(0, end.get("returnCode"));
        // stdout and stderr are read on two threads, so other lines may come between these two
        String logs = (String) end.get("allLogsAsString");
        assertTrue(logs.contains("width=160\n") && logs.contains("height=120\n"));
    }

    @Test
    public void mediaInformationHasFormatAndStreamsWithAShortTimeout() throws Exception {
        video();
        // the timeout bounds the wait for the output, not the probe: 20 ms is shorter than ffprobe runs
        IndexKt.getMediaInformationByJs("test/v.mp4", cb("done"), cb("log"), 20);
        Map<?, ?> all = (Map<?, ?>) ((Map<?, ?>) last("done").get("info")).get("allProperties");
        // The duration comes back as text and should be 2.0 s within 0.2.
        assertEquals(2.0, Double.parseDouble((String) ((Map<?, ?>) all.get("format")).get("duration")), 0.2);
        Map<?, ?> stream = (Map<?, ?>) ((List<?>) all.get("streams")).get(0);
        assertEquals(List.of(160, 120), List.of(stream.get("width"), stream.get("height")));
        // A file that does not exist gives return code 1 and null properties.
        IndexKt.getMediaInformationByJs("test/none.mp4", cb("done"), cb("log"), 0);
        UTSJSONObject none = last("done");
        assertEquals("1 null", none.get("returnCode") + " " + ((Map<?, ?>) none.get("info")).get("allProperties"));
    }

    @Test
    public void cancelByIdAndCancelAllEndWith255() throws Exception {
        String out = IndexKt.getRealPathByJs("test/long.mp4");
        IndexKt.executeFFmpegByJs(SLOW + out, cb("done"), cb("stat"), cb("start"), cb("log"));
        // Waits so the session has started, and reported its id, before listing and cancelling.
        Thread.sleep(300);
        List<?> sessions = IndexKt.getSessionsByJs(); // while it runs: no return code or end time yet
        Map<?, ?> running = (Map<?, ?>) sessions.get(sessions.size() - 1);
        // While running, the state is 1, with no return code or end time.
        assertEquals("1 null null", running.get("state") + " " + running.get("returnCode") + " " + running.get("endTime"));
        IndexKt.calcelByJs((Number) got.get("start").get(0).get("sessionId"));
        assertEquals(255, last("done").get("returnCode"));
        IndexKt.executeFFmpegByJs(SLOW + out, cb("done"), cb("stat"), cb("start"), cb("log"));
        // cancelAll ends the new session as well, again with 255.
        IndexKt.cancelAllByJs();
        assertEquals(255, last("done").get("returnCode"));
    }

    @Test
    public void getSessionsListsTheSessionsRun() throws Exception {
        // -version finishes quickly, which is enough to create one listed session.
        ffmpeg("-version");
        List<Object> ids = new ArrayList<>();
        for (Object s : IndexKt.getSessionsByJs()) {
            ids.add(((Map<?, ?>) s).get("sessiondId"));
        }
        assertTrue(ids.contains(got.get("start").get(0).get("sessionId")));
        // The last listed session is this run's, so its command is "-version".
        assertEquals("-version", ((Map<?, ?>) IndexKt.getSessionsByJs().get(ids.size() - 1)).get("command"));
    }

    @Test
    public void getRealPathResolvesUnderExternalFilesRoot() {
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        String path = IndexKt.getRealPathByJs("out/sub/a.mp4");
        assertEquals(new File(root, "out/sub/a.mp4").getPath(), path);
        // Resolving the path also creates its parent folders.
        assertTrue(new File(root, "out/sub").isDirectory());
        assertEquals(root + "/f6/y", IndexKt.getRealPathByJs("file://" + root + "/f6/y"));
    }
}
