/*
 * Forwards each FFmpegKit log entry to a Kotlin function as a UTSJSONObject.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.Log
import com.arthenica.ffmpegkit.LogCallback

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

class MyLogCallback(cb: (res :UTSJSONObject) -> Unit) : LogCallback {
    var callback : (res :UTSJSONObject) -> Unit = cb;
    override fun apply(log : Log){
        // The level is passed as its numeric value, not its name.
        this.callback(_uO(
            "sessionId" to log.getSessionId(),
            "level" to log.getLevel().getValue(),
            "message" to log.getMessage()
        ))
    }
}
