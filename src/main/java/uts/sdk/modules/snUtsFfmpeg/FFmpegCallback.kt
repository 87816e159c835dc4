/*
 * Adapts FFmpegKit's session-complete callback to a Kotlin function: when a session finishes,
 * apply copies the session's result fields into a UTSJSONObject and passes it to the stored
 * function.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

class FFmpegCallback(cb: (result: UTSJSONObject) -> Unit) :FFmpegSessionCompleteCallback{
    var callback : (result: UTSJSONObject) -> Unit = cb;
    override fun apply(sess : FFmpegSession) {
        // returnCode is null when the session has no return code, and state is sent as the enum's
        // ordinal rather than its name.
        var result = _uO(
            "returnCode" to sess.getReturnCode()?.getValue(),
            "command" to sess.getCommand(),
            "sessiondId" to sess.getSessionId(),
            "state" to sess.getState().ordinal,
            "failStackTrace" to sess.getFailStackTrace(),
            "duration" to sess.getDuration(),
            "createTime" to sess.getCreateTime().getTime(),
            "endTime" to sess.getEndTime().getTime(),
        )
        this.callback(result);
    }
}
