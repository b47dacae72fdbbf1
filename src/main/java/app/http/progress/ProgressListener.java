/*
 * Callback for transfer progress: bytes so far, the expected total, and whether the transfer
 * finished.
 */
package app.http.progress;

public interface ProgressListener {
	void onProgress(long byteCount, long contentLength, boolean done);
}
