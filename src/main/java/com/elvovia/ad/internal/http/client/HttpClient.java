/*
 * Each requestRange call runs one ranged download on a new thread. fetch creates and starts the
 * request and sorts the response by its status and Content-Range header. It then streams 16 KB
 * chunks to the callback until the body ends or cancel is called. cancel may come from another
 * thread: it sets the flag and closes the live connection, and end turns any outcome into exactly
 * one closing callback.
 */
package com.elvovia.ad.internal.http.client;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.http.connection.ConnectionClient;
import com.elvovia.ad.internal.http.connection.ConnectionRequest;
import com.elvovia.ad.internal.util.Result;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a byte range of one resource on its own thread and reports it to the callback.
 */
public class HttpClient {
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-\\d+/\\d+|bytes \\*/(\\d+)");

    public final ResourceDescriptor resource;
    public final HttpClientCallback callback;
    public final ConnectionClient connectionClient;
    private volatile boolean cancelled;
    private volatile ConnectionRequest request;

    public HttpClient(ResourceDescriptor resource, HttpClientCallback callback, ConnectionClient connectionClient) {
        this.resource = resource;
        this.callback = callback;
        this.connectionClient = connectionClient;
    }

    /**
     * Requests length bytes from offset; a length of 0 asks for the rest of the resource.
     */
    public void requestRange(final int offset, final int length) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, offset 100 and length 50 give bytes=100-149, while length 0 gives
                // the open range bytes=100-.
                fetch("bytes=" + offset + "-" + (length > 0 ? String.valueOf(offset + length - 1) : ""));
            }
        }, "HttpClient").start();
    }

    public void cancel() {
        cancelled = true;
        // The field is read once into a local, so the null check and the close act on the same
        // request.
        ConnectionRequest current = request;
        if (current != null) {
            current.close();
        }
    }

    private void fetch(String range) {
        Result<ConnectionRequest> created = connectionClient.createRequest(resource.name, "GET", null,
                Collections.singletonMap("Range", range), null, 10000, 10000);
        if (!created.isSuccess) {
            end(created.error);
            return;
        }
        request = created.value;
        Result<Void> started = request.start();
        if (!started.isSuccess) {
            end(started.error);
            return;
        }
        Result<Integer> status = request.getStatusCode();
        if (!status.isSuccess) {
            end(status.error);
            return;
        }
        // String.valueOf turns a missing header into "null", which never matches, so the response
        // counts as having no range.
        Matcher contentRange = CONTENT_RANGE.matcher(String.valueOf(request.connection.getHeaderField("Content-Range")));
        boolean hasRange = contentRange.matches();
        if (status.value == 206 && hasRange && contentRange.group(1) != null) {
            callback.onResponseHeaders(Integer.parseInt(contentRange.group(1)), 0, 1);
        } else if (status.value == 200) {
            callback.onStreamOpened();
        } else if (status.value == 416 && hasRange && contentRange.group(2) != null) {
            callback.onRangeResponse(Integer.parseInt(contentRange.group(2)));
            // A 416 that carries its total size ends as closed, not as an error.
            end(null);
            return;
        } else {
            end(new FiveException(ErrorCode.HTTP_CLIENT_UNEXPECTED_RESPONSE,
                    "Status: " + status.value + ", URL: " + resource.name, null));
            return;
        }
        byte[] buffer = new byte[16384];
        while (!cancelled) {
            Result<Integer> read = request.read(buffer);
            if (!read.isSuccess) {
                end(read.error);
                return;
            }
            if (read.value <= 0) {
                break;
            }
            // The buffer is reused on the next read, so each chunk is handed on as its own copy.
            callback.onData(Arrays.copyOf(buffer, read.value), read.value);
        }
        end(null);
    }

    // A cancelled request ends as aborted whatever happened; otherwise as closed or with the error.
    private void end(FiveException error) {
        // request is still null when creating it failed.
        if (request != null) {
            request.close();
        }
        if (cancelled) {
            callback.onClientAborted();
        } else if (error != null) {
            callback.onClientError(error);
        } else {
            callback.onClientClosed();
        }
    }
}
