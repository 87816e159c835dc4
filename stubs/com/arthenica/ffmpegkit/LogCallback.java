/* Stand-in for FFmpegKit, withdrawn from the registry: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
