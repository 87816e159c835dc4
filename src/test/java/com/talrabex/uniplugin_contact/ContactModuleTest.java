/*
 * Robolectric tests call ContactModule through answer(), which turns each callback payload into
 * JSON text and parses it back with field order kept, so the assertions see what the host would
 * send. setUp registers DeviceProvider for the contacts, call-log and SMS authorities and fixes
 * the default locale and time zone, which keeps formatted dates and number descriptions stable;
 * tearDown restores both. rows() flattens a data array into one comparable string. The tests cover
 * permission checks with a settings fallback, searching and editing contacts and call logs,
 * reading SMS, multipart sending, dialing and phone-number lookup.
 */
package com.talrabex.uniplugin_contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.android.internal.telephony.ISms;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BiConsumer;

import device.DeviceProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactModuleTest {
    /**
     * The intent action followed by the package URI, in the form started() builds. Both the
     * refusal dialog and getSettings are expected to open this.
     */
    private static final String SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS package:com.evlenia.chatlike";
    /**
     * JUnit builds a new instance per test, so these hold the defaults as they were before setUp
     * changed them.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();
    private Activity activity;
    private ContactModule module;

    @Before
    public void setUp() {
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ContactModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        Locale.setDefault(Locale.US);
        // UTC keeps the epoch-millisecond dates in the call-log test formatting to the same
        // wall-clock text on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    /** The module's answer to one call, as the host serialises it. */
    private static <T> JSONObject answer(BiConsumer<T, JSCallback> method, T input) {
        // A one-element array lets the anonymous callback store its result. The method returns
        // null if the module never calls back.
        JSONObject[] answer = new JSONObject[1];
        method.accept(input, new JSCallback() {
            public void invoke(Object data) {
                // OrderedField keeps keys in their serialised order, so exact toJSONString
                // comparisons depend on it.
                answer[0] = JSON.parseObject(JSON.toJSONString(data), Feature.OrderedField);
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
        return answer[0];
    }

    private static JSONObject call(BiConsumer<JSONObject, JSCallback> method, String input) {
        return answer(method, JSON.parseObject(input));
    }

    /** The given fields of each row of data, a row ending in ';'. */
    private static String rows(JSONObject answer, String... fields) {
        StringBuilder s = new StringBuilder();
        for (Object row : answer.getJSONArray("data")) {
            for (int i = 0; i < fields.length; i++) {
                // A field that is absent appends "null", as in the SMS row that has no name.
                s.append(i > 0 ? " " : "").append(((JSONObject) row).get(fields[i]));
            }
            s.append(';');
        }
        return s.toString();
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Takes the next started intent and throws NullPointerException if none was started.
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void checkPermissionsAsksAndOffersSettingsWhenRefused() {
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        String input = "{permissionList:['" + perms[0] + "','" + perms[1] + "']}";
        shadowOf(activity.getApplication()).grantPermissions(perms);
        // Both permissions are granted, so the check passes.
        assertTrue(call(module::checkPermissions, input).getBoolean("checked"));
        shadowOf(activity.getApplication()).denyPermissions(perms[1]);
        // Only WRITE_CONTACTS is denied, so it alone is listed and then requested with code 100.
        assertEquals("[\"" + perms[1] + "\"]", call(module::checkPermissions, input).getString("unPermissionList"));
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clears earlier intents, so started() below sees the settings intent.
        shadowOf(activity).clearNextStartedActivities();

        // One denied result out of the two is enough to bring up the dialog, whose positive button
        // opens the app's settings page.
        module.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请授权失败，请手动设置授权", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SETTINGS, started());
        // With no permissionList the answer is code 1.
        assertEquals(1, call(module::checkPermissions, "{}").getIntValue("code"));
    }

    @Test
    public void contactsAreAddedFoundEditedAndDeleted() {
        call(module::addContacts, "{name:'张三',number:'13800138000'}");
        call(module::addContacts, "{name:'李四',number:'13900139000'}");
        // Ids follow insertion order, 1 then 2. Address and operator are expected to be derived
        // from each number.
        assertEquals("1 张三 13800138000 北京市 China Mobile;2 李四 13900139000 上海市 China Mobile;",
                rows(call(module::getContacts, "{}"), "id", "name", "number", "address", "operator"));
        // 1, 2 and 3 find by id, name and number
        String[][] found = {{"{type:1,param:'1'}", "1;"}, {"{type:2,param:'李四'}", "2;"}, {"{type:3,param:'13900139000'}", "2;"}};
        for (String[] f : found) {
            // The query string is the assertion message, so a failure names the search type that
            // broke.
            assertEquals(f[0], f[1], rows(call(module::getContacts, f[0]), "id"));
        }

        JSONObject edit = call(module::editContacts, "{id:'1',name:'张三丰',addedNumbers:['18600186000'],deletedNumbers:['13800138000']}");
        // The details list the deleted number, the name change and the added number, in that
        // order, each ending in ';'.
        assertEquals("被删除的号码:13800138000;修改前姓名:张三,修改后姓名:张三丰;新增号码:18600186000;", edit.getString("details"));
        edit = call(module::editContacts, "{id:'2',name:'李四',modifiedNumbers:[{original:'13900139000',modified:'13900139001'}]}");
        assertEquals("修改前号码:13900139000,修改后号码:13900139001;", edit.getString("details"));
        assertEquals("1 张三丰 18600186000;2 李四 13900139001;", rows(call(module::getContacts, "{}"), "id", "name", "number"));
        // An id with no contact answers code 2.
        assertEquals(2, call(module::editContacts, "{id:'9',name:'x'}").getIntValue("code"));

        call(module::addContacts, "{name:'王五',number:'13700137000'}");
        // One delete by id (contact 1), one by name (李四) and one by number (王五's) remove all three
        // contacts.
        for (String by : new String[]{"{type:1,param:'1'}", "{type:2,param:'李四'}", "{type:3,param:'13700137000'}"}) {
            assertEquals(0, call(module::deleteContacts, by).getIntValue("code"));
        }
        assertEquals("", rows(call(module::getContacts, "{}"), "id"));
        try (Cursor raw = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, raw.getCount()); // the contacts go too, not only their rows
        }
        // Deleting a name that is already gone answers code 2, and so does a number that matches
        // no contact.
        assertEquals(2, call(module::deleteContacts, "{type:2,param:'李四'}").getIntValue("code"));
        assertEquals(2, call(module::deleteContacts, "{type:3,param:'1'}").getIntValue("code"));
    }

    @Test
    public void callLogsAreFilteredRankedAndDeleted() {
        // With no logs, type 4 answers code 0 with no data key at all.
        assertEquals("{\"code\":0,\"message\":\"获取成功\"}", call(module::getCallLogs, "{type:4}").toJSONString()); // none yet
        // The three calls are 600000 ms apart and have types 1, 2 and 3.
        call(module::addCallLogs, "{name:'张三',number:'13800138000',date:1700000000000,duration:30,type:1}");
        call(module::addCallLogs, "{name:'张三',number:'13800138000',date:1700000600000,duration:300,type:2}");
        call(module::addCallLogs, "{name:'李四',number:'13900139000',date:1700001200000,duration:95,type:3}");
        // Rows come newest first, so ids 3, 2, 1.
        assertEquals("3 13900139000 2023-11-14 22:33:20;2 13800138000 2023-11-14 22:23:20;1 13800138000 2023-11-14 22:13:20;",
                rows(call(module::getCallLogs, "{}"), "id", "number", "date"));
        String[][] found = {{"{type:1,param:'2'}", "2;"}, {"{type:2,param:'李四'}", "3;"},
                {"{type:3,param:'13800138000'}", "2;1;"}};
        for (String[] f : found) {
            assertEquals(f[0], f[1], rows(call(module::getCallLogs, f[0]), "id"));
        }
        // Type 4 gives the most frequent caller: 张三 with 2 calls against 1 for 李四.
        assertEquals("{\"name\":\"张三\",\"number\":\"13800138000\",\"operator\":\"China Mobile\",\"times\":2}",
                call(module::getCallLogs, "{type:4}").getString("data"));
        // the longest call is 张三's second (listed before his shorter first one), with its own id
        JSONObject longest = call(module::getCallLogs, "{type:5}").getJSONObject("data");
        // 300 s beats 95 s and 30 s.
        assertEquals("2 300", longest.get("id") + " " + longest.get("duration"));

        // The deletes build on each other: id 1 leaves 3 and 2, 李四 removes 3, and 张三's number
        // removes the rest.
        String[][] deleted = {{"{type:1,param:'1'}", "3;2;"}, {"{type:2,param:'李四'}", "2;"}, {"{type:3,param:'13800138000'}", ""}};
        for (String[] d : deleted) {
            assertEquals(0, call(module::deleteCallLogs, d[0]).getIntValue("code"));
            assertEquals(d[0], d[1], rows(call(module::getCallLogs, "{}"), "id"));
        }
    }

    @Test
    public void smsAreReadAndEveryPartSentToEveryNumber() {
        ContentValues row = new ContentValues();
        row.put("address", "13800138000");
        row.put("body", "你好");
        row.put("person", "1"); // the sender's contact id
        // The SMS row is inserted directly, with person 1 pointing at the contact added next.
        activity.getContentResolver().insert(Uri.parse("content://sms"), row);
        call(module::addContacts, "{name:'张三',number:'13800138000'}");
        String[] fields = {"id", "name", "number", "content", "isRead"};
        // Without READ_CONTACTS the sender's name stays null.
        assertEquals("1 null 13800138000 你好 0;", rows(call(module::getSMSLogs, "{}"), fields)); // contacts may not be read
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("1 张三 13800138000 你好 0;", rows(call(module::getSMSLogs, "{}"), fields));

        // The phone's SMS service, which SmsManager asks for the subscription (Robolectric has none).
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == IBinder.class ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
        // The expectation takes parts.get(1) as the final part, so this body divides into two
        // parts.
        String body = "这是一条很长的短信。".repeat(10);
        List<String> parts = SmsManager.getDefault().divideMessage(body);
        // Two recipients.
        assertEquals(0, call(module::sendSMS, "{numbers:['13800138000','13900139000'],body:'" + body + "'}").getIntValue("code"));
        // parts go out in turn, each to every number, so the last one sent is the last part to the last number
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900139000:" + parts.get(1), last.getDestinationAddress() + ":" + last.getText());
        // Without numbers the send answers code 1.
        assertEquals(1, call(module::sendSMS, "{body:'x'}").getIntValue("code"));
    }

    @Test
    public void callUpGetSettingsAndPhoneNumberInfo() {
        module.callUp("13800138000");
        assertEquals(Intent.ACTION_DIAL + " tel:13800138000", started());
        module.getSettings();
        assertEquals(SETTINGS, started());

        // Under the China locale the operator is described in Chinese.
        Locale.setDefault(Locale.CHINA);
        assertEquals("{\"address\":\"北京市\",\"operator\":\"中国移动\"}",
                answer(module::getPhoneNumberInfo, "13800138000").getString("data"));
        // Text that is not a phone number gives an empty address and operator, plus the parser's
        // error message.
        assertEquals("{\"address\":\"\",\"message\":\"The string supplied did not seem to be a phone number.\",\"operator\":\"\"}",
                answer(module::getPhoneNumberInfo, "abc").getString("data"));
    }
}
