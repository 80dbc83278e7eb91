/*
 * Delivers a ready cache file's contents to each queued waiter. Under the file's lock it takes the
 * current queue and installs a fresh one, so waiters added meanwhile go to a later run and none is
 * served twice. A repeated post finds an empty queue and returns early. The file is read once for
 * the whole batch.
 */
package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.storage.ByteArrayText;
import com.elvovia.ad.internal.util.Result;

import java.util.ArrayList;
import java.util.List;

public class NotifyWaitersTask implements Runnable {

    public final CacheFile cacheFile;

    public NotifyWaitersTask(CacheFile cacheFile) {
        this.cacheFile = cacheFile;
    }

    @Override
    public void run() {
        List<CacheFile.PendingWaiter> waitersCopy;
        synchronized (cacheFile.lock) {
            waitersCopy = cacheFile.waiters;
            if (cacheFile.waiters.isEmpty()) {
                // quickly returns if no waiters in the queue
                return;
            }
            cacheFile.waiters = new ArrayList<>();
        }
        // read from the local storage and deliver to all waiters
        Result<ByteArrayText> bytes = cacheFile.store.store.dataDirectory.loadData(cacheFile.key);
        if (bytes.isSuccess) {
            // Every waiter must be a FileLoader; any other PendingWaiter fails the cast.
            for (CacheFile.PendingWaiter waiter : waitersCopy) {
                ((FileLoader) waiter).onLoaded(bytes.value);
            }
        } else {
            for (CacheFile.PendingWaiter waiter : waitersCopy) {
                ((FileLoader) waiter).onError(bytes.error);
            }
        }
    }
}
