/*
 * Describes the three pieces a request source supplies, so that a builder can be filled from any
 * object that exposes them.
 */
package app.http;

import java.util.Map;

/**
 * A request described by its path, its method (kept as the request tag) and its parameters;
 * HttpRequest.Builder.fromSource copies them into the builder.
 */
public interface ApiRequest {
    String getPath();

    String getMethod();

    Map<String, Object> getParams();
}
