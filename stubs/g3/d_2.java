// Stand-in for VideoProcessor's Processor under this name (com.hw.videoprocessor isn't served here; the same thing as app.compress.VideoCompressor, which it extends with the short field names).
package g3;

import android.content.Context;

import java.io.IOException;

import app.compress.VideoCompressor;
import app.source.MediaSource;

public final class d_2 extends VideoCompressor {
    /** context, input, output path, width, height, bit rate, frame rate */
    public Context a;
    public MediaSource b;
    public String c;
    public int d;
    public int e;
    public int f;
    public int g;

    public d_2() {
    }

    /** Runs the compression with the short-named settings. */
    public void a() throws IOException {
        this.context = this.a;
        this.source = this.b;
        this.outputPath = this.c;
        this.width = this.d;
        this.height = this.e;
        this.bitrate = this.f;
        this.frameRate = this.g;
        start();
    }
}
