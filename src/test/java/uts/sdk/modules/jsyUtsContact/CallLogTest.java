/*
 * Robolectric tests for the call-log functions in IndexKt, with DeviceProvider serving the
 * call_log authority. add() calls addCallLogsByJs, requires code 0 and returns the new row id from
 * the answer's data. row() then reads that row back by _id through the content resolver, so each
 * assertion checks what was stored, not only what was answered. The callback keeps just the most
 * recent answer, so every check reads it straight after its call.
 */
package uts.sdk.modules.jsyUtsContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.DeviceProvider;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    private static final Uri CALLS = Uri.parse("content://call_log/calls");

    private UTSJSONObject answer;
    private final UTSCallback cb = new UTSCallback() {
        public Object invoke(Object... args) {
            answer = (UTSJSONObject) args[0];
            return null;
        }
    };

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DeviceProvider.class, "call_log");
    }

    private static UTSJSONObject obj(Object... kv) {
        UTSJSONObject o = new UTSJSONObject();
        // Reads key, value pairs. A key without a value throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private long add(UTSJSONObject record) {
        IndexKt.addCallLogsByJs(record, cb);
        assertEquals(0, answer.get("code"));
        // The id is expected as a Long.
        return (Long) ((UTSJSONObject) answer.get("data")).get("id");
    }

    /** Columns number, name, date, duration, type, new of one row. */
    private static String row(long id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CALLS,
                new String[]{"number", "name", "date", "duration", "type", "new"}, "_id = ?",
                new String[]{String.valueOf(id)}, null)) {
            // A missing row gives null, which is how deletions are checked.
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getString(0) + "," + c.getString(1) + "," + c.getLong(2) + "," + c.getInt(3)
                    + "," + c.getInt(4) + "," + c.getInt(5);
        }
    }

    /** U1: the given fields, or the current time, 60 s and type 2; an empty number is refused. */
    @Test
    public void addWritesNewRowWithDefaults() {
        long id = add(obj("number", "13800138000", "name", "张三", "date", 1700000000000L, "duration", 30, "type", "1"));
        // The type given as text "1" is stored as the integer 1, and the new flag is set to 1.
        assertEquals("13800138000,张三,1700000000000,30,1,1", row(id));

        long before = System.currentTimeMillis();
        String[] cols = row(add(obj("number", "10086"))).split(",");
        // With no date given, the stored date must fall between the times read before and after
        // the add.
        assertTrue(Long.parseLong(cols[2]) >= before && Long.parseLong(cols[2]) <= System.currentTimeMillis());
        assertEquals("60,2,1", cols[3] + "," + cols[4] + "," + cols[5]);

        IndexKt.addCallLogsByJs(obj("number", ""), cb);
        assertEquals("{\"code\":-1,\"message\":\"号码不能为空\"}", answer.toString());
    }

    /** U2: by id as text or as number; a gone or missing id answers -1. */
    @Test
    public void deleteByIdTextOrNumber() {
        long a = add(obj("number", "1"));
        long b = add(obj("number", "2"));

        IndexKt.deleteCallLogsByJs(obj("param", String.valueOf(a)), cb);
        assertEquals(0, answer.get("code"));
        // The second id is passed as a double and still deletes.
        IndexKt.deleteCallLogsByJs(obj("param", (double) b), cb);
        assertEquals(0, answer.get("code"));
        assertEquals(null, row(a));
        assertEquals(null, row(b));

        // That id is already deleted, so the answer is -1 with a not-found message.
        IndexKt.deleteCallLogsByJs(obj("param", b), cb);
        assertEquals("{\"code\":-1,\"message\":\"未找到对应记录\"}", answer.toString());
        IndexKt.deleteCallLogsByJs(obj(), cb);
        assertEquals("{\"code\":-1,\"message\":\"缺少待删除记录 id\"}", answer.toString());
    }

    /** The cases of readInt that no add drives: a number is truncated, empty text is absent. */
    @Test
    public void readIntTruncatesANumberAndTakesEmptyTextAsAbsent() {
        // 1.9 is truncated to 1, and empty text gives the default 2.
        assertEquals(1, IndexKt.readInt(obj("type", 1.9), "type", 2));
        assertEquals(2, IndexKt.readInt(obj("type", ""), "type", 2));
    }
}
