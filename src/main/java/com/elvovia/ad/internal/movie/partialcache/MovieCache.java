/*
 * Shared mutable fields with no locking of their own: the audio state machine, the audio decoder,
 * the sample and frame queues, the video decoder and the playback position.
 */
package com.elvovia.ad.internal.movie.partialcache;

import com.elvovia.ad.internal.movie.partialcache.audio.AudioDecoder;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioSampleQueue;
import com.elvovia.ad.internal.movie.partialcache.video.FrameQueue;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;

/**
 * The state of one movie played from the partial cache, shared by its video and audio renderers.
 */
public class MovieCache {
    /**
     * The states come in three families: no sound track, audio enabled (which adds a preparing
     * step) and audio disabled.
     */
    public enum AudioState {
        INIT_SOUND_TRACK_LESS,
        PLAYING_SOUND_TRACK_LESS,
        INIT_ENABLED,
        PREPARING_ENABLED,
        PLAYING_ENABLED,
        INIT_DISABLED,
        PLAYING_DISABLED,
    }

    /**
     * Starts as if the movie had no sound track.
     */
    public AudioState audioState = AudioState.INIT_SOUND_TRACK_LESS;
    public boolean audioEnabled;
    public AudioDecoder audioDecoder;
    public final AudioSyncState audioSync = new AudioSyncState();
    public final AudioSampleQueue audioSampleQueue = new AudioSampleQueue();
    public final FrameQueue frameQueue = new FrameQueue();
    public VideoDecoder decoder;
    public long playbackPositionUs;
}
