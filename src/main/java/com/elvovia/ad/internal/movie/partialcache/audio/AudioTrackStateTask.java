/*
 * Applies a state change on the wrapper's handler thread, and only from PLAYING. It stores the new
 * state, releases the audio track and quits the handler thread, then clears the thread and handler
 * fields so later setState calls are dropped.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

public class AudioTrackStateTask implements Runnable {
    public final AudioTrackWrapperSync wrapper;
    public final AudioTrackWrapperSync.State newState;

    public AudioTrackStateTask(AudioTrackWrapperSync wrapper, AudioTrackWrapperSync.State newState) {
        this.wrapper = wrapper;
        this.newState = newState;
    }

    @Override public void run() {
        if (wrapper.state != AudioTrackWrapperSync.State.PLAYING) {
            return;
        }
        wrapper.state = newState;
        AudioTrackWrapperSync.stopAudioTrack(wrapper);
        if (null == wrapper.handlerThread) {
            return;
        }
        wrapper.handlerThread.quit();
        wrapper.handlerThread = null;
        wrapper.handler = null;
    }
}
