/*
 * Builds a configured but unconnected request. The method, both timeouts, the optional
 * Accept-Encoding and any extra headers are set here. Any failure comes back as a failed Result
 * carrying the URL rather than as an exception.
 */
package com.elvovia.ad.internal.http.connection;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.util.Result;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Makes HTTP requests over HttpURLConnection.
 */
public class ConnectionClient {

    /**
     * @param headers extra request headers, or null
     * @param acceptEncoding the Accept-Encoding header, or null; the response is decoded accordingly
     */
    public Result<ConnectionRequest> createRequest(String url, String method, String body, Map<String, String> headers,
                                                   String acceptEncoding, int connectTimeoutMs, int readTimeoutMs) {
        try {
            // The cast throws a RuntimeException for a non-HTTP URL, which the catch turns into a
            // failure.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // Redirects are not followed, so a 3xx status reaches the caller; HttpClient treats it
            // as an unexpected response.
            connection.setInstanceFollowRedirects(false);
            if (acceptEncoding != null) {
                connection.setRequestProperty("Accept-Encoding", acceptEncoding);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Nothing is sent yet; ConnectionRequest.start opens the connection.
            return Result.success(new ConnectionRequest(connection, body));
        } catch (IOException | RuntimeException e) {
            return Result.failure(new FiveException(ErrorCode.HTTP_CONNECTION_CREATE_FAILED, "URL: " + url, e));
        }
    }
}
