/*
 * Reads, creates, deletes and edits phone contacts through the ContactsContract provider. Queries
 * run over phone Data rows rather than over contacts, so a contact with two numbers yields two
 * ContactBean objects sharing one raw contact id, each enriched with the address and operator
 * PhoneUtil derives from its number. The delete methods remove a raw contact's Data rows before
 * its RawContacts row and report the outcome as a JSON object whose code is 0 when done or 2 when
 * nothing matched. editContact first reads the contact's phone rows, then applies deletions,
 * number changes, a rename and additions against that snapshot.
 */
package com.talrabex.uniplugin_contact.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONObject;
import com.talrabex.uniplugin_contact.bean.ContactBean;
import com.talrabex.uniplugin_contact.bean.PhoneBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 原生通讯录util类，提供增删改查方法
 *
 */
public class ContactUtil {

    /**
     * RAW_CONTACT_ID serves as the contact id throughout, so the ids returned here are raw contact
     * ids, which is what the delete and edit methods expect as input.
     */
    private static final String[] projection = {
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    /*
     * --------------------------------------查询--------------------------------------
     */
    public static List<ContactBean> getAllContacts(Context context) throws Exception {
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // One PhoneUtil lookup per phone row; even a number libphonenumber cannot parse still
            // yields a bean, because PhoneUtil returns one instead of throwing.
            PhoneBean phone = PhoneUtil.getPhoneInfo(context, number, 86);
            String address = phone.getAddress();
            String operator = phone.getOperator();
            ContactBean contact = new ContactBean(id, name, number, address, operator);
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    public static List<ContactBean> getContactByName(Context context, String name) throws Exception {
        // Exact match on the display name, so a contact is found only by its full name as shown.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "display_name=?", new String[]{name},
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            PhoneBean phone = PhoneUtil.getPhoneInfo(context, number, 86);
            String address = phone.getAddress();
            String operator = phone.getOperator();
            ContactBean contact = new ContactBean(id, name, number, address, operator);
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    public static List<ContactBean> getContactById(Context context, String id) throws Exception {
        // Returns one bean per phone number of this raw contact; a contact with no phone number is
        // not found at all.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "raw_contact_id=?", new String[]{id},
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            PhoneBean phone = PhoneUtil.getPhoneInfo(context, number, 86);
            String address = phone.getAddress();
            String operator = phone.getOperator();
            ContactBean contact = new ContactBean(id, name, number, address, operator);
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    public static List<ContactBean> getContactByNumber(Context context, String number) throws Exception {
        // data1 is the column behind Phone.NUMBER, so the match is on that stored number text
        // exactly.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "data1=?", new String[]{number},
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        List<ContactBean> contacts = new ArrayList<ContactBean>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            PhoneBean phone = PhoneUtil.getPhoneInfo(context, number, 86);
            String address = phone.getAddress();
            String operator = phone.getOperator();
            ContactBean contact = new ContactBean(id, name, number, address, operator);
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    /*
     * --------------------------------------添加--------------------------------------
     */
    public static void addContact(Context context, String name, String number) throws Exception {
        // Three inserts in a fixed order: an empty RawContacts row to obtain an id, then a name
        // Data row and a phone Data row linked to it; the two Data rows cannot be written before
        // that id exists.
        ContentValues values = new ContentValues();
        // 向联系人Uri添加空值以获取newID
        Uri newID = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // 用新联系人的id作为参数给号码和姓名赋值
        long id = ContentUris.parseId(newID);
        // 往data表中添加联系人姓名
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // Only the given name is written; the provider derives the display name from the
        // structured name row.
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        // 往data表中添加联系人电话
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // 设置电话类型为手机
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // Like the other insert calls here, its returned Uri is ignored, so a failed insert is not
        // reported to the caller.
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /*
     * --------------------------------------删除--------------------------------------
     */
    public static JSONObject deleteContactById(Context context, String id) throws Exception {
        JSONObject result = new JSONObject();
        // Deletes every Data row of the raw contact, then the RawContacts row itself; no such row
        // means no such contact.
        context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id=?", new String[]{id});
        if (context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id=?", new String[]{id}) > 0) {
            // The codes and messages here are shared by all three delete methods and editContact,
            // so callers can test code alone.
            result.put("code", 0);
            result.put("message", "删除成功");
        } else {
            result.put("code", 2);
            result.put("message", "没有查询到联系人数据");
        }
        return result;
    }

    public static JSONObject deleteContactByName(Context context, String name) throws Exception {
        JSONObject result = new JSONObject();
        // Finds raw contact ids through phone rows bearing this display name, so a contact without
        // any phone number is neither found nor deleted.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "display_name=?", new String[]{name},
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            // A contact with two matching phone rows is visited twice; the second pass deletes
            // nothing because its rows are already gone.
            context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id=?", new String[]{id});
            context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id=?", new String[]{id});
        }
        // Success is judged by how many phone rows matched the name, not by the counts the delete
        // calls return.
        if (cursor.getCount() > 0) {
            result.put("code", 0);
            result.put("message", "删除成功");
        } else {
            result.put("code", 2);
            result.put("message", "没有查询到联系人数据");
        }
        cursor.close();
        return result;
    }

    public static JSONObject deleteContactByNumber(Context context, String number) throws Exception {
        JSONObject result = new JSONObject();
        // Matches the exact stored number text, but then deletes the whole contact, including its
        // other numbers, not just the matching phone row.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "data1=?", new String[]{number},
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id=?", new String[]{id});
            context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id=?", new String[]{id});
        }
        // As in deleteContactByName, the code follows the number of matching phone rows.
        if (cursor.getCount() > 0) {
            result.put("code", 0);
            result.put("message", "删除成功");
        } else {
            result.put("code", 2);
            result.put("message", "没有查询到联系人数据");
        }
        cursor.close();
        return result;
    }

    /*
     * --------------------------------------修改--------------------------------------
     */
    public static JSONObject editContact(Context context, String id, String name, String[] addedNumbers, String[] deletedNumbers, Map<String, String> modifiedNumbers) throws Exception {
        // Snapshot of the contact's phone rows taken before any change; deletions and number
        // changes below are driven by what was stored then, and an id with no phone rows leaves
        // the contact untouched.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "raw_contact_id=?", new String[]{id},
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        // Ends as the display name of the last phone row read; all phone rows of one raw contact
        // carry the same display name.
        String originalName = "";
        String oldNumber;
        String newNumber;
        JSONObject result = new JSONObject();
        // Human-readable record of each change made, returned under the details key.
        String details = "";
        ContentValues values = new ContentValues();
        while (cursor.moveToNext()) {
            oldNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            originalName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            // deletedNumbers, addedNumbers and modifiedNumbers are read without a null check, so
            // callers must pass empty ones to request no change.
            if (deletedNumbers.length > 0) {
                for (String deletedNumber : deletedNumbers) {
                    if (deletedNumber.equals(oldNumber)) {
                        // Removes only this raw contact's Data rows whose data1 equals the number,
                        // which are the matching phone rows; the contact itself stays.
                        context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id=? and data1=?", new String[]{id, deletedNumber});
                        details += "被删除的号码:" + oldNumber + ";";
                    }
                }
            }
            for (Map.Entry<String, String> entry : modifiedNumbers.entrySet()) {
                // Keys must equal the stored number text exactly. Example: stored rows 111 and 222
                // with modifiedNumbers {222=333} change only the 222 row, to 333.
                if (entry.getKey().equals(oldNumber)) {
                    newNumber = entry.getValue();
                    values.clear();
                    values.put(ContactsContract.Data.DATA1, newNumber);
                    context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, "raw_contact_id=? and data1=?", new String[]{id, oldNumber});
                    details += "修改前号码:" + oldNumber + ",修改后号码:" + newNumber + ";";
                }
            }
        }
        if (cursor.getCount() > 0) {
            // The rename runs only when the contact was found and the requested name differs from
            // the display name read above.
            if (!originalName.equals(name)) {
                values.clear();
                values.put(ContactsContract.Data.DATA2, name);
                // Sets DATA2, the given-name column of a StructuredName row, on this contact's
                // Data rows whose data1 equals the old display name.
                context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, "raw_contact_id=? and data1=?", new String[]{id, originalName});
                details += "修改前姓名:" + originalName + ",修改后姓名:" + name + ";";
            }
            // New numbers are inserted after the snapshot-driven edits, so a number both deleted
            // and added in one call ends up present.
            if (addedNumbers.length > 0) {
                for (String addedNumber : addedNumbers) {
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, addedNumber);
                    // Each added number is stored as a mobile number, as in addContact.
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    details += "新增号码:" + addedNumber + ";";
                }
            }
            // Code 0 is returned whenever the contact had phone rows, even if nothing actually
            // changed, in which case details is empty.
            result.put("code", 0);
            result.put("message", "修改成功");
            result.put("details", details);
        } else {
            result.put("code", 2);
            result.put("message", "没有查询到联系人数据");
        }
        cursor.close();
        return result;
    }

}
