/*
 * Exposes device contacts, call logs, SMS and phone-number lookups to the JavaScript side through
 * a Weex module. Most annotated methods read keys from a JSON request and delegate to ContactUtil,
 * CallLogUtil, SMSLogUtil or PhoneUtil. They answer through the callback with code 0 on success,
 * or code 1 plus the exception text when anything throws. checkPermission records ungranted
 * permissions in a field and asks the Activity for them under request code 100.
 * onRequestPermissionsResult reacts to a denial with a dialog that leads to the app's settings
 * page. callUp and getSettings only start activities and report nothing back.
 */
package com.talrabex.uniplugin_contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrabex.uniplugin_contact.bean.ContactBean;
import com.talrabex.uniplugin_contact.bean.SMSLogBean;
import com.talrabex.uniplugin_contact.util.CallLogUtil;
import com.talrabex.uniplugin_contact.util.ContactUtil;
import com.talrabex.uniplugin_contact.util.PhoneUtil;
import com.talrabex.uniplugin_contact.util.SMSLogUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactModule extends WXSDKEngine.DestroyableModule {
    /**
     * Filled by checkPermission with the permissions not yet granted and cleared at the start of
     * every check, so it only reflects the most recent call on this module instance.
     */
    private List<String> unPermissionList = new ArrayList<>();
    private Context getContext(){
        // checkPermission casts this context to Activity, so requesting permissions needs the Weex
        // instance to be hosted in an Activity.
        return mWXSDKInstance.getContext();
    }

    @JSMethod(uiThread=false)
    public void checkPermissions(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            // A missing "permissionList" key yields a null array, so the call throws and the catch
            // branch reports code 1.
            String[] permissionList = obj.getJSONArray("permissionList").toArray(new String[0]);
            // When something is missing this also starts the system request, so "checked"
            // describes the state before the user answers the prompt.
            boolean hasChecked = checkPermission(permissionList);
           ret.put("code", 0);
            ret.put("checked",  hasChecked);
            if(hasChecked){
                ret.put("message", "权限全部通过");
            }else{
                ret.put("unPermissionList",  unPermissionList);
                ret.put("message", "有权限未通过");
            }
        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "权限检查失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void getContacts(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            // Absent keys leave type 0 and an empty param. Type 0, or any value other than 1, 2 or
            // 3, reaches the default branch and returns every contact.
            int type = 0;
            String param = "";
            if(obj.containsKey("type")){
                type = obj.getIntValue("type");
            }
            if(obj.containsKey("param")){
                param = obj.getString("param");
            }

            List<ContactBean> list = new ArrayList<>();

            switch (type){
                default:
                    list = ContactUtil.getAllContacts(getContext());
                    break;
                case 1:
                    list = ContactUtil.getContactById(getContext(), param);
                    break;
                case 2:
                    list = ContactUtil.getContactByName(getContext(), param);
                    break;
                case 3:
                    list = ContactUtil.getContactByNumber(getContext(), param);
                    break;
            }

            ret.put("code", 0);
            ret.put("message", "获取成功");
            ret.put("data", list);
        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "获取失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void addContacts(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            // Absent keys give null name or number, which are passed to ContactUtil unchanged.
            String name = obj.getString("name");
            String number = obj.getString("number");
            ContactUtil.addContact(getContext(), name, number);

            ret.put("code", 0);
            ret.put("message", "添加成功");

        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "添加失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void editContacts(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            String id = obj.getString("id");
            String newName = obj.getString("name");
            // The optional number lists default to empty arrays, so ContactUtil always receives
            // non-null arrays.
            String[] addNumberList = new String[0];
            String[] deleteNumberList = new String[0];
            JSONArray modifyNumberList = null;

            if(obj.containsKey("addedNumbers")){
                addNumberList = obj.getJSONArray("addedNumbers").toArray(new String[0]);
            }

            if(obj.containsKey("deletedNumbers")){
                deleteNumberList = obj.getJSONArray("deletedNumbers").toArray(new String[0]);
            }

            if(obj.containsKey("modifiedNumbers")){
                modifyNumberList = obj.getJSONArray("modifiedNumbers");
            }

            Map<String, String> modifyNumberMap = new HashMap<String, String>();

            // Each modifiedNumbers entry maps its "original" number to its "modified" one, e.g.
            // [{"original":"123","modified":"456"}] becomes {"123":"456"}. If an original repeats,
            // the last entry wins.
            if(modifyNumberList!=null&&!modifyNumberList.isEmpty()){
                for (JSONObject o : modifyNumberList.toJavaList(JSONObject.class)) {
                    modifyNumberMap.put(o.getString("original"), o.getString("modified"));
                }
            }

            // The response is replaced wholesale by ContactUtil's object, so its code and message
            // come from there rather than from this method.
            ret = ContactUtil.editContact(getContext(), id, newName, addNumberList, deleteNumberList, modifyNumberMap);

        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "修改失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void deleteContacts(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            // getIntValue yields 0 for an absent key, which falls into the default branch below.
            int type = obj.getIntValue("type");
            String param = obj.getString("param");

            // Types other than 1, 2 or 3 delete nothing and are reported as code 1.
            switch (type){
                case 1:
                    // Each delete helper returns the complete response object, including its own
                    // code and message.
                    ret = ContactUtil.deleteContactById(getContext(), param);
                    break;
                case 2:
                    ret = ContactUtil.deleteContactByName(getContext(), param);
                    break;
                case 3:
                    ret = ContactUtil.deleteContactByNumber(getContext(), param);
                    break;
                default:
                    throw new IllegalArgumentException("type: " + type);
            }
        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "删除失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void callUp(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        getContext().startActivity(intent);
    }

    @JSMethod(uiThread=false)
    public void getCallLogs(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            int type = 0;
            String param = "";

            if(obj.containsKey("type")){
                type = obj.getIntValue("type");
            }
            if(obj.containsKey("param")){
                param = obj.getString("param");
            }

            // Types 4 and 5 load every call log first and hand the whole list to a ranking helper.
            // Values outside 0 to 5 return all logs, like type 0.
            switch (type){
                default:
                    ret.put("data", CallLogUtil.getAllCallLogs(getContext()));
                    break;
                case 1:
                    ret.put("data", CallLogUtil.getCallLogsById(getContext(), param));
                    break;
                case 2:
                    ret.put("data", CallLogUtil.getCallLogsByName(getContext(), param));
                    break;
                case 3:
                    ret.put("data", CallLogUtil.getCallLogsByNumber(getContext(), param));
                    break;
                case 4:
                    ret.put("data", CallLogUtil.getMostCalls(CallLogUtil.getAllCallLogs(getContext())));
                    break;
                case 5:
                    ret.put("data", CallLogUtil.getLongestCalls(CallLogUtil.getAllCallLogs(getContext())));
                    break;
            }

            // The code and message are added after the data, so a failed query leaves no "data"
            // key in the response.
            ret.put("code", 0);
            ret.put("message", "获取成功");

        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "获取失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void addCallLogs(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            String name = obj.getString("name");
            String number = obj.getString("number");
            // The date defaults to the current time in epoch milliseconds. Absent duration and
            // type become 0 through getLongValue and getIntValue.
            long date = System.currentTimeMillis();
            if(obj.containsKey("date"))
                date = obj.getLongValue("date");
            long duration = obj.getLongValue("duration");
            int type = obj.getIntValue("type");

            CallLogUtil.addCallLog(getContext(), name, number, date, duration, type);
            ret.put("code", 0);
            ret.put("message", "添加成功");
        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "添加失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void deleteCallLogs(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            int type = obj.getIntValue("type");
            String param = obj.getString("param");

            // Unknown types delete nothing and are reported as code 1.
            switch (type){
                case 1:
                    CallLogUtil.deleteCallLogById(getContext(), param);
                    break;
                case 2:
                    CallLogUtil.deleteCallLogByName(getContext(), param);
                    break;
                case 3:
                    CallLogUtil.deleteCallLogByNumber(getContext(), param);
                    break;
                default:
                    throw new IllegalArgumentException("type: " + type);
            }

            // Success is reported only when the delete helper returned without throwing. It says
            // nothing about how many entries were removed.
            ret.put("code", 0);
            ret.put("message", "删除成功");
        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "删除失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void getSMSLogs(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            int type = 0;
            String param = "";

            if(obj.containsKey("type")){
                type = obj.getIntValue("type");
            }
            if(obj.containsKey("param")){
                param = obj.getString("param");
            }

            List<SMSLogBean> list = new ArrayList<>();

            // Every type currently returns all SMS logs
            switch (type){
                default:
                    list = SMSLogUtil.getAllSMSLogs(getContext());
                    break;
            }

            ret.put("code", 0);
            ret.put("message", "获取成功");
            ret.put("data", list);
        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "获取失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void sendSMS(JSONObject obj, JSCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            // "numbers" must be a JSON array. Every entry is sent the same "body" text through
            // SMSLogUtil.
            String[] numbers = obj.getJSONArray("numbers").toArray(new String[0]);
            String message = obj.getString("body");

            SMSLogUtil.sendSMS(numbers, message);

            ret.put("code", 0);
            ret.put("message", "发送成功");
        }catch (Exception e){
            ret.put("code", 1);
            ret.put("message", "发送失败："+ e.getLocalizedMessage());
        }

        callback.invoke(ret);
    }

    @JSMethod(uiThread=false)
    public void getSettings() {
        // The package: URI targets this application's own page in system settings, the same page
        // the permission dialog opens.
        Uri uri = Uri.parse("package:" + getContext().getApplicationContext().getPackageName());
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                uri);
        getContext().startActivity(localIntent);
    }

    /**
     * Unlike the other methods this one runs on the UI thread. Its response holds only "data",
     * with no code or message.
     */
    @JSMethod(uiThread=true)
    public void getPhoneNumberInfo(String number, JSCallback callback){
        JSONObject ret = new JSONObject();
        ret.put("data", PhoneUtil.getPhoneInfo(getContext(), number, 86));
        callback.invoke(ret);
    }

    /**
     * Returns true only when every listed permission is already granted, and an empty array counts
     * as all granted. Otherwise it returns false after requesting the full array, including the
     * entries already granted.
     */
    public boolean checkPermission(String[] permissions) {
        unPermissionList.clear();
        boolean ret = false;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                unPermissionList.add(permissions[i]);
            }
        }

        if (unPermissionList.size() > 0) {
            // The request is asynchronous, and the answer arrives in onRequestPermissionsResult
            // under the same request code 100.
            ActivityCompat.requestPermissions((Activity) getContext(),
                    permissions, 100);
        } else {
            ret = true;
        }
        return ret;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this module's code 100 are handled. The first denied entry shows the
        // dialog once and stops the scan.
        if (100 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog();
                    break;
                }
            }
        }
    }

    /**
     * Built lazily on first need and reused afterwards, so its context is the one current at first
     * creation.
     */
    private AlertDialog mPermissionDialog;

    public void showPermissionDialog(){

        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(getContext())
                    .setMessage("申请授权失败，请手动设置授权")
                    .setPositiveButton("设置", (dialog, which) -> {
                        Uri uri = Uri.parse("package:" + getContext().getApplicationContext().getPackageName());
                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                uri);
                        getContext().startActivity(localIntent);
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        // Cancel only closes the dialog, and it stays cached for the next denial.
                        mPermissionDialog.cancel();
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    /**
     * Nothing is released here, and the cached dialog keeps its reference until the module is
     * collected.
     */
    @Override
    public void destroy() {

    }

}
