/*
 * Two paths meet under the object's lock. addCallback either takes the decoded bitmap or queues
 * the callback, and the load result empties that queue through takeCallbacks. Every delivery is
 * posted to the handler, outside the lock.
 */
package com.elvovia.ad.internal.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.storage.ByteArrayText;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the bitmap of one cache file once it is ready and hands it to every callback, on handler.
 * Callbacks added after the load get the bitmap already decoded.
 */
public class FileLoader implements CacheFile.PendingWaiter {

    public final CacheFile cacheFile;
    public final String name;
    public final Handler handler;
    private final List<ImageCache.Callback> callbacks = new ArrayList<>();
    /**
     * Null until a decode succeeds; once it is set, new callbacks skip the queue.
     */
    private Bitmap bitmap;

    public FileLoader(CacheFile cacheFile, String name, Handler handler) {
        this.cacheFile = cacheFile;
        this.name = name;
        this.handler = handler;
    }

    public void addCallback(ImageCache.Callback callback) {
        Bitmap loaded;
        boolean firstWaiting = false;
        synchronized (this) {
            loaded = bitmap;
            if (loaded == null) {
                // Only the first waiting callback registers this loader with the cache file, so
                // one load serves all queued callbacks.
                firstWaiting = callbacks.isEmpty();
                callbacks.add(callback);
            }
        }
        if (loaded != null) {
            handler.post(new DeliverBitmapTask(this, callback, loaded));
        } else if (firstWaiting) {
            cacheFile.addWaiter(this);
        }
    }

    public void onLoaded(ByteArrayText data) {
        Bitmap decoded = BitmapFactory.decodeByteArray(data.data, 0, data.length);
        if (decoded == null) {
            // A file that cannot be decoded is reported to every waiting callback as an error
            // rather than delivered.
            onError(new FiveException(ErrorCode.FILE_LOADER_DECODE_BITMAP_FAILED, "Resource: " + name, null));
            return;
        }
        for (ImageCache.Callback callback : takeCallbacks(decoded)) {
            handler.post(new DeliverBitmapTask(this, callback, decoded));
        }
    }

    public void onError(FiveException e) {
        for (ImageCache.Callback callback : takeCallbacks(null)) {
            handler.post(() -> callback.onError(e));
        }
    }

    private synchronized List<ImageCache.Callback> takeCallbacks(Bitmap loaded) {
        // On error this stores null, so a later addCallback finds an empty queue and registers
        // with the cache file again.
        bitmap = loaded;
        List<ImageCache.Callback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        return waiting;
    }
}
