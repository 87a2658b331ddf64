// Stand-in for mobile-ffmpeg's class-loading trigger under this name (the library isn't served here): reading mode makes sure Config has looked for the ffmpeg program.
package flags;

import com.arthenica.mobileffmpeg.Config;

public final class Flags {
    /** 1 when an ffmpeg program was found, else 0. */
    public static final int mode = Config.available();

    private Flags() {
    }
}
