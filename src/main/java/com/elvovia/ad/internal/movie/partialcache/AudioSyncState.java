package com.elvovia.ad.internal.movie.partialcache;

/**
 * The audio clock: audio plays from startUs, elapsedUs after it started.
 */
public class AudioSyncState {
    public boolean enabled;
    public long startUs;
    public long elapsedUs;
    // the clock waits for audio to start playing
    public boolean syncPending;

    public void start() {
        elapsedUs = 0;
        syncPending = false;
    }
}
