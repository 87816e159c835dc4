/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.List;

public class MediaInformationSession extends FFprobeSession {
    private final MediaInformationSessionCompleteCallback completeCallback;
    private final StringBuilder output = new StringBuilder();
    private MediaInformation mediaInformation;

    MediaInformationSession(String path, MediaInformationSessionCompleteCallback complete, LogCallback log, int timeoutMs) {
        super(List.of("-v", "quiet", "-print_format", "json", "-show_format", "-show_streams", path), null, log, timeoutMs);
        this.completeCallback = complete;
    }

    @Override
    void onOutput(String line) {
        output.append(line).append('\n');
        super.onOutput(line);
    }

    @Override
    void complete() {
        JSONObject json = JSON.parseObject(output.toString());
        mediaInformation = json == null || json.isEmpty() ? null : new MediaInformation(json);
        // A null callback throws here, after parsing; FFprobeKit skips a null one.
        completeCallback.apply(this);
    }

    /** Null when ffprobe gave no JSON, or none of the file (it cannot be read). */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }

    @Override
    public boolean isMediaInformation() {
        return true;
    }
}
