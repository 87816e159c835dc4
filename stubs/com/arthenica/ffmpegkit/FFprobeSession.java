/* Stand-in for FFmpegKit, withdrawn from the registry: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

import java.util.List;

public class FFprobeSession extends AbstractSession {
    private final FFprobeSessionCompleteCallback completeCallback;

    FFprobeSession(List<String> arguments, FFprobeSessionCompleteCallback complete, LogCallback log, int timeoutMs) {
        super(List.of("ffprobe"), arguments, log, timeoutMs);
        this.completeCallback = complete;
    }

    @Override
    void complete() {
        if (completeCallback != null) {
            completeCallback.apply(this);
        }
    }

    public boolean isMediaInformation() {
        return false;
    }
}
