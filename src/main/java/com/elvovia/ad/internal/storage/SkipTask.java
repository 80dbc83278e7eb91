/*
 * Handler task that advances a reader's stream by skipBytes before any reading, reporting an error
 * and closing the reader if that cannot be done.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;

import java.io.IOException;

public class SkipTask implements Runnable {
    public final StorageFileReader reader;
    public final long skipBytes;

    public SkipTask(StorageFileReader reader, long skipBytes) {
        this.reader = reader;
        this.skipBytes = skipBytes;
    }

    @Override
    public void run() {
        long sum = 0;
        int count = 0;
        // FileInputStream#skip() skips N bytes where N is less than or equal to the specified argument.
        while (sum < skipBytes && count < 16) {
            try {
                sum += reader.stream.skip(skipBytes - sum);
                count += 1;
            } catch (IOException e) {
                StorageFileReader.reportErrorAndClose(reader, new FiveException(ErrorCode.FILE_READER_FILE_INPUT_STREAM_SKIP_ERROR));
                return;
            }
        }
        if (sum < skipBytes) {
            StorageFileReader.reportErrorAndClose(reader, new FiveException(ErrorCode.FILE_READER_FILE_INPUT_STREAM_SKIP_EXCEED_THRESHOLD));
        }
    }
}
