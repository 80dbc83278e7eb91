package com.elvovia.ad;

import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheListener;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioRenderer;
import com.elvovia.ad.internal.movie.partialcache.video.VideoRenderer;

/**
 * Plays a movie from the partial cache: its video and audio renderers report here. The first
 * error stops it; an audio error only leaves the movie silent.
 */
public class PartialCacheMoviePlayer implements VideoRenderer.Listener, AudioRenderer.AudioRendererListener, PartialCacheListener {
    private static final String TAG = "PartialCacheMoviePlayer";

    public final DiagnosticLogger logger;
    public volatile boolean prepared;
    public volatile FiveException error;

    public PartialCacheMoviePlayer(DiagnosticLogger logger) {
        this.logger = logger;
    }

    public void onPrepared() {
        prepared = true;
    }

    @Override
    public void onError(FiveException e) {
        if (error == null) {
            error = e;
            logger.logError(TAG, e.toString());
        }
    }

    public void onAudioError(FiveException e) {
        logger.logError(TAG, "audio: " + e);
    }

    public void onAudioStateChanged() {
        logger.log(TAG, "audio state changed");
    }
}
