/*
 * Wraps one HttpURLConnection for a single request, used in a fixed order. start sends the body or
 * connects, getStatusCode reads the status, and repeated read calls stream the body, opening and
 * decoding the input stream on the first call. Every step reports IO and runtime failures as a
 * failed Result carrying the URL, and close disconnects.
 */
package com.elvovia.ad.internal.http.connection;

import com.elvovia.ad.internal.Constants;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.util.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * One request on its connection: start() sends it, then the status and the decoded body are read.
 */
public class ConnectionRequest {
    public final HttpURLConnection connection;
    private final String body;
    /**
     * Null until the first read; after that it holds the possibly decompressing stream that later
     * reads reuse.
     */
    private InputStream input;

    ConnectionRequest(HttpURLConnection connection, String body) {
        this.connection = connection;
        this.body = body;
    }

    public Result<Void> start() {
        try {
            // A body turns on output and is written as UTF-8; the stream is closed before the
            // status is read.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body.getBytes(Constants.CHARSET));
                }
            } else {
                connection.connect();
            }
            return Result.success(null);
        } catch (IOException | RuntimeException e) {
            return Result.failure(new FiveException(ErrorCode.HTTP_CONNECTION_START_FAILED, "URL: " + connection.getURL(), e));
        }
    }

    public Result<Integer> getStatusCode() {
        try {
            return Result.success(connection.getResponseCode());
        } catch (IOException | RuntimeException e) {
            return Result.failure(new FiveException(ErrorCode.HTTP_CONNECTION_GET_STATUS_CODE_FAILED, "URL: " + connection.getURL(), e));
        }
    }

    /**
     * Reads the body, decoded by its Content-Encoding, into buffer.
     *
     * @return the number of bytes read; 0 or less at the end of the body
     */
    public Result<Integer> read(byte[] buffer) {
        try {
            if (input == null) {
                input = connection.getInputStream();
                String encoding = connection.getContentEncoding();
                // gzip and deflate bodies are unwrapped here; any other encoding, or none, is read
                // as it arrives.
                if ("gzip".equalsIgnoreCase(encoding)) {
                    input = new GZIPInputStream(input);
                } else if ("deflate".equalsIgnoreCase(encoding)) {
                    input = new InflaterInputStream(input);
                }
            }
            // input.read gives -1 at the end of the body, which HttpClient takes as the end.
            return Result.success(input.read(buffer));
        } catch (IOException | RuntimeException e) {
            return Result.failure(new FiveException(ErrorCode.HTTP_CONNECTION_READ_FAILED, "URL: " + connection.getURL(), e));
        }
    }

    public void close() {
        connection.disconnect();
    }
}
