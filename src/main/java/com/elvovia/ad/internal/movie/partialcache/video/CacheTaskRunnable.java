/*
 * Wraps a task that takes the renderer's MovieCache so it can be posted to a Handler, and turns
 * any Throwable the task throws into an uncaught-exception error reported to the renderer's
 * listener.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import com.elvovia.ad.PartialCacheMoviePlayer;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.handler.ResultHandler;

/**
 * キャッシュに対するタスクを実行するRunnable。
 * タスク内で発生した例外はエラーとして通知する。
 */

public class CacheTaskRunnable implements Runnable {
    public final VideoRenderer renderer;

    // キャッシュを引数に実行するタスク。
    public final ResultHandler handler;

    public CacheTaskRunnable(VideoRenderer renderer, ResultHandler handler) {
        this.renderer = renderer;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // The task receives the renderer's own cache, not one chosen by whoever posts it.
            handler.handle(renderer.partialCache);
        } catch (Throwable t) {
            ((PartialCacheMoviePlayer) renderer.listener).onError(new FiveException(
                    ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_VIDEO_PLAYER_UNCAUGHT_EXCEPTION,
                    null,
                    t));
        }
    }
}
