package app.share;

import app.detail.DetailHolder;

import java.io.IOException;

/**
 * Passes every write of the wrapped body through ProgressSink so the listener sees progress.
 */
public final class ProgressRequestBody extends u4.l_2 {
    public final DetailHolder listener;
    public long bytesWritten = 0;
    public final m4.t source;


    public ProgressRequestBody(m4.t source, DetailHolder listener) {
        this.source = source;
        this.listener = listener;

    }

    @Override
    public final void M(z4.g sink) throws IOException {
        ProgressSink p = new ProgressSink(sink, this.listener, this.bytesWritten);
        z4.p_2 bufferedSink = new z4.p_2(p);
        this.source.N(bufferedSink, false);
        bufferedSink.flush();
    }

    @Override
    public final long l() throws IOException {
        long length = this.source.l();
        this.bytesWritten = length;
        return length;
    }

    @Override
    public final m4.r_2 m() {
        return this.source.c_2;
    }

}
