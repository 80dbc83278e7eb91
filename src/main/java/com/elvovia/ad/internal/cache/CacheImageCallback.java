package com.elvovia.ad.internal.cache;

import android.graphics.Bitmap;

import com.elvovia.ad.internal.FiveException;

/**
 * Puts the loaded bitmap on its own view.
 */
public class CacheImageCallback implements ImageCache.Callback {

    public final CachedImageView view;

    public CacheImageCallback(final CachedImageView imageView) {
        view = imageView;
    }

    @Override
    public void onSuccess(final Bitmap bitmap) {
        // Any Android widget must be used on the UI thread.
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onError(FiveException e) {
        // errors are ignored
    }
}
