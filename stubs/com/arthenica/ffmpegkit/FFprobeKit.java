/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

public class FFprobeKit {
    public static FFprobeSession executeAsync(String command, FFprobeSessionCompleteCallback complete) {
        FFprobeSession session = new FFprobeSession(AbstractSession.parseArguments(command), complete, null, 0);
        session.start();
        return session;
    }

    /** ffprobe's JSON of the file's format and streams; its output is waited for at most timeoutMs once ffprobe has ended. */
    public static MediaInformationSession getMediaInformationAsync(String path,
            MediaInformationSessionCompleteCallback complete, LogCallback log, int timeoutMs) {
        MediaInformationSession session = new MediaInformationSession(path, complete, log, timeoutMs);
        session.start();
        return session;
    }
}
