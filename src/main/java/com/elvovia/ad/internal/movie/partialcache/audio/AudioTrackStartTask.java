/*
 * Rebuilds the wrapper's AudioTrack from a decoded audio MediaFormat and starts playback, running
 * as a task on the wrapper's handler thread. It releases any current track through stopAudioTrack,
 * then derives the encoding, channel mask, sample rate and minimum buffer size, and builds a
 * streaming track with createAudioTrack. It then sets a position notification period and a no-op
 * listener and calls play. A failing step is passed to setError and ends the task.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Build;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;

public class AudioTrackStartTask implements Runnable {
    public final AudioTrackWrapperSync wrapper;
    public final MediaFormat format;

    public AudioTrackStartTask(AudioTrackWrapperSync wrapper, MediaFormat format) {
        this.wrapper = wrapper;
        this.format = format;
    }

    @Override public void run() {
        // Does nothing unless the wrapper is PLAYING.
        if (wrapper.state != AudioTrackWrapperSync.State.PLAYING) {
            return;
        }
        // The old track is released first, so a repeated start replaces it rather than leaving two
        // tracks open.
        AudioTrackWrapperSync.stopAudioTrack(wrapper);

        int pcmEncoding;
        // KEY_PCM_ENCODING is read only on API 24 and later, and only when the format contains it;
        // otherwise 16-bit PCM is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        } else {
            pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        int channelMask = AudioFormat.CHANNEL_OUT_MONO;
        switch (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) {
            case 1:
                channelMask = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelMask = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            default:
                // Other channel counts keep the mono mask.
                break;
        }
        int sampleRateInHz = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelMask, pcmEncoding);
        // Either error code ends the task; a positive size becomes the new track's buffer size.
        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_GET_MIN_BUFFER_SIZE_ERROR_BAD_VALUE));
            return;
        } else if (minBufferSize == AudioTrack.ERROR) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_GET_MIN_BUFFER_SIZE_ERROR));
            return;
        }

        try {
            wrapper.audioTrack = wrapper.createAudioTrack(sampleRateInHz, channelMask, pcmEncoding, minBufferSize);
        } catch (Exception e) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_CREATE_FAILED, null, e));
            return;
        }

        // The period is counted in frames, so passing the sample rate asks for one notification
        // per second, e.g. every 44100 frames at 44100 Hz.
        int notificationPeriod = wrapper.audioTrack.setPositionNotificationPeriod(sampleRateInHz);
        if (notificationPeriod == AudioTrack.ERROR_INVALID_OPERATION) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_SET_POSITION_NOTIFICATION_PERIOD_ERROR_INVALID_OPERATION));
            return;
        }
        wrapper.audioTrack.setPlaybackPositionUpdateListener(AudioTrackWrapperSync.NO_OP_POSITION_LISTENER);

        try {
            wrapper.audioTrack.play();
        } catch (Exception e) {
            AudioTrackWrapperSync.setError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_PLAY_FAILED, null, e));
        }
    }
}
