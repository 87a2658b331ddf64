/*
 * Wraps a MultipartBody so its upload bytes pass through a ProgressSink that reports to the
 * listener. Length and content type come from the wrapped body.
 */
package app.share;

import app.detail.DetailHolder;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

public final class ProgressRequestBody extends RequestBody {
    public final DetailHolder listener;
    public long bytesWritten = 0;
    public final MultipartBody source;


    public ProgressRequestBody(MultipartBody source, DetailHolder listener) {
        this.source = source;
        this.listener = listener;

    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        ProgressSink p = new ProgressSink(sink, this.listener, this.bytesWritten);
        BufferedSink bufferedSink = Okio.buffer(p);
        this.source.writeTo(bufferedSink);
        // The flush pushes bytes still held in the Okio buffer through ProgressSink, so the last
        // chunk is both written and counted.
        bufferedSink.flush();
    }

    @Override
    public final long contentLength() throws IOException {
        long length = this.source.contentLength();
        // writeTo passes this value as the total, so contentLength must run first. Otherwise the
        // total is 0 and the sink sends no updates, as it also does when the length is -1.
        this.bytesWritten = length;
        return length;
    }

    @Override
    public final MediaType contentType() {
        return this.source.contentType();
    }

}
