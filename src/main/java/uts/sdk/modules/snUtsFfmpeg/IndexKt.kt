@file:JvmName("IndexKt")
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFprobeKit
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import java.io.File

fun getPath(path: String): String {
    if (path.startsWith("file://")) {
        //已经是绝对路径了
        return path.substring(7)
    }
    // These prefixes are returned unchanged because they are checked before the general "/" test
    // below, so they skip the platform conversion.
    if(path.startsWith("/storage") || path.startsWith("/data")){
        return path
    }
    // Other absolute paths and the app's special paths ("_doc/...") take the platform's conversion.
    if(path.startsWith("/") || path.startsWith("_")){
        return UTSAndroid.convert2AbsFullPath(path)
    }
    // Other paths are resolved against the app's external files root
    val picturesDir = UTSAndroid.getAppContext()!!.getExternalFilesDir("Pictures")!!
    val parentDir = picturesDir.parentFile
    val file = File(parentDir, path)
    // Missing parent directories are created so output can be written to the returned path;
    // "out/a.mp4" becomes the external files root plus out/a.mp4, with out created.
    if(!file.parentFile.exists()){
        file.parentFile.mkdirs()
    }
    return file.absolutePath
}
fun executeFFmpeg(
    cmd: String,
    cb: ((out: UTSJSONObject) -> Unit),
    statCb: ((out: UTSJSONObject) -> Unit),
    startCb: ((out: UTSJSONObject) -> Unit),
    logCb: ((out: UTSJSONObject) -> Unit),
) {
    // executeAsync returns the session without waiting for it to run. Completion, log and
    // statistics reports arrive later through the wrapper callbacks, while startCb is called right
    // away with the id.
    val session = FFmpegKit.executeAsync(
        cmd,
        FFmpegCallback(cb),
        MyLogCallback(logCb),
        MyStatisticsCallback(statCb)
    )
    startCb(
        _uO(
            "sessionId" to session.getSessionId()
        )
    )
}
fun executeFFprobe(cmd: String, cb: ((out: UTSJSONObject) -> Unit)) {
    FFprobeKit.executeAsync(
        cmd,
        FFprobeCallback(cb)
    )
}
fun getMediaInformation(
    path: String,
    cb: ((out: UTSJSONObject) -> Unit),
    logCb: ((out: UTSJSONObject) -> Unit),
    timeout: Number = 5000,
) {
    // Unlike the command strings in executeFFmpeg and executeFFprobe, this path is resolved
    // through getPath first. The timeout is passed on as an Int, 5000 by default.
    FFprobeKit.getMediaInformationAsync(
        getPath(path),
        MyMediaInfoCallback(cb),
        MyLogCallback(logCb),
        timeout.toInt()
    )
}
fun cancelAll() {
    // With no argument FFmpegKit cancels every running session; calcel below cancels one by the id
    // reported through startCb.
    FFmpegKit.cancel()
}
fun calcel(sessionId: Number) {
    FFmpegKit.cancel(sessionId.toLong())
}
/**
 * Each session becomes one plain object. returnCode and endTime use safe calls and may be null.
 * state is the enum ordinal, so its number follows the enum's declaration order. The id is stored
 * under the key "sessiondId".
 */
fun getSessions(): UTSArray<Any> {
    val out = UTSArray<Any>()
    val sessions = FFmpegKit.listSessions()
    console.log("size", sessions.size)
    for (i in 0 until sessions.size) {
        val session: FFmpegSession = sessions[i]
        out.push(
            _uO(
                "returnCode" to session.getReturnCode()?.getValue(),
                "command" to session.getCommand(),
                "sessiondId" to session.getSessionId(),
                "state" to session.getState().ordinal,
                "failStackTrace" to session.getFailStackTrace(),
                "duration" to session.getDuration(),
                "createTime" to session.getCreateTime().getTime(),
                "endTime" to session.getEndTime()?.getTime()
            )
        )
    }
    return out
}
/**
 * Resolves like getPath but creates the parent directory for every branch, not only for relative
 * paths.
 */
fun getRealPath(path: String): String {
    val realPath = getPath(path)
    val file = File(realPath)
    if(!file.parentFile.exists()){
        file.parentFile.mkdirs()
    }
    return realPath
}
/**
 * Each of the four callbacks gets a forwarding fnJS only if it has none yet, so a UTSCallback
 * reused across calls keeps its first function.
 */
internal fun executeFFmpegByJs(cmd: String, cb: UTSCallback, statCb: UTSCallback, startCb: UTSCallback, logCb: UTSCallback) {
    if (cb.fnJS === null) {
        cb.fnJS = fun (ret: Any?) {
            cb.invoke(ret)
        }
    }
    if (statCb.fnJS === null) {
        statCb.fnJS = fun (ret: Any?) {
            statCb.invoke(ret)
        }
    }
    if (startCb.fnJS === null) {
        startCb.fnJS = fun (ret: Any?) {
            startCb.invoke(ret)
        }
    }
    if (logCb.fnJS === null) {
        logCb.fnJS = fun (ret: Any?) {
            logCb.invoke(ret)
        }
    }
    executeFFmpeg(cmd, cb.fnJS as ((res: UTSJSONObject) -> Unit), statCb.fnJS as ((res: UTSJSONObject) -> Unit), startCb.fnJS as ((res: UTSJSONObject) -> Unit), logCb.fnJS as ((res: UTSJSONObject) -> Unit))
}
internal fun executeFFprobeByJs(cmd: String, cb: UTSCallback) {
    if (cb.fnJS === null) {
        cb.fnJS = fun (ret: Any?) {
            cb.invoke(ret)
        }
    }
    executeFFprobe(cmd, cb.fnJS as ((res: UTSJSONObject) -> Unit))
}
/**
 * The 5000 default here matches getMediaInformation's default.
 */
internal fun getMediaInformationByJs(path: String, cb: UTSCallback, logCb: UTSCallback, timeout: Number = 5000) {
    if (cb.fnJS === null) {
        cb.fnJS = fun (ret: Any?) {
            cb.invoke(ret)
        }
    }
    if (logCb.fnJS === null) {
        logCb.fnJS = fun (ret: Any?) {
            logCb.invoke(ret)
        }
    }
    getMediaInformation(path, cb.fnJS as ((res: UTSJSONObject) -> Unit), logCb.fnJS as ((res: UTSJSONObject) -> Unit), timeout)
}
internal fun cancelAllByJs() {
    cancelAll()
}
internal fun calcelByJs(sessionId: Number) {
    calcel(sessionId)
}
internal fun getSessionsByJs(): UTSArray<Any> {
    return getSessions()
}
internal fun getRealPathByJs(path: String): String {
    return getRealPath(path)
}
