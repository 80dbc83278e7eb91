/*
 * Downloads one resource into its cache file on behalf of one or more requesters, resuming from
 * the size already cached. The HttpClient reports headers, data and closing through callbacks.
 * Data is written through a StorageFileWriter, and a completed file is then loaded into the cache.
 * Each outcome is posted to the manager's handler as a remove, requeue or error task. The lock
 * guards the mutable fields, and only the first reported error is passed on.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.cache.CacheFile;
import com.elvovia.ad.internal.cache.LoadCacheTask;
import com.elvovia.ad.internal.http.client.HttpClient;
import com.elvovia.ad.internal.http.client.HttpClientCallback;
import com.elvovia.ad.internal.http.connection.ConnectionClient;
import com.elvovia.ad.internal.storage.StorageFileWriter;
import com.elvovia.ad.internal.storage.WriteTask;
import com.elvovia.ad.internal.util.Result;

import java.util.ArrayList;
import java.util.List;

public class AuxCacheDownloadTask implements HttpClientCallback, StorageFileWriter.WriterCallback, CacheFile.LoadCallback {
    public final ResourceDescriptor resource;
    public final CacheFile cacheFile;
    public final List<AuxCacheRequester> requesters;
    public final ConnectionClient connectionClient;
    public final AuxCacheDownloadManager manager;

    /**
     * Guards client, writer, expectedSize, completed, cancelRequested and finished. Each callback
     * copies what it needs under the lock and then calls other objects outside it.
     */
    public final Object lock;
    // set while the download is running.
    public HttpClient client;

    // set while received data can be written.
    public StorageFileWriter writer;

    // size already cached when the download started
    public int expectedSize;

    // whether the stored data completes the file.
    public boolean completed;

    // cancel was requested.
    public boolean cancelRequested;

    // an error was reported
    public boolean finished;

    public AuxCacheDownloadTask(
            ResourceDescriptor resource,
            CacheFile cacheFile,
            AuxCacheRequester requester,
            ConnectionClient connectionClient,
            AuxCacheDownloadManager manager) {
        this.resource = resource;
        this.cacheFile = cacheFile;
        this.requesters = new ArrayList<>();
        this.requesters.add(requester);
        this.connectionClient = connectionClient;
        this.manager = manager;

        this.lock = new Object();
        this.client = null;
        this.writer = null;
        this.expectedSize = 0;
        this.completed = false;
        this.cancelRequested = false;
        this.finished = false;
    }

    /**
     * Must be called once. A second call while a client is set reports
     * AUXILIARY_RESOURCE_CACHE_DOWNLOADER_START_TWICE instead of starting another request.
     */
    public void start() {
        FiveException error = null;
        synchronized (lock) {
            if (client != null) {
                error = new FiveException(ErrorCode.AUXILIARY_RESOURCE_CACHE_DOWNLOADER_START_TWICE);
            }
        }
        if (error != null) {
            reportError(error);
            return;
        }
        // read the current caching size
        Result<Integer> size = cacheFile.getSize();
        if (!size.isSuccess) {
            reportError(size.error);
            return;
        }
        // The range starts at the cached length. For example, with 4096 bytes already cached the
        // request starts at 4096.
        int offset = size.value;

        HttpClient newClient = new HttpClient(
                resource,
                this,
                connectionClient
        );

        synchronized (lock) {
            this.client = newClient;
            this.expectedSize = offset;
        }
        newClient.requestRange(offset, 0);
    }

    /**
     * The cancelRequested flag makes repeated calls do nothing. Only a client that is already set
     * is cancelled here.
     */
    public void cancel() {
        HttpClient currentClient;
        synchronized (lock) {
            if (cancelRequested) {
                return;
            }
            currentClient = client;
            cancelRequested = true;
        }
        if (currentClient != null) {
            currentClient.cancel();
        }
    }

    @Override
    public void onResponseHeaders(int offset, int index, int count) {
        FiveException error = null;
        synchronized (lock) {
            // A part that starts after the cached length would leave a gap in the file. For
            // example, with 4096 bytes cached, a part at 8192 fails. A part at or before the
            // cached length is accepted and written at the server's offset.
            if (expectedSize < offset) {
                error = new FiveException(ErrorCode.AUXILIARY_RESOURCE_CACHE_DISCONTINUOUS_RESPONSE_DATA);
            }
        }
        if (error != null) {
            fail(error);
            return;
        }
        Result<StorageFileWriter> opened = cacheFile.createWriter(offset, this);
        if (!opened.isSuccess) {
            fail(opened.error);
            return;
        }
        synchronized (lock) {
            writer = opened.value;
            // Only the last part completes the file. For example, with index 2 of count 3 the file
            // is complete.
            completed = index + 1 == count;
        }
    }

    @Override
    public void onStreamOpened() {
        Result<StorageFileWriter> opened = cacheFile.createWriter(0, this);
        if (!opened.isSuccess) {
            fail(opened.error);
            return;
        }
        synchronized (lock) {
            writer = opened.value;
            completed = true;
        }
    }

    @Override
    public void onRangeResponse(int totalSize) {
        synchronized (lock) {
            // A range response whose total equals the cached size means the file was already
            // complete, and no data follows.
            if (expectedSize == totalSize) {
                completed = true;
                return;
            }
        }
        FiveException error = new FiveException(
                ErrorCode.AUXILIARY_RESOURCE_CACHE_RANGE_RESPONSE_ERROR_MISMATCH_DOWNLOADED_FILE_SIZE);
        // reportError is used rather than fail, so the client is not cancelled here.
        reportError(error);
    }

    @Override
    public void onClientError(FiveException error) {
        fail(error);
    }

    @Override
    public void onData(byte[] data, int size) {
        StorageFileWriter currentWriter;
        synchronized (lock) {
            currentWriter = writer;
        }
        if (currentWriter != null) {
            // Every chunk goes to the writer's own handler as a WriteTask, so chunks are written
            // in the order they arrive.
            currentWriter.handler.post(new WriteTask(currentWriter, data, 0, size));
        } else {
            // Data that arrives after the writer was cleared, or before one was opened, ends the
            // download with an error.
            fail(new FiveException(ErrorCode.AUXILIARY_RESOURCE_CACHE_RECEIVE_DATA_UNEXPECTED_WRITER_CLOSE));
        }
    }

    @Override
    public void onClientClosed() {
        StorageFileWriter currentWriter;
        boolean stored;
        synchronized (lock) {
            // Both client and writer are cleared under the lock, so later onData calls find no
            // writer.
            client = null;
            currentWriter = writer;
            writer = null;
            stored = completed;
        }
        if (currentWriter != null) {
            currentWriter.scheduleClose();
        }
        // A complete file is loaded on the cache file's handler, which answers through onReady or
        // onError. An incomplete file is put back for another attempt.
        if (stored) {
            cacheFile.handler.post(new LoadCacheTask(cacheFile, this));
        } else {
            requeue();
        }
    }

    @Override
    public void onClientAborted() {
        StorageFileWriter currentWriter;
        synchronized (lock) {
            client = null;
            currentWriter = writer;
            writer = null;
        }
        if (currentWriter != null) {
            currentWriter.scheduleClose();
        }
        // An aborted download is always put back, whatever was written so far.
        requeue();
    }

    @Override
    public void onWritten() {}

    @Override
    public void onWriterFailed(FiveException error) {
        StorageFileWriter currentWriter;
        synchronized (lock) {
            client = null;
            currentWriter = writer;
            writer = null;
        }
        if (currentWriter != null) {
            currentWriter.scheduleClose();
        }
        // A write failure ends the download as an error, which the requesters then retry only
        // after the back-off delay.
        reportError(error);
    }

    @Override
    public void onReady() {
        // The cache load succeeded, so the task is removed and its slot is reused.
        removeFromManager();
    }

    @Override
    public void onError(FiveException error) {
        fail(error);
    }

    /**
     * Reports first, so finished is set before the client is cancelled. A requeue or removal
     * requested after that sees finished and posts nothing.
     */
    public final void fail(FiveException error) {
        HttpClient currentClient;
        synchronized (lock) {
            currentClient = client;
        }
        reportError(error);
        if (currentClient != null) {
            currentClient.cancel();
        }
    }

    public final void reportError(FiveException error) {
        synchronized (lock) {
            // Only the first error is posted. Later errors from the same task are dropped.
            if (finished) {
                return;
            }
            finished = true;
        }
        manager.handler.post(new ReportDownloadErrorTask(
                manager,
                this,
                error
        ));
    }

    /**
     * Skipped once an error has been reported, so one task never posts both an error task and a
     * requeue task.
     */
    public final void requeue() {
        synchronized (lock) {
            if (finished) {
                return;
            }
        }
        manager.handler.post(new RequeueDownloadTask(
                manager,
                this
        ));
    }

    public final void removeFromManager() {
        synchronized (lock) {
            if (finished) {
                return;
            }
        }
        manager.handler.post(new RemoveDownloadTask(
                manager,
                this
        ));
    }
}
