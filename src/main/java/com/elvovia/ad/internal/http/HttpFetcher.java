/*
 * Performs HTTP requests synchronously on the calling thread through a ConnectionClient. A request
 * is created, started, checked for status, and then either read fully into memory (2xx), followed
 * to its Location (3xx, up to 20 hops) or returned with only its status. Text-like bodies are
 * decoded with Constants.CHARSET and other bodies stay as bytes. Every failure at any step becomes
 * an HttpResponse built from the URL alone, whose succeeded flag is false, so callers never see an
 * exception.
 */
package com.elvovia.ad.internal.http;

import com.elvovia.ad.internal.Constants;
import com.elvovia.ad.internal.http.connection.ConnectionClient;
import com.elvovia.ad.internal.http.connection.ConnectionRequest;
import com.elvovia.ad.internal.util.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * performs a request synchronously on the calling thread and returns the result as return value.
 */
public class HttpFetcher {
    public final ConnectionClient connectionClient;

    public HttpFetcher(ConnectionClient connectionClient) {
        this.connectionClient = connectionClient;
    }

    /**
     * @return a failed response if the request failed
     */
    public HttpResponse get(final String url) {
        return request(url, "GET", null);
    }

    /**
     * @return a failed response if the request failed
     */
    public final HttpResponse request(final String url, final String method, final String body) {
        // Twenty is the redirect budget that request counts down on each hop.
        return request(url, method, body, 20);
    }

    /**
     * Follows at most redirectsLeft redirects; past them the last redirect status is kept.
     */
    private HttpResponse request(final String url, final String method, final String body, final int redirectsLeft) {
        // The request accepts gzip and deflate encodings and gets two limits of 10000 each. A
        // failed Result at this step or any later step is turned into a failed response rather
        // than thrown.
        Result<ConnectionRequest> created = connectionClient.createRequest(url, method, body, null,
                "gzip, deflate",
                10000, 10000);
        if (!created.isSuccess) {
            return new HttpResponse(url);
        }
        ConnectionRequest request = created.value;
        Result<Void> started = request.start();
        if (!started.isSuccess) {
            return new HttpResponse(url);
        }
        Result<Integer> status = request.getStatusCode();
        if (!status.isSuccess) {
            // From here on a request exists, so each early return closes it before building the
            // failed response.
            request.close();
            return new HttpResponse(url);
        }
        final int statusCode = status.value;

        HttpResponse returnValue;
        if (200 <= statusCode && statusCode < 300) {
            // success. read the content
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The body is copied 16384 bytes at a time. A read that fails part-way discards
            // everything read so far and returns a failed response.
            final byte[] tmp = new byte[16384];
            while (true) {
                Result<Integer> read = request.read(tmp);
                if (!read.isSuccess) {
                    request.close();
                    return new HttpResponse(url);
                }
                int bytesRead = read.value;
                // A read count of zero or less marks the end of the body.
                if (bytesRead <= 0) {
                    break;
                }
                bos.write(tmp, 0, bytesRead);
            }
            try {
                bos.flush();
            } catch (IOException e) {
                request.close();
                return new HttpResponse(url);
            }
            byte[] content = bos.toByteArray();
            String contentType = request.connection.getContentType();
            // Matching is by substring, so "text/html; charset=..." and "application/javascript"
            // both become text. A missing content type always keeps the raw bytes.
            if (contentType != null &&
                    (contentType.contains("text/") || contentType.contains("javascript") || contentType.contains("ecmascript") || contentType.contains("application/json"))) {
                String contentText = new String(content, Constants.CHARSET);
                returnValue = new HttpResponse(url, statusCode, contentType, contentText);
            } else {
                returnValue = new HttpResponse(url, statusCode, contentType, content);
            }
        } else if (300 <= statusCode && statusCode < 400) {
            // redirection
            String contentLocation = request.connection.getHeaderField("Location");
            // With no Location header, or once the budget reaches zero, the 3xx status is returned
            // without content. For example, after 20 followed hops the 21st redirect is returned
            // as is.
            if (contentLocation == null || redirectsLeft == 0) {
                returnValue = new HttpResponse(url, statusCode);
            } else {
                try {
                    URL oldUrl = new URL(url);
                    // A relative Location such as "/next" is resolved against the current URL's
                    // scheme and host.
                    URL newUrl = new URL(oldUrl, contentLocation); //allows both relative and absolute paths
                    // Every followed redirect becomes a GET with no body, whatever the original
                    // method was. This connection stays open until the nested request returns and
                    // is closed afterwards.
                    returnValue = request(newUrl.toString(), "GET", null, redirectsLeft - 1);
                } catch (MalformedURLException e) {
                    returnValue = new HttpResponse(url, statusCode);
                }
            }
        } else {
            // any other status: no content is read.
            returnValue = new HttpResponse(url, statusCode);
        }
        request.close();
        return returnValue;
    }
}
