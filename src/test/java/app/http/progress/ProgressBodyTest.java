/*
 * Wraps OkHttp request and response bodies in ProgressRequestBody and ProgressResponseBody and
 * checks the listener's reports. Reports records every onProgress call. assertRisingTo requires a
 * count that never falls, done unset on all but the last call, and a final call of total bytes,
 * total length and done. The first test uploads to the local server and reads its answer through a
 * real call; the second writes one request body twice.
 */
package app.http.progress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.ApiUrls;
import app.http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.junit.Test;

import testing.SdkTestBase;

/** Both bodies report the running byte count of a real transfer with the stand-in server. */
public class ProgressBodyTest extends SdkTestBase {

    /** Every report, as {bytes, length, done}. */
    static class Reports implements ProgressListener {
        /**
         * Each report is stored as a long[3], with done encoded as 1 or 0 so it fits beside the
         * counts.
         */
        final List<long[]> calls = new ArrayList<>();

        public void onProgress(long byteCount, long contentLength, boolean done) {
            calls.add(new long[]{byteCount, contentLength, done ? 1 : 0});
        }

        long[] last() {
            return calls.get(calls.size() - 1);
        }

        /** The count rising to the total, done only on the last report. */
        void assertRisingTo(long total) {
            // Starting at 1 compares each report with the one before it. With a single report the
            // loop is skipped and only the final check applies.
            for (int i = 1; i < calls.size(); i++) {
                assertTrue(calls.get(i)[0] >= calls.get(i - 1)[0]);
                assertEquals(0, calls.get(i - 1)[2]);
            }
            assertArrayEquals(new long[]{total, total, 1}, last());
        }
    }

    @Test
    public void uploadAndDownloadReportTheirBytes() throws Exception {
        // 200,000 upload bytes and 307,200 download chars are large enough to move in several
        // chunks. Every 'd' is one byte in UTF-8, so the char count equals the byte count the
        // response reports.
        byte[] upload = new byte[200 * 1000];
        Arrays.fill(upload, (byte) 'u');
        char[] download = new char[300 * 1024];
        Arrays.fill(download, 'd');
        // The server answers the upload path with the download text, so one call exercises both
        // directions.
        server.setAnswer("/sdk/upload", new String(download));

        Reports sent = new Reports();
        RequestBody body = new ProgressRequestBody(
                RequestBody.create(MediaType.parse("application/octet-stream"), upload), sent);
        Request request = new Request.Builder().url(ApiUrls.BASE_URL + "sdk/upload").post(body).build();
        Reports received = new Reports();
        try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
            ProgressResponseBody progress = new ProgressResponseBody(response.body(), received);
            // string() reads the whole body through the wrapper, which fires the received reports.
            // The response is closed by try-with-resources afterwards.
            assertEquals(download.length, progress.string().length());
        }

        // The server got all 200,000 bytes, so the counting wrapper passed every byte on to the
        // real body.
        assertEquals(upload.length, server.lastRequest("/sdk/upload").getBodySize());
        sent.assertRisingTo(upload.length);
        received.assertRisingTo(download.length);
        // More than two reports shows the response was reported read by read, not once at the end.
        assertTrue("read chunk by chunk", received.calls.size() > 2);
    }

    @Test
    public void aSecondWriteAsOnARetryReachesItsOwnSink() throws Exception {
        Reports sent = new Reports();
        RequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("text/plain"), "abc"), sent);
        Buffer first = new Buffer();
        Buffer second = new Buffer();
        // The same body is written twice and must put the full content into each sink. The final
        // report {3, 3, 1} shows the count restarted at zero instead of reaching 6.
        body.writeTo(first);
        body.writeTo(second);
        assertEquals("abc", first.readUtf8());
        assertEquals("abc", second.readUtf8());
        assertArrayEquals("the second write counts from zero", new long[]{3, 3, 1}, sent.last());
    }
}
