/*
 * Reads, adds, deletes and summarises entries of the system call log through the ContentResolver,
 * returning them as CallLogBean objects. Each query method runs one query with the shared
 * projection and the default call-log sort order, then turns each cursor row into a bean,
 * formatting the date as text and asking PhoneUtil for the operator of the number with code 86.
 * The two statistics methods take a list already produced by those queries and reduce it to a
 * single summary bean, or null for an empty list. Adds and deletes return nothing, so callers get
 * no new row id or deleted-row count back.
 */
package com.talrabex.uniplugin_contact.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.talrabex.uniplugin_contact.bean.CallLogBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 *
 * 原生通话记录util类，提供增删查及统计方法
 *
 */
public class CallLogUtil {

    /**
     * Columns read by every query here; getColumnIndex looks each one up by name, so their order
     * in this array does not matter, but a column left out here cannot be read from the cursor.
     */
    private static final String[] projection = {
            CallLog.Calls._ID,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
            CallLog.Calls.DURATION,
            CallLog.Calls.GEOCODED_LOCATION};

    /*
     * --------------------------------------查询--------------------------------------
     */
    public static List<CallLogBean> getAllCallLogs(Context context) throws Exception {
        // No selection, so every call-log row the caller may read is returned, in the provider's
        // default order.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            // DATE holds milliseconds since the epoch; it is turned into a text timestamp with
            // this pattern, so the bean carries a string, not a number.
            String date = Utils.formatUTC(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)), "yyyy-MM-dd HH:mm:ss");
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            // The call log stores DURATION in seconds; TYPE above is one of the CallLog.Calls type
            // constants such as incoming or outgoing.
            long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            String address = cursor.getString(cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
            // The operator is derived from the number alone via libphonenumber, not read from the
            // log row; PhoneUtil is called once per row, so the cost grows with the size of the
            // log.
            String operator = PhoneUtil.getPhoneInfo(context, number, 86).getOperator();
            CallLogBean callLogBean = new CallLogBean(id, name, number, date, type, duration, address, operator);
            callLogs.add(callLogBean);
        }
        cursor.close();
        return callLogs;
    }

    /**
     * Selects by row _id, which is unique in the provider, so the list holds at most one bean and
     * an unknown id gives an empty list.
     */
    public static List<CallLogBean> getCallLogsById(Context context, String id) throws Exception {
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, "_id=?", new String[]{id}, CallLog.Calls.DEFAULT_SORT_ORDER);
        List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
        while (cursor.moveToNext()) {
            // The parameter is overwritten with the row's own id before it goes into the bean.
            id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            String date = Utils.formatUTC(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)), "yyyy-MM-dd HH:mm:ss");
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            String address = cursor.getString(cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
            String operator = PhoneUtil.getPhoneInfo(context, number, 86).getOperator();
            CallLogBean callLogBean = new CallLogBean(id, name, number, date, type, duration, address, operator);
            callLogs.add(callLogBean);
        }
        cursor.close();
        return callLogs;
    }

    public static List<CallLogBean> getCallLogsByName(Context context, String name) throws Exception {
        // name is the column behind CACHED_NAME, so the match is on the exact name cached when the
        // call was logged.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, "name=?", new String[]{name}, CallLog.Calls.DEFAULT_SORT_ORDER);
        List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
            name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            String date = Utils.formatUTC(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)), "yyyy-MM-dd HH:mm:ss");
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            String address = cursor.getString(cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
            String operator = PhoneUtil.getPhoneInfo(context, number, 86).getOperator();
            CallLogBean callLogBean = new CallLogBean(id, name, number, date, type, duration, address, operator);
            callLogs.add(callLogBean);
        }
        cursor.close();
        return callLogs;
    }

    public static List<CallLogBean> getCallLogsByNumber(Context context, String number) throws Exception {
        // Matches the stored number text exactly, so a number saved with a country prefix does not
        // match the same number written without it.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, "number=?", new String[]{number}, CallLog.Calls.DEFAULT_SORT_ORDER);
        List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            String date = Utils.formatUTC(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)), "yyyy-MM-dd HH:mm:ss");
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            String address = cursor.getString(cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
            String operator = PhoneUtil.getPhoneInfo(context, number, 86).getOperator();
            CallLogBean callLogBean = new CallLogBean(id, name, number, date, type, duration, address, operator);
            callLogs.add(callLogBean);
        }
        cursor.close();
        return callLogs;
    }

    /*
     * -----------------------------------统计方法------------------------------------
     */
    public static CallLogBean getMostCalls(List<CallLogBean> callLogs) throws Exception {
        // Counts calls per number; a HashMap also accepts a null number as one more key. For the
        // numbers A, B, A it ends as {A=2, B=1}.
        Map<String, Integer> mostTimesMap = new HashMap<String, Integer>();
        for (CallLogBean callLog : callLogs) {
            String number = callLog.getNumber();
            if (mostTimesMap.containsKey(number)) {
                mostTimesMap.put(number, mostTimesMap.get(number) + 1);
            } else {
                mostTimesMap.put(number, 1);
            }
        }
        Iterator<Map.Entry<String, Integer>> mostTimesIterator = mostTimesMap.entrySet().iterator();
        // An empty list has no most frequent number.
        if (!mostTimesIterator.hasNext()) {
            return null;
        }
        // Seeds the maximum with the first entry; a later entry replaces it only if its count is
        // strictly greater, so on a tie the winner is whichever comes first in HashMap order,
        // which is not the list order.
        Map.Entry<String, Integer> eachTimes = mostTimesIterator.next();
        String mostTimesNumber = eachTimes.getKey();
        int mostTimes = eachTimes.getValue();
        while (mostTimesIterator.hasNext()) {
            eachTimes = mostTimesIterator.next();
            String eachNumber = eachTimes.getKey();
            int times = eachTimes.getValue();
            if (mostTimes < times) {
                mostTimes = times;
                mostTimesNumber = eachNumber;
            }
        }
        // Fallback bean built from the number and its count alone; the loop below replaces it with
        // name, address and operator from the first log entry with that number, and such an entry
        // always exists because the number was taken from this same list.
        CallLogBean mostTimesCallLog = new CallLogBean(null, mostTimesNumber, mostTimes, null, null);
        for (CallLogBean callLog : callLogs) {
            if (Objects.equals(mostTimesNumber, callLog.getNumber())) {
                // This five-argument bean carries the call count rather than a duration, for
                // example 2 for A in the example above.
                mostTimesCallLog = new CallLogBean(callLog.getName(), mostTimesNumber, mostTimes, callLog.getAddress(), callLog.getOperator());
                break;
            }
        }
        return mostTimesCallLog;
    }

    public static CallLogBean getLongestCalls(List<CallLogBean> callLogs) throws Exception {
        // Keeps the longest duration met for each number.
        Map<String, Long> longestDurationMap = new HashMap<String, Long>();
        for (CallLogBean callLog : callLogs) {
            String number = callLog.getNumber();
            // For durations 30, 90 and 45 on one number the map keeps 90, with getOrDefault
            // supplying 0 the first time a number is seen; durations are compared, never summed.
            longestDurationMap.put(number, Math.max(callLog.getDuration(), longestDurationMap.getOrDefault(number, 0L)));
        }
        Iterator<Map.Entry<String, Long>> longestDurationIterator = longestDurationMap.entrySet().iterator();
        // As in getMostCalls, an empty list has no longest call.
        if (!longestDurationIterator.hasNext()) {
            return null;
        }
        Map.Entry<String, Long> eachDuration = longestDurationIterator.next();
        String longestDurationNumber = eachDuration.getKey();
        long longestDuration = eachDuration.getValue();
        while (longestDurationIterator.hasNext()) {
            eachDuration = longestDurationIterator.next();
            String eachNumber = eachDuration.getKey();
            long duration = eachDuration.getValue();
            // Strict comparison, so among numbers tied for the longest call the one met first in
            // HashMap order wins.
            if (longestDuration < duration) {
                longestDuration = duration;
                longestDurationNumber = eachNumber;
            }
        }
        // Type -1 marks a bean with no source row; the loop below replaces it with the longest call itself.
        CallLogBean longestDurationCallLog = new CallLogBean(null, null, longestDurationNumber, null, -1, longestDuration, null, null);
        for (CallLogBean callLog : callLogs) {
            // Both number and duration must match, so the chosen entry is the first in list order
            // that reached the winning maximum, and its id, date and type describe that exact
            // call.
            if (Objects.equals(longestDurationNumber, callLog.getNumber()) && callLog.getDuration() == longestDuration) {
                longestDurationCallLog = new CallLogBean(callLog.getId(), callLog.getName(), longestDurationNumber, callLog.getDate(), callLog.getType(), longestDuration, callLog.getAddress(), callLog.getOperator());
                break;
            }
        }
        return longestDurationCallLog;
    }

    /*
     * --------------------------------------添加--------------------------------------
     */
    public static void addCallLog(Context context, String name, String number, long date, long duration, int type) throws Exception {
        ContentValues values = new ContentValues();
        values.clear();
        // Only these five columns are written; GEOCODED_LOCATION and every other column are left
        // for the provider to fill or leave empty.
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        // date is stored as epoch milliseconds and duration as seconds, the units the queries
        // above read back; type should be one of the CallLog.Calls type constants.
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /*
     * --------------------------------------删除--------------------------------------
     */
    public static void deleteCallLogById(Context context, String id) throws Exception {
        // Removes at most the row with this _id; the deleted-row count is discarded, so an unknown
        // id passes silently.
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{id});
    }

    public static void deleteCallLogByName(Context context, String name) throws Exception {
        // Removes every row whose cached name equals name, which can span several different
        // numbers.
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "name=?", new String[]{name});
    }

    public static void deleteCallLogByNumber(Context context, String number) throws Exception {
        // Removes every call whose stored number text equals number exactly.
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{number});
    }
}
