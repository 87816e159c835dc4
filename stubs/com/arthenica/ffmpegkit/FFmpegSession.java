/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FFmpegSession extends AbstractSession {
    private final FFmpegSessionCompleteCallback completeCallback;
    private final StatisticsCallback statisticsCallback;
    private final Map<String, String> progress = new HashMap<>();

    FFmpegSession(String command, FFmpegSessionCompleteCallback complete, LogCallback log, StatisticsCallback statistics) {
        super(List.of("ffmpeg", "-nostdin", "-progress", "pipe:1"), parseArguments(command), log, 0);
        this.completeCallback = complete;
        this.statisticsCallback = statistics;
    }

    /** "-progress pipe:1" writes key=value lines to standard output, each block ending with "progress=". */
    @Override
    void onOutput(String line) {
        int eq = line.indexOf('=');
        if (eq > 0) {
            progress.put(line.substring(0, eq), line.substring(eq + 1).trim());
        }
        if (line.startsWith("progress=")) {
            // Unlike FFmpegKit, which skips a null statistics callback, this calls it unchecked
            // and a null one throws.
            statisticsCallback.apply(new Statistics(sessionId, progress));
        }
    }

    @Override
    void complete() {
        completeCallback.apply(this);
    }
}
