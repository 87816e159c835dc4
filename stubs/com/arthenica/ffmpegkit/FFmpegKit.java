/* Stand-in for FFmpegKit, withdrawn from the registry: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {
    private static final List<FFmpegSession> SESSIONS = new ArrayList<>();

    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback complete,
            LogCallback log, StatisticsCallback statistics) {
        FFmpegSession session = new FFmpegSession(command, complete, log, statistics);
        synchronized (SESSIONS) {
            SESSIONS.add(session);
        }
        session.start();
        return session;
    }

    /** Cancels every running session. */
    public static void cancel() {
        for (FFmpegSession session : listSessions()) {
            session.cancel();
        }
    }

    public static void cancel(long sessionId) {
        for (FFmpegSession session : listSessions()) {
            if (session.getSessionId() == sessionId) {
                session.cancel();
            }
        }
    }

    /** Every FFmpeg session so far, oldest first. */
    public static List<FFmpegSession> listSessions() {
        synchronized (SESSIONS) {
            return new ArrayList<>(SESSIONS);
        }
    }
}
