/*
 * Adapts FFmpegKit's FFprobe completion callback to a Kotlin function. apply logs the session,
 * gathers its result fields into a UTSJSONObject, then calls the stored function once with that
 * object.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.FFprobeSession
import com.arthenica.ffmpegkit.FFprobeSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console

class FFprobeCallback(cb: (result: UTSJSONObject) -> Unit) :FFprobeSessionCompleteCallback{
    var callback : (result: UTSJSONObject) -> Unit = cb;
    override fun apply(sess : FFprobeSession) {
        console.log("FFprobeSession",sess.toString());
        // Holds the same fields as the FFmpeg result, plus the media-information flag and the
        // session's whole log joined into one string.
        var result = _uO(
            "returnCode" to sess.getReturnCode()?.getValue(),
            "command" to sess.getCommand(),
            "sessiondId" to sess.getSessionId(),
            "state" to sess.getState().ordinal,
            "failStackTrace" to sess.getFailStackTrace(),
            "duration" to sess.getDuration(),
            "createTime" to sess.getCreateTime().getTime(),
            "endTime" to sess.getEndTime().getTime(),
            "isMediaInformation" to sess.isMediaInformation(),
            "allLogsAsString" to sess.getAllLogsAsString()
        )
        this.callback(result);
    }
}
