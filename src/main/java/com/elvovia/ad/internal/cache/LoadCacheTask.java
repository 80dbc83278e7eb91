package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.util.Status;

/*
 * Writes the success marker of a cache file and marks it as ready
 */
public class LoadCacheTask implements Runnable {

    public final CacheFile cacheFile;
    public final CacheFile.LoadCallback callback;

    public LoadCacheTask(CacheFile cacheFile, CacheFile.LoadCallback callback) {
        this.cacheFile = cacheFile;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The marker is written before ready is set, so the file counts as ready only when its
        // marker is on disk. initialize relies on that marker after a restart.
        Status markable = cacheFile.store.writeSuccessMarker(cacheFile.key);
        if (markable.isSuccess) {
            boolean shouldNotify;
            synchronized (cacheFile.lock) {
                cacheFile.ready = true; // 状態を valid にする
                shouldNotify = !cacheFile.waiters.isEmpty();
            }
            // ローダーに状態を通知
            callback.onReady();
            // seems someone is waiting for us
            if (shouldNotify) {
                // Waiters queued before ready are served here; waiters added later are handled by
                // addWaiter's own post.
                cacheFile.handler.post(new NotifyWaitersTask(cacheFile));
            }
        } else {
            callback.onError(markable.error);
        }
    }
}
