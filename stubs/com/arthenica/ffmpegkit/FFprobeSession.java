/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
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
        // A null callback throws here; FFprobeKit skips it.
        completeCallback.apply(this);
    }

    public boolean isMediaInformation() {
        return false;
    }
}
