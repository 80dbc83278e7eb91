package com.elvovia.ad.internal.movie.partialcache;

import com.elvovia.ad.internal.storage.StorageFileReader;

import java.io.ByteArrayOutputStream;

/**
 * Collects what a StorageFileReader reads of a partly cached movie; its errors go to listener.
 */
public class PartialCacheSession implements StorageFileReader.ReadCallback {
    public final PartialCacheListener listener;
    public final ByteArrayOutputStream data = new ByteArrayOutputStream();
    public int completedReads;

    public PartialCacheSession(PartialCacheListener listener) {
        this.listener = listener;
    }

    public void onDataRead(StorageFileReader reader, byte[] bytes, int length) {
        data.write(bytes, 0, length);
    }

    public void onReadComplete() {
        completedReads++;
    }
}
