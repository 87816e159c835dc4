/*
 * Stand-in for the UTS runtime (io.dcloud.uts), with only what the UTS modules call: the app
 * context and path mapping, the JS callback, JSON objects and arrays, and the JS globals
 * Date, parseInt, console and JSON.
 */
package io.dcloud.uts

import android.content.Context
import java.io.File

object UTSAndroid {
    /** The running application, as the runtime hands it to modules. */
    fun getAppContext(): Context? = android.app.ActivityThread.currentApplication()

    /** "_doc/x" and other app paths become absolute paths in the app's files folder. */
    fun convert2AbsFullPath(path: String): String {
        if (path.startsWith("/")) {
            return path
        }
        return File(getAppContext()!!.filesDir, path.replaceFirst(Regex("^_doc/"), "doc/")).absolutePath
    }
}

/** A JavaScript function handed to native code; fnJS caches the Kotlin wrapper around it. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}

open class UTSJSONObject : LinkedHashMap<String, Any?>() {
    fun getString(key: String): String? = get(key) as? String

    fun getNumber(key: String): Number? = get(key) as? Number

    override fun toString(): String = com.alibaba.fastjson.JSON.toJSONString(this)
}

class UTSArray<E> : ArrayList<E>() {
    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    override fun toString(): String = com.alibaba.fastjson.JSON.toJSONString(this)
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    obj.putAll(pairs)
    return obj
}

fun <E> _uA(vararg items: E): UTSArray<E> {
    val array = UTSArray<E>()
    array.addAll(items)
    return array
}

class Date {
    private val time = System.currentTimeMillis()

    fun getTime(): Number = time
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** JavaScript's parseInt: the leading integer of the text, or NaN when there is none. */
fun parseInt(s: String): Number {
    val digits = Regex("^\\s*[+-]?\\d+").find(s)?.value?.trim() ?: return Double.NaN
    // A run of digits beyond the Long range throws here, whereas JavaScript's parseInt returns an
    // approximate number.
    return digits.toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

object JSON {
    /** Parses JSON text into UTSJSONObject and UTSArray values. */
    fun parse(text: String): Any? = wrap(com.alibaba.fastjson.JSON.parse(text))

    private fun wrap(value: Any?): Any? = when (value) {
        is Map<*, *> -> _uO(*value.entries.map { it.key.toString() to wrap(it.value) }.toTypedArray())
        is List<*> -> _uA(*value.map { wrap(it) }.toTypedArray())
        else -> value
    }
}
