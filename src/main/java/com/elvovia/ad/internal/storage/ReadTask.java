/*
 * Handler task that reads one chunk of up to length bytes from a reader's open stream and hands it
 * to the reader's listener, which it casts to PartialCacheSession. Every failure path goes through
 * StorageFileReader.reportErrorAndClose, so the reader is closed afterwards and later tasks see a
 * null stream.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheSession;

import java.io.FileInputStream;
import java.io.IOException;

public class ReadTask implements Runnable {
    public final StorageFileReader reader;
    public final int length;

    public ReadTask(StorageFileReader reader, int length) {
        this.reader = reader;
        this.length = length;
    }

    @Override
    public void run() {
        // A negative length would make the array allocation below throw
        // NegativeArraySizeException, so it is rejected first.
        if (length < 0) {
            FiveException exception = new FiveException(ErrorCode.FILE_READER_READ_NEGATIVE_LENGTH,
                    String.format("Request length: %d", length), null);
            StorageFileReader.reportErrorAndClose(reader, exception);
            return;
        }
        FileInputStream s = this.reader.stream;
        // A null stream means the reader was already closed.
        if (s == null) {
            FiveException exception =
                    new FiveException(ErrorCode.FILE_READER_READ_CLOSED_OR_BROKEN_READER);
            StorageFileReader.reportErrorAndClose(this.reader, exception);
            return;
        }
        byte[] data = new byte[length];
        try {
            // read returns -1 at end of file and may fill fewer than length bytes; only the first
            // n bytes of data are valid, e.g. length 4096 near the end of the file may give n
            // 1200.
            int n = s.read(data);
            // end of stream or nothing read
            if (n <= 0) {
                ((PartialCacheSession) this.reader.listener).onDataRead(this.reader, StorageFileReader.EMPTY_BYTES, 0);
            } else {
                ((PartialCacheSession) this.reader.listener).onDataRead(this.reader, data, n);
            }
            ((PartialCacheSession) this.reader.listener).onReadComplete();
        } catch (IOException e) {
            FiveException exception = new FiveException(ErrorCode.FILE_READER_FILE_INPUT_STREAM_READ_ERROR);
            StorageFileReader.reportErrorAndClose(this.reader, exception);
        }
    }
}
