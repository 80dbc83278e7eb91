/*
 * Handler task that cuts the writer's file to size bytes through its channel, so appended writes
 * resume at that offset. FileChannel.truncate leaves a file no longer than size unchanged, and an
 * I/O failure is reported and closes the writer.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class TruncateTask implements Runnable {
    public final StorageFileWriter writer;
    public final int size;

    public TruncateTask(StorageFileWriter writer, int size) {
        this.writer = writer;
        this.size = size;
    }

    @Override
    public void run() {
        FileOutputStream os = this.writer.stream;
        FileChannel channel = os.getChannel();
        try {
            channel.truncate(size);
        } catch (IOException e) {
            StorageFileWriter.reportError(this.writer, new FiveException(ErrorCode.FILE_WRITER_FILE_OUTPUT_STREAM_TRUNCATE_ERROR));
        }
    }
}
