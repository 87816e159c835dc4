/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

import com.alibaba.fastjson.JSONObject;

public class MediaInformation {
    private final JSONObject allProperties;

    public MediaInformation(JSONObject allProperties) {
        this.allProperties = allProperties;
    }

    /** ffprobe's JSON: "format" and "streams". */
    public JSONObject getAllProperties() {
        return allProperties;
    }
}
