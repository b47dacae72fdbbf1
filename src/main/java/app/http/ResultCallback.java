/*
 * Two overloads are told apart by the type of the second argument: String for failures and
 * HttpResult for successes.
 */
package app.http;

/**
 * Gets a request's outcome on the main thread: the error form (code and message) or the parsed
 * result (HTTP status and the HttpResult).
 */
public interface ResultCallback {
    void onResult(int code, String msg);

    void onResult(int code, HttpResult result);
}
