/*
 * Runnable that closes a reader when the handler runs it, so the close follows any reads queued
 * earlier.
 */
package com.elvovia.ad.internal.storage;

public class CloseTask implements Runnable {
    public final StorageFileReader reader;

    public CloseTask(StorageFileReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        StorageFileReader.closeReader(this.reader);
    }
}
