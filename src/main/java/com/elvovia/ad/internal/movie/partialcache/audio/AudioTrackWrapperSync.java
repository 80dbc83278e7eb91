/*
 * Owns an AudioTrack that plays PCM audio, with track work queued as Runnables on one Handler so
 * creation, writes and teardown run in order on that Handler's thread. start posts
 * AudioTrackStartTask and write posts AudioTrackWriteTask. setState posts AudioTrackStateTask at
 * the front of the queue, so a state change runs before writes already waiting. The tasks share
 * the state, audioTrack, handler and handlerThread fields, and their errors go through setError,
 * which notifies the listener only while state is not already ERROR.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;

public class AudioTrackWrapperSync implements AudioSink {
    public static final AudioTrack.OnPlaybackPositionUpdateListener NO_OP_POSITION_LISTENER = new AudioTrack.OnPlaybackPositionUpdateListener() {
        @Override
        public void onMarkerReached(AudioTrack track) {
        }

        @Override
        public void onPeriodicNotification(AudioTrack track) {
        }
    };

    public enum State {
        INIT,
        PLAYING,
        ERROR
    }

    public final String tag = AudioTrackWrapperSync.class.getName() + System.identityHashCode(this);
    public final AudioSink.Listener listener;
    public State state;
    public HandlerThread handlerThread;
    public Handler handler;
    public AudioTrack audioTrack;

    public AudioTrackWrapperSync(AudioSink.Listener listener) {
        this.listener = listener;
        this.state = State.INIT;
    }

    public void reset() {
        setState(State.INIT);
    }

    public final AudioTrack createAudioTrack(final int sampleRateInHz, final int channelConfig, final int encoding, final int bufferSizeInBytes) {
        // The stream type is fixed to STREAM_MUSIC.
        int streamType = AudioManager.STREAM_MUSIC;
        return new AudioTrack(streamType, sampleRateInHz, channelConfig, encoding, bufferSizeInBytes, AudioTrack.MODE_STREAM);
    }

    /**
     * A failing stop is reported to the listener, but release and nulling still happen, so the
     * field never keeps a track after this call; with no track it does nothing.
     */
    public static void stopAudioTrack(AudioTrackWrapperSync wrapper) {
        if (wrapper.audioTrack != null) {
            try {
                wrapper.audioTrack.stop();
            } catch (Exception e) {
                wrapper.listener.onError(wrapper, new FiveException(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_STOP_FAILED, null, e));
            }
            wrapper.audioTrack.release();
            wrapper.audioTrack = null;
        }
    }

    public static void setError(AudioTrackWrapperSync wrapper, FiveException exception) {
        if (wrapper.state != State.ERROR) {
            wrapper.setState(State.ERROR);
            wrapper.listener.onError(wrapper, exception);
        }
    }

    /**
     * With no handler the request is dropped; AudioTrackStateTask clears handler when it quits the
     * thread.
     */
    public final void setState(final State newState) {
        if (null == handler) {
            return;
        }
        handler.postAtFrontOfQueue(new AudioTrackStateTask(this, newState));
    }

    public void start(final MediaFormat format) {
        handler.post(new AudioTrackStartTask(this, format));
    }

    public void write(byte[] buffer) {
        handler.post(new AudioTrackWriteTask(this, buffer));
    }
}
