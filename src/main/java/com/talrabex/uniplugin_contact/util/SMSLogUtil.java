/*
 * Reads the device's SMS messages into SMSLogBean objects and sends text messages through the
 * default SmsManager. Reading resolves each message's address to a contact name through
 * ContactUtil.getContactByNumber, one contacts query per message, but only when contacts may be
 * read.
 */
package com.talrabex.uniplugin_contact.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;

import com.talrabex.uniplugin_contact.bean.ContactBean;
import com.talrabex.uniplugin_contact.bean.SMSLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 原生短信记录util类，提供查询和发送短信方法
 *
 */
public class SMSLogUtil {
    /**
     * ADDRESS holds the other party's number; the name is that number's contact, since PERSON is
     * only a contact id.
     */
    private static final String[] projection = {
            Telephony.Sms._ID,
            Telephony.Sms.PERSON,
            Telephony.Sms.ADDRESS,
            Telephony.Sms.BODY,
            Telephony.Sms.DATE,
            Telephony.Sms.TYPE,
            Telephony.Sms.READ};

    public static List<SMSLogBean> getAllSMSLogs(Context context) throws Exception {
        // Messages come in the provider's default sort order, one bean per row.
        Cursor cursor = context.getContentResolver().query(
                Telephony.Sms.CONTENT_URI, projection, null, null,
                Telephony.Sms.DEFAULT_SORT_ORDER);
        List<SMSLogBean> smsLogs = new ArrayList<SMSLogBean>();
        // Without leave to read the contacts, or without a number, a message still comes, without a name.
        boolean canReadContacts = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(Telephony.Sms._ID));
            String number = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
            List<ContactBean> contacts = canReadContacts && number != null
                    ? ContactUtil.getContactByNumber(context, number) : new ArrayList<ContactBean>();
            // When several phone rows share the number, the first in the contacts sort order
            // supplies the name.
            String name = contacts.isEmpty() ? null : contacts.get(0).getName();
            String content = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));
            // DATE is epoch milliseconds, formatted to text with the same pattern as the call log.
            String date = Utils.formatUTC(cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE)),"yyyy-MM-dd HH:mm:ss");
            Integer type = cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE));
            // TYPE tells inbox, sent and other message kinds apart; READ is 1 for read and 0 for
            // unread.
            Integer isRead = cursor.getInt(cursor.getColumnIndex(Telephony.Sms.READ));
            SMSLogBean smsLogBean = new SMSLogBean(id, name, number, content, date, type, isRead);
            smsLogs.add(smsLogBean);
        }
        cursor.close();
        return smsLogs;
    }

    public static void sendSMS(String[] sendTo, String content) throws Exception {
        SmsManager smsManager = SmsManager.getDefault();
        // The content is split into parts that each fit one SMS; the outer loop walks parts and
        // the inner loop recipients, so 2 parts to 3 recipients make 6 sends, with part 1 going to
        // every recipient before part 2.
        List<String> divideContents = smsManager.divideMessage(content);
        for (String text : divideContents) {
            for (String address : sendTo) {
                // No sent or delivery intents are passed, so nothing here learns whether a send
                // succeeded.
                smsManager.sendTextMessage(address, null, text, null, null);
            }
        }
    }
}
