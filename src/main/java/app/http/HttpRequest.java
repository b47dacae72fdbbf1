/*
 * Builds and sends HTTP calls through a shared OkHttp client, and also serves as the OkHttp
 * request body that holds the encoded bytes. A caller sets up a Builder, and build() reads the
 * cached token, UUID and game info from CacheManager, encrypts them with a fresh Triple-DES key
 * into a "token" parameter, and encodes the parameters as a form query, as JSON or as an encrypted
 * data/sign pair. build() then returns an HttpRequest linked to an OkHttp Request and back to its
 * Builder. enqueue() parses the reply, writes any "token" response header back to CacheManager for
 * later builds, and on 401/402 logs in again through AccountManager and rebuilds the call from the
 * stored Builder. Results and failures reach the ResultCallback through the Handler supplied by
 * HttpClient.
 */
package app.http;

import android.os.Handler;
import android.text.TextUtils;

import app.config.ApiUrls;
import app.core.Base64Util;
import app.core.Logger;
import app.core.RsaUtils;
import app.core.TripleDesUtils;
import app.payment.AccountManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends RequestBody {
    private static final String EMPTY = "";
    /**
     * Handler taken from HttpClient; every callback is posted here, so callers receive results on
     * that handler's thread rather than on OkHttp's thread.
     */
    private Handler handler;
    private OkHttpClient okHttpClient;
    private Request request;
    private MediaType mediaType;
    private byte[] content;
    private int offset;
    /**
     * Always the full length of content, because offset stays 0, so writeTo sends the whole array.
     */
    private int contentLength;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * These mode values are public, static and not final; build() compares against them to choose
     * the POST body encoding.
     */
    public static int MODE_JSON = 1;
    public static int MODE_TEXT = 2;
    public static int MODE_SIGNED = 3;
    /**
     * Upper limit for AccountManager's shared reloginAttempts counter, so a request is re-sent
     * after an automatic login at most twice in a row before the 401/402 is passed to the caller.
     */
    private int maxRetries = 2;
    private int retryCount = 0;

    /**
     * Kept so a 401/402 retry can call build() again, which gives a new DES key and picks up the
     * token that the new login stored.
     */
    private Builder builder;
    /**
     * When true, enqueue skips HttpResult.parse and hands back the raw body text with the HTTP
     * status as the result code.
     */
    private boolean plainResponse = false;

    private HttpRequest(MediaType mediaType, String text) {
        this.mediaType = mediaType;
        HttpClient client = HttpClient.getInstance();
        handler = client.getHandler();
        okHttpClient = client.getClient();
        // A null or empty text gives a zero-length body, which is how the GET and default branches
        // of build() create a request object with no payload.
        if (TextUtils.isEmpty(text)) {
            content = new byte[0];
        } else
            try {
                content = text.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                // Fallback to the platform default charset if UTF-8 is reported as unsupported.
                content = text.getBytes();
                e.printStackTrace();
            }
        offset = 0;
        contentLength = content.length;
        Logger.log(text);
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, offset, contentLength);
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Synchronous send that returns OkHttp's Response directly; it skips the token caching,
     * parsing and relogin handling that enqueue performs.
     */
    public Response execute() throws IOException {
        return okHttpClient.newCall(request).execute();
    }

    public void enqueue(ResultCallback resultCallback) {
        enqueue(resultCallback, null);
    }

    public void enqueue(final ResultCallback callback, final Class clz) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log(e.getLocalizedMessage());
                // Any transport-level failure, such as a timeout or no connection, is reported to
                // the callback as code 404 with an empty message.
                dispatchFailure(404, "", callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; the same text is then logged and either parsed
                // or returned raw.
                String text = response.body().string();
                Logger.log(text);
                try {
                    String token = response.header("token");
                    if (!TextUtils.isEmpty(token)) {
                        // A token sent in a response header replaces the cached one, and the next
                        // build() reads it from the cache into the encrypted token parameter.
                        CacheManager.peekInstance().put("token", token);
                    }
                    HttpResult result = new HttpResult();
                    result.httpStatus = response.code();
                    if (plainResponse) {
                        result.rawJson = text;
                        result.code = response.code();
                    } else {
                        result.parse(text, clz);
                    }
                    // In parsed mode, result.code comes from the response body, not from the HTTP
                    // status; in plain mode the two are the same.
                    if (result.code != 200) {
                        // 401/402：自动重新登录后重试请求
                        if (result.code == 401 || result.code == 402) {
                            // The counter lives on the AccountManager singleton, so every request
                            // shares it. Example: attempts at 0 and 1 trigger a relogin; at 2 the
                            // else branch resets it to 0 and passes the error on.
                            if (AccountManager.getInstance(null).reloginAttempts < maxRetries) {
                                AccountManager.getInstance(null).reloginAttempts++;
                                AccountManager.getInstance(null).autoLogin(new AccountManager.LoginCallback() {
                                    @Override
                                    public void onSuccess(UserInfo userInfo) {
                                        AccountManager.getInstance(null).setUserInfo(userInfo);
                                        // The request is rebuilt rather than re-sent, so the new
                                        // login's token and a fresh encryption key go into the
                                        // retry.
                                        builder.build().enqueue(callback, clz);
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        AccountManager.getInstance(null).logout();
                                        // A failed automatic login logs the user out and reports
                                        // 401 to the original callback, whatever code the login
                                        // returned.
                                        dispatchFailure(401, "需要重新登录", callback);
                                    }
                                });
                            } else {
                                AccountManager.getInstance(null).reloginAttempts = 0;
                                dispatchFailure(result.code, result.msg, callback);
                            }
                        } else {
                            AccountManager.getInstance(null).reloginAttempts = 0;
                            dispatchFailure(result.code, result.msg, callback);
                        }
                    } else {
                        // Success needs either a parsed result object or no target class at all.
                        // Example: clz given but the payload parsed to null, so the caller gets
                        // failure 1000.
                        if (result.result != null || clz == null) {
                            dispatchResponse(result.httpStatus, result, callback);
                        } else {
                            dispatchFailure(1000, "", callback);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors and errors from the relogin setup are both reported as 1000
                    // with an empty message.
                    dispatchFailure(1000, "", callback);
                }
            }
        });
    }

    /**
     * Copies each entry into a JSONObject; an entry whose put throws is logged and left out, and a
     * null map gives an empty object.
     */
    public static JSONObject mapToJson(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        if (null != params) {
            Set<String> set = params.keySet();
            for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = params.get(key);
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * Same conversion as mapToJson but returns the text; the result is at least "{}", so it is
     * never empty.
     */
    public static String mapToJsonString(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        if (null != params) {
            Set<String> set = params.keySet();
            for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = params.get(key);
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Joins entries as key=value with "&" and does no URL encoding. Example: {a=1, b=x} gives
     * "a=1&b=x", in HashMap iteration order, and a null value is written as "null". params must
     * not be null.
     */
    private static String buildQuery(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                builder.append("&");
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * The callback is always invoked on the handler's thread; a null callback means the result is
     * dropped silently.
     */
    private synchronized void dispatchFailure(final int code, final String msg, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(code, msg);
                }
            }
        });
    }

    /**
     * On success the callback receives the HTTP status rather than result.code, together with the
     * full HttpResult.
     */
    private synchronized void dispatchResponse(final int httpStatus, final HttpResult result, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(httpStatus, result);
                }
            }
        });
    }

    /**
     * Default configuration is a signed POST with a form media type and signRequest on; postJson,
     * postText and postSigned change only the method and mode.
     */
    public static final class Builder {
        private Object tag;
        private String method = METHOD_POST;
        private String url;
        private Map<String, Object> params;
        private MediaType mediaType = FORM_TYPE;
        Map<String, String> headers;
        private boolean signRequest = true;
        private int mode = MODE_SIGNED;
        private boolean plain = false;

        public Map<String, Object> getParams() {
            return params;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        /**
         * Uses the source's path as url and its method as the OkHttp tag, and replaces any params
         * set before.
         */
        public Builder fromSource(ApiRequest request) {
            url = request.getPath();
            tag = request.getMethod();
            params = request.getParams();
            return this;
        }

        public Builder addParam(String key, Object val) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, val);
            return this;
        }

        public Builder setSignRequest(boolean signRequest) {
            this.signRequest = signRequest;
            return this;
        }

        public MediaType getMediaType() {
            return mediaType;
        }

        public Builder postJson() {
            method = METHOD_POST;
            mode = MODE_JSON;
            return this;
        }

        public Builder postSigned() {
            method = METHOD_POST;
            mode = MODE_SIGNED;
            return this;
        }

        /**
         * Changes only the method; mode is kept but matters only for POST.
         */
        public Builder get() {
            method = METHOD_GET;
            return this;
        }

        public Builder postText() {
            method = METHOD_POST;
            mode = MODE_TEXT;
            return this;
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public String getMethod() {
            return method;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String key, String val) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, val);
            return this;
        }

        public String getUrl() {
            return url;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Copied to the built request's plainResponse field.
         */
        public Builder setPlain(boolean plain) {
            this.plain = plain;
            return this;
        }

        /**
         * build() can run more than once on the same Builder (see the 401/402 retry); each run
         * adds or overwrites the "token" entry in params and generates a new DES key.
         */
        public HttpRequest build() {
            StringBuilder urlBuilder = new StringBuilder(url);
            Request.Builder requestBuilder = new Request.Builder();
            HttpRequest request = null;
            if (!url.contains("http")) {
                urlBuilder.insert(0, "http://");
            }
            // build() adds the token parameter below, so params must exist even when the caller
            // set none.
            if (params == null) {
                params = new HashMap<>();
            }
            String token = (String) CacheManager.peekInstance().get("token");
            String uuid = (String) CacheManager.peekInstance().get("HeaderUUID");
            GameInfo gameInfo = (GameInfo) CacheManager.peekInstance().get(ApiUrls.GAME_INFO_KEY);
            // If key generation throws, desKey stays a zero-length array and the exception is only
            // logged.
            byte[] desKey = new byte[]{};
            try {
                desKey = TripleDesUtils.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, Object> headerParams = new HashMap<>();
            headerParams.put("uuid", uuid);
            if (!TextUtils.isEmpty(token)) {
                headerParams.put("token", token);
            }
            if (gameInfo != null) {
                headerParams.put("appKey", gameInfo.appKey);
                headerParams.put("channelId", gameInfo.channelId);
            }
            headerParams.put(EMPTY,3);
            headerParams.put("gamePlatform", "android");
            // The copy leaves the token out of the logged header parameters; the original map
            // still holds it for encryption.
            Map<String, Object> logParams = new HashMap<>(headerParams);
            logParams.remove("token");
            Logger.log("headerParams" + logParams.toString());
            // 通用Header数据加密后作为token参数
            addParam("token", buildTokenParam(headerParams, desKey));

            //BODY
            switch (method) {
                case METHOD_GET:
                    // params always holds at least the token entry at this point, so a GET with
                    // signRequest on always gets a query string; with signRequest off, no
                    // parameters are sent at all.
                    if (signRequest && params != null && params.size() > 0) {
                        urlBuilder.append("?").append(buildQuery(params));
                    }
                    requestBuilder.get();
                    // For GET, the HttpRequest object carries no body; it exists to hold the
                    // OkHttp Request and to dispatch callbacks.
                    request = new HttpRequest(FORM_TYPE, EMPTY);
                    break;
                case METHOD_POST:
                    if (mode == MODE_JSON) {
                        request = new HttpRequest(JSON_TYPE, mapToJsonString(params));
                    } else if (mode == MODE_SIGNED) {
                        // The same desKey that encrypted the token parameter encrypts the whole
                        // parameter map here, including that token entry.
                        Map<String, Object> signedParams = buildSignedParams(params, desKey);
                        request = new HttpRequest(FORM_TYPE, buildQuery(signedParams));
                    } else {//不需要签名
                        request = new HttpRequest(FORM_TYPE, buildQuery(params));
                    }
                    // This object is the RequestBody itself, so OkHttp calls contentType,
                    // contentLength and writeTo on it.
                    requestBuilder.post(request);
                    break;
                default:
                    requestBuilder.get();
                    request = new HttpRequest(FORM_TYPE, EMPTY);
                    break;
            }
            //URL
            requestBuilder.url(urlBuilder.toString());
            //TAG
            if (tag != null) {
                requestBuilder.tag(tag);
            }
            //HEADER
            if (headers != null) {
                // Headers.of replaces all headers on the request builder with the custom map;
                // nothing else sets headers here.
                requestBuilder.headers(Headers.of(headers));
                Logger.log("headers=" + headers.toString());
            }
            Request okRequest = requestBuilder.build();
            Logger.log(urlBuilder.toString() + new String(request.content));
            request.plainResponse = plain;
            request.setRequest(okRequest);
            // Linking back to this Builder is what lets enqueue rebuild the call after an
            // automatic login.
            request.setBuilder(this);
            return request;
        }
    }

    /**
     * Turns the map into JSON, encrypts it with Triple-DES, then Base64-encodes and URL-encodes
     * it. Any exception gives "" as the result. getBytes() here uses the platform default charset.
     */
    public static String buildTokenParam(Map<String, Object> params, byte[] desKey) {
        String tokenData = "";
        try {
            String json = mapToJsonString(params);
            if (!TextUtils.isEmpty(json)) {
                byte[] encrypted = TripleDesUtils.encrypt(json.getBytes(), desKey);
                tokenData = java.net.URLEncoder.encode(Base64Util.encode(encrypted), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokenData;
    }

    /**
     * Returns a map with "data", the encrypted, Base64 and URL-encoded JSON of the parameters, and
     * "sign", desKey encrypted through RsaUtils and encoded the same way. If a step throws, the
     * map holds only the fields that were added before the exception.
     */
    public static Map<String, Object> buildSignedParams(Map<String, Object> plainParams, byte[] desKey) {
        Map<String, Object> params = new HashMap<>();
        try {
            String json = mapToJsonString(plainParams);
            if (!TextUtils.isEmpty(json)) {
                byte[] encrypted = TripleDesUtils.encrypt(json.getBytes(), desKey);
                Logger.log(json);
                String data = java.net.URLEncoder.encode(Base64Util.encode(encrypted), "utf-8");
                params.put("data", data);
                byte[] encryptedKey = RsaUtils.encryptWithPublicKey(desKey, Base64Util.decode(EMPTY));
                String sign = java.net.URLEncoder.encode(Base64Util.encode(encryptedKey), "utf-8");
                params.put("sign", sign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
