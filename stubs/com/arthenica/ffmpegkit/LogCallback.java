/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
