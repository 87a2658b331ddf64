// Stand-in for VideoProcessor's Processor (com.hw.videoprocessor isn't served here): re-encodes a video to the given size, bit rate and frame rate through the ffmpeg stand-in.
package app.compress;

import android.content.Context;

import java.io.IOException;

import com.arthenica.mobileffmpeg.Config;

import app.source.MediaSource;

public class VideoCompressor {
    public Context context;
    public MediaSource source;
    public int width;
    public int height;
    public String outputPath;
    public int bitrate;
    public int frameRate;

    public VideoCompressor() {
    }

    /** Writes the re-encoded video to outputPath; throws when it could not be made. */
    public void start() throws IOException {
        // Encoders want even sizes; an odd size is taken one pixel down.
        int evenWidth = Math.max(2, this.width & ~1);
        int evenHeight = Math.max(2, this.height & ~1);
        String[] arguments = {"-i", this.source.path, "-vf", "scale=" + evenWidth + ":" + evenHeight, "-b:v", String.valueOf(this.bitrate), "-r", String.valueOf(this.frameRate), "-y", this.outputPath};
        int code = Config.a(arguments);
        if (code != 0) {
            throw new IOException("video compression failed (" + code + "): " + Config.b());
        }
    }
}
