// Stand-in for mobile-ffmpeg's FFmpeg (not served here): the callers read its static field to make sure it is loaded before they run ffmpeg through Config.
package com.arthenica.mobileffmpeg;

public final class FFmpeg {
    /** 1 when an ffmpeg program was found, else 0. */
    public static final int available = Config.available();

    private FFmpeg() {
    }
}
