/*
 * Turns image descriptors into loads and views. Each descriptor maps through the file collection
 * to one CacheFile and its shared FileLoader, and the callback is registered with that loader.
 * Requests for the same resource therefore share one loader. mainHandler is given to both the
 * loader and each view, so results can reach the UI thread.
 */
package com.elvovia.ad.internal.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elvovia.ad.DiagnosticLogger;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.ad.ResourceDescriptor;

public class ImageCache {

    public final CacheFileCollection fileCollection;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageCache(
            DiagnosticLogger logger, CacheFileCollection fileCollection) {
        this.fileCollection = fileCollection;
    }

    public interface Callback {

        void onSuccess(Bitmap image);

        void onError(FiveException e);
    }

    public ImageView createImageView(Context context, ResourceDescriptor imageInfo) {
        // The view is returned before its image arrives; the bitmap is set later, when the load
        // finishes.
        CachedImageView imageView = new CachedImageView(context, this, mainHandler, imageInfo);
        imageView.callback = new CacheImageCallback(imageView);
        // 非同期で画像を取得する
        imageView.cache.load(imageView.imageInfo, imageView.callback);

        return imageView;
    }

    /* load the image and deliver the result to callback */
    public void load(ResourceDescriptor imageInfo, Callback callback) {
        // Creates a not-ready index entry when the resource has never been seen, so the loader has
        // a file to fill.
        CacheFile cacheFile = fileCollection.getOrCreateFile(imageInfo);
        FileLoader loader = cacheFile.getLoader(imageInfo.name, mainHandler);
        loader.addCallback(callback);
    }
}
