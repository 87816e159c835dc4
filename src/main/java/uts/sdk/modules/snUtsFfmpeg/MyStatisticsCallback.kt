/*
 * Turns each FFmpegKit progress report into a UTSJSONObject for the statistics callback passed to
 * executeFFmpeg. Each report carries the session id, speed, video quality, frame rate, bitrate,
 * frame number, time and size.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.Statistics
import com.arthenica.ffmpegkit.StatisticsCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

class MyStatisticsCallback : StatisticsCallback {
    lateinit var callback: ((out: UTSJSONObject) -> Unit)
    constructor(cb: ((out: UTSJSONObject) -> Unit)){
        this.callback = cb;
    }
    /**
     * FFmpegKit calls this once per statistics update while a session runs, and the constructor
     * sets the callback before any call can arrive.
     */
    public override fun apply(s: Statistics) {
        callback.invoke(
            _uO(
                "sessionId" to s.getSessionId(),
                "speed" to s.getSpeed(),
                "videoQuality" to s.getVideoQuality(),
                "videoFps" to s.getVideoFps(),
                "bitrate" to s.getBitrate(),
                "videoFrameNumber" to s.getVideoFrameNumber(),
                "time" to s.getTime(),
                "size" to s.getSize()
            )
        )
    }
}
