package com.elvovia.ad.internal.http;

import com.elvovia.ad.internal.Constants;

public class HttpResponse {
    public final boolean succeeded;
    public int statusCode;

    /**
     * bodyText is populated instead of bodyBytes when the content type of the response
     * is text/*, javascript, ecmascript or application/json. To retrieve
     * the body as text in either case, call getBodyText().
     */
    public String bodyText;

    /**
     * bodyBytes is populated instead of bodyText for other content types.
     */
    public byte[] bodyBytes;

    /**
     * A successful response with a text body. url and mimeType are accepted but not stored.
     */
    public HttpResponse(final String url, final int statusCode, final String mimeType, final String bodyText) {
        this.succeeded = true;
        this.statusCode = statusCode;
        this.bodyText = bodyText;
        bodyBytes = null;
    }

    public HttpResponse(final String url, final int statusCode, final String mimeType, final byte[] bodyBytes) {
        this.succeeded = true;
        this.statusCode = statusCode;
        this.bodyText = null;
        this.bodyBytes = bodyBytes;
    }

    public HttpResponse(final String url, final int statusCode) {
        this.succeeded = true;
        this.statusCode = statusCode;
        bodyText = null;
        bodyBytes = null;
    }

    /**
     * A failed request: statusCode stays 0 and both bodies stay null.
     */
    public HttpResponse(final String url) {
        this.succeeded = false;
    }

    /**
     * always returns the body in text
     * @return null if there was no response body, otherwise a string of the body
     */
    public String getBodyText() {
        // Bytes are decoded with Constants.CHARSET, the charset the fetcher uses for text bodies,
        // so both paths yield the same text.
        if (bodyText != null) {
            return bodyText;
        } else if (bodyBytes != null) {
            return new String(bodyBytes, Constants.CHARSET);
        } else {
            return null;
        }
    }
}
