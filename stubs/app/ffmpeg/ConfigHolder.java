// Stand-in for mobile-ffmpeg's class-loading trigger under this name (the library isn't served here): reading state makes sure Config has looked for the ffmpeg program.
package app.ffmpeg;

import com.arthenica.mobileffmpeg.Config;

public final class ConfigHolder {
    /** 1 when an ffmpeg program was found, else 0. */
    public static final int state = Config.available();

    private ConfigHolder() {
    }
}
