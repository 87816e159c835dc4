/*
 * Adds and deletes entries in the device call log through the app context's content resolver.
 * Every outcome goes to one callback as an object with code 0 on success or -1 on failure, plus a
 * message. Adding checks the number, fills in defaults for date, duration and type, and returns
 * the new row id parsed from the insert URI. Deleting matches one row by the _ID read from the
 * "param" field. readParam and readInt accept a field in either string or number form, and the
 * ByJs wrappers turn a UTSCallback into the plain function the core routines take.
 */
@file:JvmName("IndexKt")
package uts.sdk.modules.jsyUtsContact

import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.parseInt

/**
 * Any Throwable, including a null app context hitting the !! or a failed insert, is caught and
 * reported as a code -1 callback with the exception message appended, so failures reach the caller
 * as a callback rather than as an exception.
 */
internal val addCallLogs = fun (record: UTSJSONObject, callback: ((result: UTSJSONObject) -> Unit)) {
    try {
        val context = UTSAndroid.getAppContext()!!
        val resolver = context.getContentResolver()
        val number = record.getString("number") ?: ""
        val name = record.getString("name") ?: ""
        // An absent number becomes empty through the elvis above, so a missing number and an empty
        // number both stop here before anything is inserted.
        if (number.length == 0) {
            callback(_uO("code" to -1, "message" to "号码不能为空"))
            return
        }
        // A missing, zero or negative date falls back to the current time in milliseconds; for
        // example, date 0 fails takeIf and is replaced with now.
        var date = record.getNumber("date")?.takeIf(fun(it): Boolean {
                    return it > 0
                }) ?: Date().getTime()
        // Duration defaults to 60 when absent and is written as given after conversion to Long.
        val duration = record.getNumber("duration") ?: 60
        // Going through readInt lets type arrive as 3 or "3"; when neither form is present it is
        // 2.
        var type = readInt(record, "type", 2)
        val cv = android.content.ContentValues()
        cv.put(android.provider.CallLog.Calls.NUMBER, number)
        cv.put(android.provider.CallLog.Calls.CACHED_NAME, name)
        cv.put(android.provider.CallLog.Calls.DATE, date.toLong())
        cv.put(android.provider.CallLog.Calls.DURATION, duration.toLong())
        cv.put(android.provider.CallLog.Calls.TYPE, type.toInt())
        // NEW = 1 flags the inserted call as not yet acknowledged.
        cv.put(android.provider.CallLog.Calls.NEW, 1)
        val uri = resolver.insert(android.provider.CallLog.Calls.CONTENT_URI, cv)
        if (uri != null) {
            // parseId reads the last path segment of the returned URI as the row id, so
            // .../calls/57 yields 57. It is returned as data.id, which is the value deleteCallLogs
            // expects in "param".
            val id = android.content.ContentUris.parseId(uri)
            callback(_uO("code" to 0, "message" to "添加成功", "data" to _uO("id" to id)))
        } else {
            callback(_uO("code" to -1, "message" to "添加失败"))
        }
    }
     catch (e: Throwable) {
        callback(_uO("code" to -1, "message" to ("添加通话记录失败：" + e.message)))
    }
}
internal val deleteCallLogs = fun (options: UTSJSONObject, callback: ((result: UTSJSONObject) -> Unit)) {
    try {
        val context = UTSAndroid.getAppContext()!!
        val resolver = context.getContentResolver()
        val _id = readParam(options)
        if (_id.length == 0) {
            callback(_uO("code" to -1, "message" to "缺少待删除记录 id"))
            return
        }
        // The id is bound as a selection argument rather than spliced into the clause. The number
        // of deleted rows decides the result, and 0 rows means no match.
        val deleted = resolver.delete(android.provider.CallLog.Calls.CONTENT_URI, "${android.provider.CallLog.Calls._ID} = ?", _uA(_id).toTypedArray())
        if (deleted > 0) {
            callback(_uO("code" to 0, "message" to "删除成功"))
        } else {
            callback(_uO("code" to -1, "message" to "未找到对应记录"))
        }
    }
     catch (e: Throwable) {
        callback(_uO("code" to -1, "message" to ("删除通话记录失败：" + e.message)))
    }
}
/**
 * A string "param" wins; otherwise a numeric one is truncated through toLong, so 42.9 becomes
 * "42". When neither is present the result is empty, and deleteCallLogs treats that as a missing
 * id.
 */
internal fun readParam(options: UTSJSONObject): String {
    val idStr = options.getString("param")
    if (idStr !== null) {
        return idStr
    }
    val idVal = options.getNumber("param")
    if (idVal !== null) {
        return idVal.toLong().toString()
    }
    return ""
}
/**
 * A numeric value is tried first and truncated by toInt. A non-empty string is tried next through
 * parseInt, so "type": "3" gives 3. Otherwise the default is returned as an Int.
 */
internal fun readInt(options: UTSJSONObject, key: String, def: Number): Number {
    val v = options.getNumber(key)
    if (v !== null) {
        return v.toInt()
    }
    val s = options.getString(key)
    if (s !== null && s.length > 0) {
        return parseInt(s)
    }
    return def.toInt()
}
/**
 * fnJS is reused if already set; otherwise a lambda forwarding to cb.invoke is stored on it, so
 * later calls with the same UTSCallback share one function. The cast lets that function be passed
 * where a UTSJSONObject callback is expected.
 */
internal fun addCallLogsByJs(record: UTSJSONObject, cb: UTSCallback) {
    if (cb.fnJS === null) {
        cb.fnJS = fun (ret: Any?) {
            cb.invoke(ret)
        }
    }
    addCallLogs(record, cb.fnJS as ((res: UTSJSONObject) -> Unit))
}
internal fun deleteCallLogsByJs(options: UTSJSONObject, cb: UTSCallback) {
    if (cb.fnJS === null) {
        cb.fnJS = fun (ret: Any?) {
            cb.invoke(ret)
        }
    }
    deleteCallLogs(options, cb.fnJS as ((res: UTSJSONObject) -> Unit))
}
