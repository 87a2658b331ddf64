// Stand-in for VideoProcessor's MediaSource (com.hw.videoprocessor isn't served here): the path of the video to read.
package app.source;

public final class MediaSource {
    public final int kind;
    /** Path of the input video. */
    public String path;

    public MediaSource(int kind, boolean unused) {
        this.kind = kind;
    }
}
