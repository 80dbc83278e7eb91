package com.elvovia.ad.internal.http.client;

import com.elvovia.ad.internal.FiveException;

/**
 * What an HttpClient request reports. Each request ends with exactly one of onClientClosed,
 * onClientError and onClientAborted.
 */
public interface HttpClientCallback {
    /** a 206 response whose data starts at offset; the data is part index of count */
    void onResponseHeaders(int offset, int index, int count);

    /** a 200 response: the whole resource follows */
    void onStreamOpened();

    /** a 416 response: the range starts at or past totalSize */
    void onRangeResponse(int totalSize);

    void onData(byte[] data, int size);

    void onClientClosed();

    void onClientError(FiveException error);

    /** the request ended because it was cancelled */
    void onClientAborted();
}
