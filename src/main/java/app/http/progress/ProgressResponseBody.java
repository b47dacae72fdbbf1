/*
 * Wraps an OkHttp response body so that each read from it reports the running byte count to a
 * listener. The counting source is built once and cached, so every caller of source() shares one
 * buffer and one counter.
 */
package app.http.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

	private final ResponseBody body;
	private final ProgressListener listener;
	private BufferedSource source;

	public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
		this.body = body;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() {
		return body.contentLength();
	}

	@Override
	public BufferedSource source() {
		// Built lazily on the first call. Returning the same instance afterwards keeps buffered
		// bytes and the count consistent across callers.
		if (source == null) {
			source = Okio.buffer(wrapSource(body.source()));
		}
		return source;
	}

	private Source wrapSource(Source source) {

		return new ForwardingSource(source) {
			long bytesRead = 0L;

			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				long receivedBytes = super.read(sink, byteCount);
				// read() returns the number of bytes read, or -1 if this source is exhausted
				bytesRead += receivedBytes != -1 ? receivedBytes : 0;
				if (listener != null) {
					// Done is signalled only by the read that returns -1, after the whole body.
					// The total may be -1 when the length is unknown.
					listener.onProgress(bytesRead, body.contentLength(), receivedBytes == -1);
				}
				return receivedBytes;
			}
		};

	}

}
