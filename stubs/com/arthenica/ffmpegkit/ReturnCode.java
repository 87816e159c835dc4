/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

public class ReturnCode {
    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
