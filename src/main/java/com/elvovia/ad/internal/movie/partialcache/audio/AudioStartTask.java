/*
 * Runs a ResultHandler with the renderer's MovieCache on whichever thread the task is posted to.
 * Any Throwable from the handler is wrapped in a FiveException with the audio uncaught-exception
 * code and sent to the player's onError, so it never reaches the looper that runs the task.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import androidx.annotation.NonNull;

import com.elvovia.ad.PartialCacheMoviePlayer;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.handler.ResultHandler;

public class AudioStartTask implements Runnable {
    @NonNull
    public final AudioRenderer renderer;
    @NonNull
    public final ResultHandler handler;

    public AudioStartTask(@NonNull AudioRenderer renderer, @NonNull ResultHandler handler) {
        this.renderer = renderer;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            this.handler.handle(this.renderer.partialCache);
        } catch (Throwable e) {
            ((PartialCacheMoviePlayer) renderer.listener).onError(
                    new FiveException(
                            ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_AUDIO_PLAYER_UNCAUGHT_EXCEPTION,
                            null,
                            e));
        }
    }
}
