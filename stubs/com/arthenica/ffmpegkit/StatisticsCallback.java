/* Stand-in for FFmpegKit, withdrawn from the registry: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
