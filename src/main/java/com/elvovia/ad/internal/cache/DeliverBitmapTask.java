/*
 * A Runnable that hands a decoded bitmap to an ImageCache.Callback's onSuccess, on whatever thread
 * runs or receives the posted task.
 */
package com.elvovia.ad.internal.cache;

import android.graphics.Bitmap;

/*
 * Deliver the created bitmap to the callback
 */
public class DeliverBitmapTask implements Runnable {

    public final ImageCache.Callback callback;
    public final Bitmap bitmap;

    public DeliverBitmapTask(
            FileLoader fileLoader, ImageCache.Callback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        callback.onSuccess(bitmap);
    }
}
