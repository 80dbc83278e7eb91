/*
 * An ImageView that carries the image cache, the main-thread handler and the descriptor of its
 * image. ImageCache.createImageView fills callback and starts the load, and that callback later
 * posts the bitmap to this view through handler.
 */
package com.elvovia.ad.internal.cache;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.ResourceDescriptor;

public class CachedImageView extends ImageView {

    public final ImageCache cache;
    public final Handler handler;
    // 画像情報
    public final ResourceDescriptor imageInfo;

    // 画像キャッシュへの画像読み込みタスクの結果
    public ImageCache.Callback callback;

    public CachedImageView(
            Context context, ImageCache cache, Handler handler, ResourceDescriptor imageInfo) {
        super(context);
        this.cache = cache;
        this.handler = handler;
        this.imageInfo = imageInfo;
    }
}
