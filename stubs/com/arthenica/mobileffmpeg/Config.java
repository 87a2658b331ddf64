// Stand-in for mobile-ffmpeg's Config/FFmpeg (not served here; its native build is Android-only): runs the ffmpeg program found on the PATH with the same arguments and keeps its output.
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Config {
    /** Return code when no ffmpeg program could be run. */
    private static final int RETURN_CODE_FAILED = 1;
    /** Return code of a run that was interrupted, as mobile-ffmpeg reports a cancelled run. */
    private static final int RETURN_CODE_CANCEL = 255;

    private static final String EXECUTABLE = findExecutable();
    private static volatile String lastCommandOutput = "";

    private Config() {
    }

    /**
     * Runs ffmpeg with these arguments (without the program name) and waits for it. Returns 0 on
     * success, 255 when the run was interrupted, otherwise ffmpeg's failing exit code.
     */
    public static synchronized int a(String[] arguments) {
        // With no ffmpeg program on the PATH every run fails with code 1 and a fixed message; the
        // library has no such case because it carries ffmpeg natively.
        if (EXECUTABLE == null) {
            lastCommandOutput = "ffmpeg executable not found on PATH";
            return RETURN_CODE_FAILED;
        }
        List<String> command = new ArrayList<>();
        command.add(EXECUTABLE);
        // The library never reads a terminal; without stdin ffmpeg must not wait for one either.
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        Process process = null;
        try {
            process = builder.start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            int code = process.waitFor();
            lastCommandOutput = output.toString("UTF-8");
            return code;
        } catch (InterruptedException e) {
            // A run is cancelled here only by interrupting the waiting thread, which kills the
            // ffmpeg process; mobile-ffmpeg cancels through its own cancel call.
            process.destroy();
            Thread.currentThread().interrupt();
            lastCommandOutput = "cancelled";
            return RETURN_CODE_CANCEL;
        } catch (IOException e) {
            lastCommandOutput = String.valueOf(e.getMessage());
            return RETURN_CODE_FAILED;
        }
    }

    /** The output (ffmpeg's log) of the last run. */
    public static String b() {
        return lastCommandOutput;
    }

    /** 1 when an ffmpeg program was found, else 0; read by the classes that make sure this one is loaded. */
    public static int available() {
        return EXECUTABLE != null ? 1 : 0;
    }

    private static String findExecutable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (candidate.isFile() && candidate.canExecute()) {
                return candidate.getAbsolutePath();
            }
        }
        return null;
    }
}
