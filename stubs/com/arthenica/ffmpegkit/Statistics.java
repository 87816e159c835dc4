/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One block of ffmpeg's "-progress" output. */
public class Statistics {
    private static final Pattern NUMBER = Pattern.compile("-?[0-9.]+");

    private final long sessionId;
    private final Map<String, String> progress;

    Statistics(long sessionId, Map<String, String> progress) {
        this.sessionId = sessionId;
        this.progress = new HashMap<>(progress);
    }

    /** The number a value starts with ("34.8kbits/s", "51.1x"); 0 for "N/A" or none. */
    private double number(String key) {
        Matcher m = NUMBER.matcher(progress.getOrDefault(key, ""));
        return m.lookingAt() ? Double.parseDouble(m.group()) : 0;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getVideoFrameNumber() {
        return (int) number("frame");
    }

    public float getVideoFps() {
        return (float) number("fps");
    }

    public float getVideoQuality() {
        return (float) number("stream_0_0_q");
    }

    /** Output size in bytes. */
    public long getSize() {
        return (long) number("total_size");
    }

    /** Media time processed, in milliseconds. */
    public double getTime() {
        return number("out_time_us") / 1000;
    }

    /** In kbit/s. */
    public double getBitrate() {
        return number("bitrate");
    }

    public double getSpeed() {
        return number("speed");
    }
}
