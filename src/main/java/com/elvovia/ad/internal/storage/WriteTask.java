/*
 * Handler task that writes length bytes of data, starting at offset, to the writer's stream and
 * then signals onWritten. Failures go through StorageFileWriter.reportError, which notifies
 * onWriterFailed and closes the stream.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;

import java.io.FileOutputStream;
import java.io.IOException;

public class WriteTask implements Runnable {
    public final StorageFileWriter writer;
    public final byte[] data;
    public final int offset;
    public final int length;

    public WriteTask(StorageFileWriter writer, byte[] data, int offset, int length) {
        this.writer = writer;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void run() {
        FileOutputStream s = this.writer.stream;
        // A null stream means the writer was already closed, for example by an earlier failed
        // task.
        if (s == null) {
            FiveException exception = new FiveException(ErrorCode.FILE_WRITER_WRITE_CLOSED_OR_BROKEN_WRITER);
            StorageFileWriter.reportError(this.writer, exception);
            return;
        }
        try {
            s.write(data, offset, length);
        } catch (IOException e) {
            FiveException exception = new FiveException(ErrorCode.FILE_WRITER_FILE_OUTPUT_STREAM_WRITE_ERROR);
            StorageFileWriter.reportError(this.writer, exception);
            return;
        }
        // Reached only after a successful write, because every error path returns before this
        // line.
        writer.listener.onWritten();
    }
}
