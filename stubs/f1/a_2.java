// Stand-in for mobile-ffmpeg's class-loading trigger under this name (the library isn't served here): reading a makes sure Config has looked for the ffmpeg program.
package f1;

import com.arthenica.mobileffmpeg.Config;

public final class a_2 {
    /** 1 when an ffmpeg program was found, else 0. */
    public static final int a = Config.available();

    private a_2() {
    }
}
