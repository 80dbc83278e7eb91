/*
 * Holds a movie's compressed audio samples in two ordered deques: pendingSamples, not yet handed
 * to the decoder, and queuedSamples, already handed to it. hasBufferedUntil is true when audio is
 * not required, the stream has ended, or bufferedUntilUs reaches the asked time.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.movie.partialcache.FrameSample;

import java.util.ArrayDeque;

public class AudioSampleQueue {
    @NonNull
    public final ArrayDeque<FrameSample> pendingSamples = new ArrayDeque<>();
    @NonNull
    public final ArrayDeque<FrameSample> queuedSamples = new ArrayDeque<>();
    public boolean ended = false;
    public long bufferedUntilUs = 0;
    // do we have audio to play?
    public boolean required = true;

    /**
     * required is left unchanged.
     */
    public void clear() {
        pendingSamples.clear();
        queuedSamples.clear();
        ended = false;
        bufferedUntilUs = 0;
    }

    public boolean hasBufferedUntil(long timeUs) {
        if (!required) {
            return true;
        }
        return ended || bufferedUntilUs >= timeUs;
    }
}
