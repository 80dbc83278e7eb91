/*
 * Wraps a file input stream whose skip, read and close work all run as tasks posted to one
 * Handler. Errors go to the listener's error callback after the listener is cast to
 * PartialCacheSession. open creates the stream and queues a SkipTask at once, so the skip runs
 * before any ReadTask or CloseTask posted later to the same handler. The stream field doubles as
 * the open flag: it is null after a successful close.
 */
package com.elvovia.ad.internal.storage;

import android.os.Handler;

import com.elvovia.ad.DiagnosticLogger;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheSession;
import com.elvovia.ad.internal.util.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageFileReader {
    public final static byte[] EMPTY_BYTES = new byte[0];

    public final Handler handler;
    public FileInputStream stream;

    public interface ReadCallback {
    }

    public final ReadCallback listener;

    /**
     * Returns a failure Result only when the file cannot be opened; skip failures arrive later
     * through the listener.
     */
    public static Result<StorageFileReader> open(File file, int skipBytes, Handler handler, ReadCallback listener, DiagnosticLogger logger) {
        FileInputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return Result.failure(new FiveException(ErrorCode.FILE_READER_FILE_INPUT_STREAM_CONSTRUCT_ERROR));
        }
        StorageFileReader reader = new StorageFileReader(stream, handler, listener, logger);
        reader.handler.post(new SkipTask(reader, skipBytes));
        return Result.success(reader);
    }

    public StorageFileReader(FileInputStream stream, Handler handler, ReadCallback listener, DiagnosticLogger logger) {
        this.stream = stream;
        this.handler = handler;
        this.listener = listener;
    }

    public static void closeReader(StorageFileReader reader) {
        reader.close();
    }

    public static void reportErrorAndClose(StorageFileReader reader, FiveException exception) {
        ((PartialCacheSession) reader.listener).listener.onError(exception);
        reader.close();
    }

    public final void close() {
        // Closing twice is a no-op once the stream has been set to null.
        if (this.stream == null) {
            return;
        }
        try {
            this.stream.close();
        } catch (IOException e) {
            FiveException exception = new FiveException(ErrorCode.FILE_READER_CLOSE_INPUT_STREAM_ERROR,
                    "fail to close file input stream", e);
            ((PartialCacheSession) this.listener).listener.onError(exception);
            // On a close failure the stream stays non-null, so a later close tries again.
            return;
        }
        this.stream = null;
    }
}
