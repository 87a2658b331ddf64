/*
 * Forwards each write to the wrapped sink and then adds its byte count. When a listener and a
 * positive total exist, it posts an UploadProgressUpdater with the percent and both byte counts to
 * run on the UploadActivity held in the listener's target.
 */
package app.share;

import com.garrora.step.share.UploadActivity;

import app.detail.DetailHolder;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public final class ProgressSink extends ForwardingSink {
    public final long totalBytes;
    public long bytesSent = 0;
    public final DetailHolder progressTarget;

    public ProgressSink(Sink sink, DetailHolder listener, long totalLength) {
        super(sink);
        this.progressTarget = listener;
        this.totalBytes = totalLength;
    }

    @Override
    public final void write(Buffer buffer, long bytes) throws IOException {
        super.write(buffer, bytes);
        this.bytesSent += bytes;
        DetailHolder target = this.progressTarget;
        if (target != null) {
            long total = this.totalBytes;
            if (total > 0) {
                // The percent is an integer and truncated, e.g. 512 of 2048 bytes gives 25. The
                // count grows only after super.write returns, so a write that throws is never
                // reported.
                int progress = (int) ((this.bytesSent * 100) / total);
                UploadProgressUpdater updater = new UploadProgressUpdater(target, progress, this.bytesSent, total);
                ((UploadActivity) target.target).runOnUiThread(updater);
            }
        }
    }
}
