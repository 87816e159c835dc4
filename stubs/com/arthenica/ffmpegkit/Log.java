/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

public class Log {
    /** ffmpeg's log levels, named as its "[level]" log prefix names them. */
    public enum Level {
        /**
         * FFmpegKit names these AV_LOG_PANIC, AV_LOG_FATAL and so on.
         */
        PANIC(0), FATAL(8), ERROR(16), WARNING(24), INFO(32), VERBOSE(40), DEBUG(48), TRACE(56);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final long sessionId;
    private final Level level;
    private final String message;

    public Log(long sessionId, Level level, String message) {
        this.sessionId = sessionId;
        this.level = level;
        this.message = message;
    }

    public long getSessionId() {
        return sessionId;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
