/*
 * Wraps an OkHttp request body so that every chunk written to the network is counted and passed to
 * a listener. Media type and length come from the wrapped body. writeTo sends the body's output
 * through a counting forwarding sink, which reports after each write.
 */
package app.http.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

	private final RequestBody body;
	private final ProgressListener listener;

	public ProgressRequestBody(RequestBody body, ProgressListener listener) {
		this.body = body;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return body.contentLength();
	}

	@Override
	public void writeTo(BufferedSink out) throws IOException {

		// Each writeTo wraps the sink it is given, so a second write (a retry) counts from zero.
		BufferedSink sink = Okio.buffer(wrapSink(out));

		body.writeTo(sink);

		// Flushing pushes the last buffered bytes through the counting sink, so the final progress
		// call happens before writeTo returns.
		sink.flush();
	}

	private Sink wrapSink(Sink sink) {
		return new ForwardingSink(sink) {
			long bytesWritten = 0L;
			long totalBytes = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				// The total is read on the first write. For example, a 1000-byte body written as
				// 400, 400 and 200 reports 400, 800, then 1000 with done true. With an unknown
				// length of -1, done never becomes true.
				if (totalBytes == 0) {
					totalBytes = contentLength();
				}
				bytesWritten += byteCount;

				if (listener != null) {
					listener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
				}
			}
		};
	}
}
