/*
 * Moves a MovieCache through its audioState values and drives its AudioDecoder. The
 * SOUND_TRACK_LESS and DISABLED states switch between INIT and PLAYING without decoding, while the
 * ENABLED path goes INIT_ENABLED, PREPARING_ENABLED, PLAYING_ENABLED. startDecoding rewinds the
 * sample queues to the playback position, primes the audio sync state and creates the codec and
 * audio sink. Once the decoder reports its first output, enablePlayback posts an AudioStartTask on
 * this renderer's handler, and that task completes the switch to PLAYING_ENABLED. renderUntil is
 * then called with the playback position; it drops samples already behind that position and pushes
 * decoded output up to one second ahead into the sink.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.elvovia.ad.PartialCacheMoviePlayer;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.handler.ResultHandler;
import com.elvovia.ad.internal.movie.partialcache.AudioSyncState;
import com.elvovia.ad.internal.movie.partialcache.FrameSample;
import com.elvovia.ad.internal.movie.partialcache.MovieCache;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.AsyncMediaCodecWrapper;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.SyncMediaCodecWrapper;

import java.io.IOException;

public class AudioRenderer implements AudioDecoder.DecoderListener {
    public interface AudioRendererListener {

    }

    @NonNull
    public final AudioRendererListener listener;
    @NonNull
    public final Handler handler;
    @NonNull
    public final MovieCache partialCache;

    public AudioRenderer(
            @NonNull Looper looper,
            @NonNull MovieCache partialCache,
            @NonNull AudioRendererListener listener) {
        // The decoder created in initDecoder is handed this handler's looper, and enablePlayback
        // posts to this same handler.
        this.handler = new Handler(looper);
        this.partialCache = partialCache;
        this.listener = listener;
    }

    /**
     * Only a movie still without a decoder (INIT_SOUND_TRACK_LESS) gets one, so repeat calls are
     * ignored. audioEnabled decides whether the movie starts in INIT_ENABLED or INIT_DISABLED.
     */
    public void initDecoder(@NonNull MovieCache mv, @NonNull MediaFormat format) {
        if (mv.audioState != MovieCache.AudioState.INIT_SOUND_TRACK_LESS) {
            return;
        }

        mv.audioState = mv.audioEnabled ? MovieCache.AudioState.INIT_ENABLED : MovieCache.AudioState.INIT_DISABLED;
        mv.audioDecoder = new AudioDecoder(format, handler.getLooper(), this);
    }

    /**
     * Every state listed holds a decoder, which is reset and dropped. The movie returns to
     * INIT_SOUND_TRACK_LESS, where initDecoder can attach a new decoder.
     */
    public void releaseDecoder(@NonNull MovieCache mv) {
        switch (mv.audioState) {
            case INIT_ENABLED:
            case PREPARING_ENABLED:
            case PLAYING_ENABLED:
            case INIT_DISABLED:
            case PLAYING_DISABLED:
                // reset
                mv.audioDecoder.reset();
                mv.audioDecoder = null;
                mv.audioState = MovieCache.AudioState.INIT_SOUND_TRACK_LESS;
                break;
            default:
                // there is no decoder object associated with this movie
                return;
        }
    }

    /**
     * Only INIT states are handled. SOUND_TRACK_LESS and DISABLED go straight to PLAYING and are
     * reported at once. INIT_ENABLED goes to PREPARING_ENABLED and returns before the report,
     * which comes later from enablePlayback once decoded audio exists.
     */
    public void prepare(@NonNull MovieCache mv) {
        switch (mv.audioState) {
            case INIT_SOUND_TRACK_LESS:
                mv.audioState = MovieCache.AudioState.PLAYING_SOUND_TRACK_LESS;
                break;
            case INIT_ENABLED:
                mv.audioState = MovieCache.AudioState.PREPARING_ENABLED;
                startDecoding(mv);
                return;
            case INIT_DISABLED:
                mv.audioState = MovieCache.AudioState.PLAYING_DISABLED;
                break;
            default:
                return;
        }
        ((PartialCacheMoviePlayer) listener).onAudioStateChanged();
    }

    /**
     * The decoder calls this when its first non-empty output arrives. The work is posted rather
     * than run, and it checks the state when it runs: if stopPlayback or flushDecoder has moved
     * the movie out of PREPARING_ENABLED in the meantime, nothing happens.
     */
    public void enablePlayback() {
        final ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void handle(@NonNull Object mainCache) {
                final MovieCache mv = (MovieCache) mainCache;

                switch (mv.audioState) {
                    case PREPARING_ENABLED:
                        mv.audioState = MovieCache.AudioState.PLAYING_ENABLED;
                        // Audio sync starts only here, after startDecoding has set its start
                        // position and set syncPending.
                        mv.audioSync.start();
                        ((PartialCacheMoviePlayer) listener).onAudioStateChanged();
                        break;
                    default:
                        // no operation
                        break;
                }
            }
        };
        this.handler.post(new AudioStartTask(this, resultHandler));
    }

    /**
     * Every PLAYING state goes back to its INIT state so that prepare can run again. The enabled
     * states also reset the decoder, which discards its codec, sink and queued output, and land in
     * INIT_ENABLED.
     */
    public void flushDecoder(@NonNull MovieCache mv) {
        switch (mv.audioState) {
            case PLAYING_SOUND_TRACK_LESS:
                mv.audioState = MovieCache.AudioState.INIT_SOUND_TRACK_LESS;
                return;
            case PLAYING_DISABLED:
                mv.audioState = MovieCache.AudioState.INIT_DISABLED;
                return;
            case PREPARING_ENABLED:
            case PLAYING_ENABLED:
                // do actual flush
                break;
            default:
                // no operation
                return;
        }
        mv.audioDecoder.reset();
        mv.audioState = MovieCache.AudioState.INIT_ENABLED;
    }

    /**
     * INIT_ENABLED just becomes INIT_DISABLED without a report. A decoding movie becomes
     * PLAYING_DISABLED with sync disabled and the decoder reset. Movies already playing without
     * decoding only get the report.
     */
    public void stopPlayback(@NonNull MovieCache mv) {
        switch (mv.audioState) {
            case PLAYING_SOUND_TRACK_LESS:
            case PLAYING_DISABLED:
                break;
            case INIT_ENABLED:
                mv.audioState = MovieCache.AudioState.INIT_DISABLED;
                return;
            case PREPARING_ENABLED:
            case PLAYING_ENABLED:
                mv.audioState = MovieCache.AudioState.PLAYING_DISABLED;
                mv.audioSync.enabled = false;
                mv.audioDecoder.reset();
                break;
            default:
                return;
        }
        ((PartialCacheMoviePlayer) listener).onAudioStateChanged();
    }

    /**
     * For PLAYING_SOUND_TRACK_LESS and PLAYING_ENABLED, only the state-change report is sent. A
     * disabled movie is switched to enabled: INIT_DISABLED becomes INIT_ENABLED for a later
     * prepare, and PLAYING_DISABLED restarts decoding from the current playback position.
     */
    public void pausePlayback(@NonNull MovieCache mv) {
        switch (mv.audioState) {
            case PLAYING_SOUND_TRACK_LESS:
            case PLAYING_ENABLED:
                ((PartialCacheMoviePlayer) listener).onAudioStateChanged();
                break;
            case INIT_DISABLED:
                mv.audioState = MovieCache.AudioState.INIT_ENABLED;
                break;
            case PLAYING_DISABLED:
                mv.audioState = MovieCache.AudioState.PREPARING_ENABLED;
                startDecoding(mv);
                break;
            default:
                break;
        }
    }

    public void renderUntil(@NonNull MovieCache mv, long currentPlaybackPositionUs) {
        // render audio up to one second ahead of the current playback position.
        long extraUs = 1000 * 1000;
        // For example, a position of 3,000,000 µs gives a target of 4,000,000 µs, which becomes
        // the decoder's audioTimeLimitUs below.
        long targetPlaybackPositionUs = currentPlaybackPositionUs + extraUs;

        // Trimming runs in every state that has a track, including the disabled ones.
        // queuedSamples holds samples already given to the codec, and pendingSamples holds those
        // not yet given.
        if (mv.audioState != MovieCache.AudioState.INIT_SOUND_TRACK_LESS) {
            // Let's try to discard unnecessary audio samples as much as possible before we start
            // decoding anything.
            AudioSampleQueue sampleQueue = mv.audioSampleQueue;
            int queuedIsUnnecessary = 0;
            for (FrameSample frameSample : sampleQueue.queuedSamples) {
                if (frameSample.timestampUs < currentPlaybackPositionUs) {
                    queuedIsUnnecessary++;
                } else {
                    break;
                }
            }
            // If some queued sample is at or after the position, the last earlier sample is kept
            // because it still covers the position, and all samples before it are dropped. For
            // queued 0, 20000, 40000 and 60000 µs at position 50000, the count is 3, so 40000 and
            // 60000 stay. A count of zero becomes -1 and drops nothing.
            if (queuedIsUnnecessary != sampleQueue.queuedSamples.size()) {
                // easy case
                queuedIsUnnecessary--;
                while (queuedIsUnnecessary > 0) {
                    sampleQueue.queuedSamples.pollFirst();
                    queuedIsUnnecessary--;
                }
            } else {
                // need to take a look at the pending sample queue
                int pendingIsUnnecessary = 0;
                for (FrameSample frameSample : sampleQueue.pendingSamples) {
                    if (frameSample.timestampUs < currentPlaybackPositionUs) {
                        pendingIsUnnecessary++;
                    } else {
                        break;
                    }
                }
                // This branch is also taken when both queues are empty, where clearing changes
                // nothing.
                if (pendingIsUnnecessary == sampleQueue.pendingSamples.size()) {
                    // all samples are unnecessary
                    sampleQueue.queuedSamples.clear();
                    sampleQueue.pendingSamples.clear();
                } else if (pendingIsUnnecessary == 0) {
                    // No pending sample is old, so the last queued sample is the one covering the
                    // position, and only it is kept.
                    while (sampleQueue.queuedSamples.size() > 1) {
                        sampleQueue.queuedSamples.pollFirst();
                    }
                } else {
                    // all queued samples are unnecessary
                    sampleQueue.queuedSamples.clear();
                    // The last old pending sample is kept. For pending 100000, 120000 and 140000
                    // at position 130000, the count is 2, so only 100000 is dropped.
                    pendingIsUnnecessary--;
                    while (pendingIsUnnecessary > 0) {
                        sampleQueue.pendingSamples.pollFirst();
                        pendingIsUnnecessary--;
                    }
                }
            }
        }

        if (mv.audioState != MovieCache.AudioState.PLAYING_ENABLED) {
            return;
        }
        AudioDecoder decoder = mv.audioDecoder;
        // Decoders in INIT, PREPARING or ERROR have nothing ready to write.
        if (decoder.state != AudioDecoder.DecoderState.READY
                && decoder.state != AudioDecoder.DecoderState.PLAYING) {
            return;
        }
        // Raising audioTimeLimitUs also lets onOutputBuffer write new buffers straight to the sink
        // while the output queue is empty and their time is under the limit.
        decoder.state = AudioDecoder.DecoderState.PLAYING;
        decoder.audioTimeLimitUs =
                targetPlaybackPositionUs;
        while (!decoder.outputQueue.isEmpty()) {
            AudioDecoder.OutputItem front =
                    decoder.outputQueue.peekFirst();
            long frontTime;
            // A frontTime of -1 is below the limit for any non-negative position. A queued format
            // change is therefore applied as soon as it reaches the front, so the sink's format
            // stays in step with the buffers queued after it.
            if (front.type == AudioDecoder.OutputType.OUTPUT_FORMAT_CHANGE) {
                // a format change is always processed before the buffers that follow it.
                frontTime = -1;
            } else {
                frontTime = front.buffer.info.presentationTimeUs;
            }
            // Queue order is kept: the first buffer at or past the limit stops the loop, even if
            // later items have earlier times.
            if (frontTime >= decoder.audioTimeLimitUs) {
                break;
            }

            AudioDecoder.OutputItem item =
                    decoder.outputQueue.pollFirst();
            if (item.type == AudioDecoder.OutputType.OUTPUT_FORMAT_CHANGE) {
                ((AudioTrackWrapperSync) decoder.audioSink).start(item.format);
            } else {
                AudioTrackWrapperSync sink = (AudioTrackWrapperSync) decoder.audioSink;
                // copyOutputBuffer returns the buffer to the codec after copying its bytes.
                byte[] data = decoder.copyOutputBuffer(item.buffer);
                sink.write(data);
            }
        }
    }

    /**
     * Samples are moved from the tail of queuedSamples to the head of pendingSamples while they
     * are at or after the restore position, which keeps their order; earlier samples are then
     * dropped. For queued 0, 20000 and 40000 µs with restore 30000, 40000 goes back to pending and
     * the others are cleared.
     */
    public final void startDecoding(@NonNull MovieCache mv) {
        AudioSampleQueue sampleQueue = mv.audioSampleQueue;
        long restorePositionUs = mv.playbackPositionUs;
        // Move the queued samples at or after the restore position back to the pending queue.
        while (!sampleQueue.queuedSamples.isEmpty()
                && restorePositionUs <= sampleQueue.queuedSamples.peekLast().timestampUs) {
            sampleQueue.pendingSamples.addFirst(sampleQueue.queuedSamples.pollLast());
        }
        sampleQueue.queuedSamples.clear();
        // let's start from the first pending sample if we have one.
        long startUs = !sampleQueue.pendingSamples.isEmpty()
                ? sampleQueue.pendingSamples.peekFirst().timestampUs
                : restorePositionUs;

        // The sync start is the first sample that will be fed to the codec, or the restore
        // position when no sample is waiting; elapsed time restarts at zero.
        AudioSyncState audioSync = mv.audioSync;
        audioSync.enabled = true;
        audioSync.startUs = startUs;
        audioSync.elapsedUs = 0L;
        audioSync.syncPending = true;

        // create the codec and the audio sink if the decoder has not started yet.
        AudioDecoder decoder = mv.audioDecoder;
        // A decoder already past INIT keeps its codec and sink, so only the sample queues and sync
        // are rewound.
        if (decoder.state == AudioDecoder.DecoderState.INIT) {
            decoder.state = AudioDecoder.DecoderState.PREPARING;
            // A zero limit makes onOutputBuffer queue every buffer with a non-negative time until
            // renderUntil sets a real limit.
            decoder.audioTimeLimitUs = 0L;
            decoder.outputQueue.clear();
            String mime = decoder.format.getString(MediaFormat.KEY_MIME);
            MediaCodec mediaCodec;
            try {
                // On failure, the error is reported and the method returns without assigning a
                // codec.
                mediaCodec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                FiveException ex = new FiveException(
                        ErrorCode.AUDIO_SAMPLE_BUFFER_RENDERER_ERROR_MEDIA_CODEC_CREATE_FAILED, null, e);
                ((PartialCacheMoviePlayer) ((AudioRenderer) decoder.owner).listener).onAudioError(ex);
                return;
            }
            // LOLLIPOP is API level 21; older devices get the synchronous wrapper.
            decoder.codec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new AsyncMediaCodecWrapper(mediaCodec, decoder, decoder.looper)
                    : new SyncMediaCodecWrapper(mediaCodec, decoder, decoder.looper);
            decoder.codec.start(decoder.format, null);
            AudioTrackWrapperSync sink = new AudioTrackWrapperSync(decoder);
            decoder.audioSink = sink;
            // The sink gets its own HandlerThread, and the track start with the decoder's format
            // is posted to that thread rather than run on this one.
            if (sink.state == AudioTrackWrapperSync.State.INIT) {
                sink.handlerThread = new HandlerThread(sink.tag);
                sink.handlerThread.start();
                sink.handler = new Handler(sink.handlerThread.getLooper());
                sink.state = AudioTrackWrapperSync.State.PLAYING;
                sink.handler.post(new AudioTrackStartTask(sink, decoder.format));
            }
        }
    }
}
