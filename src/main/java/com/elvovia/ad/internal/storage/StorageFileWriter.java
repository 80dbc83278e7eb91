/*
 * Wraps an appending file output stream whose truncate, write and close steps run as tasks on one
 * Handler, reporting failures to a WriterCallback. open queues a TruncateTask that cuts the file
 * to skipBytes, so later WriteTasks append from that position. scheduleClose queues the close
 * behind writes already posted. A null stream marks the writer as closed.
 */
package com.elvovia.ad.internal.storage;

import android.os.Handler;
import android.util.Log;

import com.elvovia.ad.DiagnosticLogger;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.util.Result;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageFileWriter {
    public final Handler handler;
    public FileOutputStream stream;

    public interface WriterCallback {
        void onWriterFailed(FiveException e);
        void onWritten();
    }

    public final WriterCallback listener;

    public final DiagnosticLogger logger;

    public static Result<StorageFileWriter> open(File file, int skipBytes, Handler handler, WriterCallback listener, DiagnosticLogger logger) {
        FileOutputStream stream;
        try {
            // Append mode makes each write land at the end of the file, which after truncation is
            // at skipBytes; e.g. a 5000-byte file with skipBytes 2000 is cut to 2000 bytes, and
            // the next write starts there.
            stream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            return Result.failure(new FiveException(ErrorCode.FILE_WRITER_FILE_OUTPUT_STREAM_CONSTRUCT_ERROR));
        }
        StorageFileWriter writer = new StorageFileWriter(stream, handler, listener, logger);
        writer.handler.post(new TruncateTask(writer, skipBytes));
        return Result.success(writer);
    }

    public StorageFileWriter(FileOutputStream stream, Handler handler, WriterCallback listener, DiagnosticLogger logger) {
        this.stream = stream;
        this.handler = handler;
        this.listener = listener;
        this.logger = logger;
    }

    public static void closeWriter(StorageFileWriter writer) {
        writer.closeStream();
    }

    public static void reportError(StorageFileWriter writer, FiveException exception) {
        writer.listener.onWriterFailed(exception);
        writer.closeStream();
    }

    public void scheduleClose() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                closeWriter(StorageFileWriter.this);
            }
        });
    }

    public final void closeStream() {
        if (this.stream == null) {
            return;
        }
        try {
            this.stream.close();
        } catch (IOException e) {
            this.logger.logError(StorageFileWriter.class.getName(), Log.getStackTraceString(e));
        }
        // Unlike the reader, the stream is cleared even when close throws, and that failure is
        // only logged, not reported to the listener.
        this.stream = null;
    }
}
