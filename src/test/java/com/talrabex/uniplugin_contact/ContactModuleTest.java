package com.talrabex.uniplugin_contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.alibaba.fastjson.JSON;
import com.android.internal.telephony.ISms;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BiConsumer;

import device.DeviceProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactModuleTest.EverySms.class)
public class ContactModuleTest {
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();
    private Activity activity;
    private ContactModule module;

    /** ShadowSmsManager keeps only the last message; this one also lists every message sent. */
    @Implements(SmsManager.class)
    public static class EverySms extends ShadowSmsManager {
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
            super.sendTextMessage(to, sc, text, sentIntent, deliveryIntent);
            sent.add(getLastSentTextMessageParams().getDestinationAddress() + ":" + getLastSentTextMessageParams().getText());
        }
    }

    @Before
    public void setUp() {
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ContactModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    /** Calls one module method and gives its answer as the host serialises it. */
    private static JSONObject call(BiConsumer<JSONObject, JSCallback> method, String input) {
        JSONObject[] answer = new JSONObject[1];
        method.accept(JSON.parseObject(input), new JSCallback() {
            public void invoke(Object data) {
                answer[0] = JSON.parseObject(JSON.toJSONString(data), Feature.OrderedField);
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
        return answer[0];
    }

    private String contacts(String query) {
        JSONArray data = call(module::getContacts, query).getJSONArray("data");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            JSONObject c = data.getJSONObject(i);
            s.append(c.getString("id")).append(' ').append(c.getString("name")).append(' ').append(c.getString("number")).append(';');
        }
        return s.toString();
    }

    @Test
    public void checkPermissionsAsksAndOffersSettingsWhenRefused() {
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        String input = "{permissionList:['" + perms[0] + "','" + perms[1] + "']}";
        shadowOf(activity.getApplication()).grantPermissions(perms);
        assertTrue(call(module::checkPermissions, input).getBoolean("checked"));
        shadowOf(activity.getApplication()).denyPermissions(perms[1]);
        JSONObject ret = call(module::checkPermissions, input);
        assertEquals("[\"" + perms[1] + "\"]", ret.getJSONArray("unPermissionList").toJSONString());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        module.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请授权失败，请手动设置授权", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS " + "package:com.evlenia.chatlike", settings.getAction() + " " + settings.getData());
        assertEquals(1, call(module::checkPermissions, "{}").getIntValue("code"));
    }

    @Test
    public void contactsAreAddedFoundEditedAndDeleted() {
        call(module::addContacts, "{name:'张三',number:'13800138000'}");
        call(module::addContacts, "{name:'李四',number:'13900139000'}");
        JSONObject first = call(module::getContacts, "{}").getJSONArray("data").getJSONObject(0);
        assertEquals("北京市 China Mobile", first.getString("address") + " " + first.getString("operator"));
        assertEquals("1 张三 13800138000;2 李四 13900139000;", contacts("{type:9}"));
        assertEquals("1 张三 13800138000;", contacts("{type:1,param:'1'}"));
        assertEquals("2 李四 13900139000;", contacts("{type:2,param:'李四'}"));
        assertEquals("2 李四 13900139000;", contacts("{type:3,param:'13900139000'}"));
        assertEquals("", contacts("{type:2,param:'王五'}"));

        JSONObject edit = call(module::editContacts, "{id:'1',name:'张三丰',addedNumbers:['18600186000'],deletedNumbers:['13800138000'],"
                + "modifiedNumbers:[{original:'13800138000',modified:'x'}]}");
        assertEquals("被删除的号码:13800138000;修改前号码:13800138000,修改后号码:x;修改前姓名:张三,修改后姓名:张三丰;新增号码:18600186000;", edit.getString("details"));
        call(module::editContacts, "{id:'2',name:'李四',modifiedNumbers:[{original:'13900139000',modified:'13900139001'}]}");
        assertEquals("1 张三丰 18600186000;2 李四 13900139001;", contacts("{}"));
        assertEquals(2, call(module::editContacts, "{id:'9',name:'x'}").getIntValue("code"));

        call(module::addContacts, "{name:'王五',number:'13700137000'}");
        assertEquals(0, call(module::deleteContacts, "{type:1,param:'1'}").getIntValue("code"));
        assertEquals(0, call(module::deleteContacts, "{type:2,param:'李四'}").getIntValue("code"));
        assertEquals(0, call(module::deleteContacts, "{type:3,param:'13700137000'}").getIntValue("code"));
        assertEquals("", contacts("{}"));
        assertEquals(2, call(module::deleteContacts, "{type:2,param:'李四'}").getIntValue("code"));
        assertEquals(2, call(module::deleteContacts, "{type:3,param:'1'}").getIntValue("code"));
    }
    private String logs(String query) {
        JSONArray data = call(module::getCallLogs, query).getJSONArray("data");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            JSONObject c = data.getJSONObject(i);
            s.append(c.getString("id")).append(' ').append(c.getString("number")).append(' ').append(c.getString("date")).append(';');
        }
        return s.toString();
    }

    @Test
    public void callLogsAreFilteredRankedAndDeleted() {
        assertEquals(1, call(module::getCallLogs, "{type:4}").getIntValue("code"));
        assertEquals(1, call(module::getCallLogs, "{type:5}").getIntValue("code"));
        call(module::addCallLogs, "{name:'张三',number:'13800138000',date:1700000000000,duration:30,type:1}");
        call(module::addCallLogs, "{name:'张三',number:'13800138000',date:1700000600000,duration:20,type:2}");
        call(module::addCallLogs, "{name:'李四',number:'13900139000',date:1700001200000,duration:95,type:3}");
        assertEquals("3 13900139000 2023-11-14 22:33:20;2 13800138000 2023-11-14 22:23:20;1 13800138000 2023-11-14 22:13:20;",
                logs("{}"));
        assertEquals("2 13800138000 2023-11-14 22:23:20;", logs("{type:1,param:'2'}"));
        assertEquals("3 13900139000 2023-11-14 22:33:20;", logs("{type:2,param:'李四'}"));
        assertEquals("2 13800138000 2023-11-14 22:23:20;1 13800138000 2023-11-14 22:13:20;", logs("{type:3,param:'13800138000'}"));
        assertEquals("", logs("{type:3,param:'1'}"));
        JSONObject most = call(module::getCallLogs, "{type:4}").getJSONObject("data");
        assertEquals("13800138000 2 张三", most.getString("number") + " " + most.get("times") + " " + most.getString("name"));
        JSONObject longest = call(module::getCallLogs, "{type:5}").getJSONObject("data");
        assertEquals("3 95", longest.getString("id") + " " + longest.get("duration"));

        call(module::deleteCallLogs, "{type:1,param:'1'}");
        assertEquals("3 13900139000 2023-11-14 22:33:20;2 13800138000 2023-11-14 22:23:20;", logs("{}"));
        call(module::deleteCallLogs, "{type:2,param:'李四'}");
        assertEquals("2 13800138000 2023-11-14 22:23:20;", logs("{}"));
        call(module::deleteCallLogs, "{type:3,param:'13800138000'}");
        assertEquals("", logs("{}"));
    }

    @Test
    public void smsAreReadAndEveryPartSentToEveryNumber() {
        ContentValues row = new ContentValues();
        row.put("address", "13800138000");
        row.put("body", "你好");
        row.put("date", 1700000000000L);
        row.put("type", 1);
        activity.getContentResolver().insert(Uri.parse("content://sms"), row);
        assertEquals("[{\"content\":\"你好\",\"date\":\"2023-11-14 22:13:20\",\"id\":\"1\",\"isRead\":0,\"number\":\"13800138000\",\"type\":1}]",
                call(module::getSMSLogs, "{}").getJSONArray("data").toJSONString());

        // The phone's SMS service, which SmsManager asks for the subscription: every call answers 1, false or null.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null));
        String body = "这是一条很长的短信。".repeat(10);
        List<String> parts = SmsManager.getDefault().divideMessage(body);
        assertTrue(parts.size() > 1);
        EverySms.sent.clear();
        JSONObject ret = call(module::sendSMS, "{numbers:['13800138000','13900139000'],body:'" + body + "'}");
        assertEquals(0, ret.getIntValue("code"));
        List<String> expected = new ArrayList<>();
        for (String part : parts) {
            expected.add("13800138000:" + part);
            expected.add("13900139000:" + part);
        }
        assertEquals(expected, EverySms.sent);
        assertEquals(1, call(module::sendSMS, "{body:'x'}").getIntValue("code"));
    }

    @Test
    public void callUpDialsAndGetSettingsOpensDetails() {
        module.callUp("13800138000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13800138000", dial.getAction() + " " + dial.getData());
        module.getSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.evlenia.chatlike", settings.getAction() + " " + settings.getData());
    }

    @Test
    public void phoneNumberInfoGivesPlaceAndOperatorOrTheParseError() {
        Locale.setDefault(Locale.CHINA);
        JSONObject[] data = new JSONObject[2];
        String[] numbers = {"13800138000", "abc"};
        for (int i = 0; i < 2; i++) {
            int at = i;
            module.getPhoneNumberInfo(numbers[i], new JSCallback() {
                public void invoke(Object ret) {
                    data[at] = JSON.parseObject(JSON.toJSONString(ret), Feature.OrderedField).getJSONObject("data");
                }

                public void invokeAndKeepAlive(Object ret) {
                }
            });
        }
        assertEquals("{\"address\":\"北京市\",\"operator\":\"中国移动\"}", data[0].toJSONString());
        assertEquals("{\"address\":\"\",\"message\":\"The string supplied did not seem to be a phone number.\",\"operator\":\"\"}",
                data[1].toJSONString());
    }
}
