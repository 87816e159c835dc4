package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.MediaInformationSession
import com.arthenica.ffmpegkit.MediaInformationSessionCompleteCallback

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

class MyMediaInfoCallback(cb: (result: UTSJSONObject) -> Unit) :MediaInformationSessionCompleteCallback{
    var callback : (result: UTSJSONObject) -> Unit = cb;
    override fun apply(sess : MediaInformationSession) {
        // "allProperties" is serialised to text and parsed back, so the caller gets a
        // UTSJSONObject rather than the library's own JSON type; it is null when the probe found none.
        var result = _uO(
            "returnCode" to sess.getReturnCode()?.getValue(),
            "command" to sess.getCommand(),
            "sessiondId" to sess.getSessionId(),
            "state" to sess.getState().ordinal,
            "failStackTrace" to sess.getFailStackTrace(),
            "duration" to sess.getDuration(),
            "createTime" to sess.getCreateTime().getTime(),
            "endTime" to sess.getEndTime().getTime(),
            "info" to _uO(
                "allProperties" to sess.getMediaInformation()?.let { JSON.parse(it.getAllProperties().toString()) }
            )
        )
        this.callback(result);
    }
}
