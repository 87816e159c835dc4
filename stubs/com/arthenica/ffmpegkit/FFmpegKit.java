/* Stand-in for FFmpegKit (withdrawn from the registry): runs Debian's ffmpeg and ffprobe processes. */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FFmpegKit {
    /**
     * Never trimmed, whereas FFmpegKit drops sessions beyond its history size.
     */
    private static final List<FFmpegSession> SESSIONS = new CopyOnWriteArrayList<>();

    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback complete,
            LogCallback log, StatisticsCallback statistics) {
        FFmpegSession session = new FFmpegSession(command, complete, log, statistics);
        SESSIONS.add(session);
        session.start();
        return session;
    }

    /** Cancels every running session. */
    public static void cancel() {
        for (FFmpegSession session : SESSIONS) {
            session.cancel();
        }
    }

    public static void cancel(long sessionId) {
        for (FFmpegSession session : SESSIONS) {
            if (session.getSessionId() == sessionId) {
                session.cancel();
            }
        }
    }

    /** Every FFmpeg session so far, oldest first. */
    public static List<FFmpegSession> listSessions() {
        return new ArrayList<>(SESSIONS);
    }
}
