/*
 * Writes one PCM chunk to the wrapper's track on the handler thread, and drops it unless the
 * wrapper is PLAYING and has a track. The write does not return until the data is taken, so later
 * tasks on the same handler wait behind it.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.AudioTrack;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;

public class AudioTrackWriteTask implements Runnable {
    public final AudioTrackWrapperSync wrapper;
    public final byte[] data;

    public AudioTrackWriteTask(AudioTrackWrapperSync wrapper, byte[] data) {
        this.wrapper = wrapper;
        this.data = data;
    }

    @Override public void run() {
        if (wrapper.state != AudioTrackWrapperSync.State.PLAYING) {
            return;
        }
        if (wrapper.audioTrack == null) {
            return;
        }
        // blocking write method
        int ret = wrapper.audioTrack.write(data, 0, data.length);
        // Each negative result maps to its own error code and goes through setError; a
        // non-negative result is a byte count and raises no error.
        if (ret == AudioTrack.ERROR_BAD_VALUE) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR_BAD_VALUE));
        } else if (ret == AudioTrack.ERROR_INVALID_OPERATION) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR_INVALID_OPERATION));
        } else if (ret == AudioTrack.ERROR_DEAD_OBJECT) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR_DEAD_OBJECT));
        } else if (ret == AudioTrack.ERROR) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR));
        }
    }
}
