package com.elvovia.ad.internal.movie.partialcache.audio;

import com.elvovia.ad.internal.FiveException;

/**
 * Where decoded audio is played.
 */
public interface AudioSink {
    interface Listener {
        void onError(AudioSink audioSink, FiveException e);
    }
}
