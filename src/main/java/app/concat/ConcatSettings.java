/*
 * Static fields only, and the private constructor prevents instances, so every reader shares one
 * set of values.
 */
package app.concat;

/**
 * Settings of the running video join: the size every piece is brought to and the directory for
 * the working files. Set before the pieces are unified and read while they are.
 */
public final class ConcatSettings {
    public static int width;
    public static int height;
    public static String workDir;

    private ConcatSettings() {
    }
}
