/*
 * Represents one file in the resource store's data directory and tracks whether its contents are
 * ready. Its ready flag, its waiter queue and its lazily created FileLoader are shared between
 * threads under lock. Readiness is set by LoadCacheTask once the success marker is written.
 * Delivery to queued waiters happens in NotifyWaitersTask, posted to handler either by
 * LoadCacheTask or by addWaiter when the file is already ready. Equality depends only on key and
 * persistent.
 */
package com.elvovia.ad.internal.cache;

import android.os.Handler;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.storage.DataDirectory;
import com.elvovia.ad.internal.storage.ResourceStore;
import com.elvovia.ad.internal.storage.StorageFileWriter;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheFile {

    /**
     * Has no methods; NotifyWaitersTask casts every waiter to FileLoader.
     */
    public interface PendingWaiter {

    }

    public interface LoadCallback {

        void onError(FiveException fe);
        void onReady();
    }

    /**
     * Guards ready, waiters and loader; LoadCacheTask and NotifyWaitersTask lock the same object.
     */
    public final Object lock = new Object();
    public final Handler handler; // for NotifyWaitersTask
    public final ResourceStore store;
    public final String key; // file name
    public final boolean persistent;
    public boolean ready; // ready for usage if true
    public List<PendingWaiter> waiters;
    public FileLoader loader; // load resource lazily

    public CacheFile(
            Handler handler, ResourceStore store, String key, boolean persistent, boolean ready) {
        this.handler = handler;
        this.store = store;
        this.key = key;
        this.persistent = persistent;
        this.ready = ready;
        this.waiters = new ArrayList<>();
        this.loader = null;
    }

    /**
     * A missing file reports size 0. Failure is returned only when the existence check itself
     * fails.
     */
    public Result<Integer> getSize() {
        Result<Boolean> exist = store.store.dataDirectory.exists(key);
        if (!exist.isSuccess) {
            return Result.failure(exist.error);
        }
        if (exist.value) {
            return store.store.dataDirectory.getFileLength(key);
        } else {
            return Result.success(0);
        }
    }

    public String getFilePath() {
        return store.store.dataDirectory.getFile(key).getAbsolutePath();
    }

    /**
     * Opens a writer on this file's path for the expected length, passing along this file's
     * handler and the directory's logger.
     */
    public Result<StorageFileWriter> createWriter(int length, StorageFileWriter.WriterCallback callback) {
        DataDirectory directory = store.store.dataDirectory;
        return StorageFileWriter.open(directory.getFile(key), length, handler, callback, directory.logger);
    }

    public void addWaiter(PendingWaiter waiter) {
        boolean isReady;
        synchronized (lock) {
            waiters.add(waiter);
            isReady = ready;
        }
        // Adding the waiter and reading ready under one lock means that either LoadCacheTask sees
        // a non-empty queue and posts, or this call sees ready and posts, so no waiter is missed.
        // A duplicate post is harmless because NotifyWaitersTask returns on an empty queue.
        if (isReady) {
            handler.post(new NotifyWaitersTask(this));
        }
    }

    public Status setReadable(boolean readable) {
        DataDirectory directory = store.store.dataDirectory;
        Result<Boolean> exist = directory.exists(key);
        Status status;
        if (!exist.isSuccess) {
            status = Status.failure(exist.error);
        } else {
            File file = directory.getFile(key);
            try {
                // Passing ownerOnly false to File.setReadable applies the permission to all users,
                // not just the owner. A false return and a SecurityException map to separate error
                // codes.
                status = !file.setReadable(readable, false)
                        ? Status.failure(new FiveException(ErrorCode.FIVE_DIRECTORY_SET_READABLE_FAILED,
                        "File path: " + file.getAbsolutePath(), null)) : Status.success();
            } catch (SecurityException e) {
                status = Status.failure(new FiveException(ErrorCode.FIVE_DIRECTORY_SET_READABLE_SECURITY_EXCEPTION,
                        "File path: " + file.getAbsolutePath(), e));
            }
        }
        return status;
    }

    /**
     * One loader per file. The name and handler from the first call are kept, and later arguments
     * are ignored.
     */
    public FileLoader getLoader(String name, Handler loaderHandler) {
        synchronized (lock) {
            if (loader == null) {
                loader = new FileLoader(this, name, loaderHandler);
            }
            return loader;
        }
    }

    public boolean isReady() {
        synchronized (lock) {
            return ready;
        }
    }

    /**
     * Only clears the flag; the file on disk, the waiter queue and the loader stay as they are.
     */
    public void invalidate() {
        synchronized (lock) {
            ready = false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class<?> c = o.getClass();
            // An exact class match is required, so a subclass instance never equals a CacheFile.
            if (CacheFile.class == c) {
                CacheFile other = (CacheFile) o;
                if (persistent != other.persistent) {
                    return false;
                }
                return key.equals(other.key);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal files hash alike.
        return key.hashCode() * 31 + (persistent ? 1 : 0);
    }
}
