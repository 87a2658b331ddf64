/*
 * Shows upload progress on the UploadActivity held as the holder's target. The bar is set to the
 * percentage, and the status line reads the percent followed by bytes written over total, for
 * example "42% (420/1000)". It touches views, so it has to run on the main thread.
 */
package app.share;

import android.widget.ProgressBar;

import app.detail.DetailHolder;
import com.garrora.step.share.UploadActivity;

public final class UploadProgressUpdater implements Runnable {
    public final DetailHolder holder;
    public final int progress;
    public final long bytesWritten;
    public final long contentLength;

    public UploadProgressUpdater(DetailHolder detailHolder, int progress, long written, long total) {
        this.holder = detailHolder;
        this.progress = progress;
        this.bytesWritten = written;
        this.contentLength = total;
    }

    @Override
    public final void run() {
        UploadActivity uploadActivity = (UploadActivity) this.holder.target;
        ProgressBar progressBar = uploadActivity.progressBar;
        progressBar.setProgress(this.progress);
        uploadActivity.statusView.setText(this.progress + "% (" + bytesWritten + "/" + contentLength + ")");
    }
}
