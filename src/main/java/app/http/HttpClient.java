/*
 * Lazily creates one shared client whose interceptor reads the server override on every request.
 * setServer therefore applies to later calls without rebuilding anything. The same instance
 * supplies the main-thread Handler that callers post results to. getFileName pulls the last path
 * segment out of a URL.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient and the main-thread Handler that results are posted to.
 * When the system property "sy233.server" (e.g. http://127.0.0.1:8080) is set, every request's
 * scheme, host and port are replaced by it; path and query are kept.
 */
public class HttpClient {

    public static final String SERVER_PROPERTY = "sy233.server";

    /**
     * Created by the first getInstance call; the synchronized getter stops two threads from each
     * building a client.
     */
    private static HttpClient instance;

    private final OkHttpClient client;
    private final Handler handler;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Sets (or, with null, clears) the server every request is sent to.
     */
    public static void setServer(String baseUrl) {
        // An empty string clears the override in the same way null does.
        if (TextUtils.isEmpty(baseUrl)) {
            System.clearProperty(SERVER_PROPERTY);
        } else {
            System.setProperty(SERVER_PROPERTY, baseUrl);
        }
    }

    private HttpClient() {
        // Bound to the main looper, so posted work runs on the UI thread whichever thread first
        // creates the singleton.
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Read on each request rather than cached, so a setServer change applies
                        // to the next call.
                        String server = System.getProperty(SERVER_PROPERTY);
                        if (!TextUtils.isEmpty(server)) {
                            // HttpUrl.parse returns null for text that is not an http or https
                            // URL. Throwing IOException then fails the call instead of quietly
                            // sending it to the original host.
                            HttpUrl base = HttpUrl.parse(server);
                            if (base == null) {
                                throw new IOException("bad " + SERVER_PROPERTY + ": " + server);
                            }
                            // Only scheme, host and port come from the override, so a request for
                            // /sdk/user/balance keeps that path and its query even if the override
                            // itself has a path.
                            HttpUrl url = request.url().newBuilder()
                                    .scheme(base.scheme())
                                    .host(base.host())
                                    .port(base.port())
                                    .build();
                            request = request.newBuilder().url(url).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The last path segment of a url, e.g. "balance" for ".../sdk/user/balance".
     */
    public String getFileName(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // Text that cannot be parsed as a URL gives an empty name.
        if (httpUrl == null) {
            return "";
        }
        List<String> segments = httpUrl.pathSegments();
        // An HttpUrl always has at least one path segment, so this index is valid; a URL ending in
        // a slash gives an empty last segment.
        return segments.get(segments.size() - 1);
    }
}
