package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.PartialCacheMoviePlayer;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.movie.partialcache.FrameSample;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.InputBuffer;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.OutputBuffer;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.VideoCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Feeds pending audio samples to the codec and passes decoded output to the sink. Output past
 * audioTimeLimitUs is held in outputQueue.
 */
public class AudioDecoder implements VideoCodec.Listener,
        AudioSink.Listener {
    public interface DecoderListener {

    }

    // INIT until decoding starts, PREPARING until the first non-empty output buffer arrives,
    // then READY, and PLAYING once rendering has started. ERROR after a failure.
    public enum DecoderState {
        INIT,
        PREPARING,
        READY,
        PLAYING,
        ERROR,
    }

    public enum OutputType {
        OUTPUT_BUFFER,
        OUTPUT_FORMAT_CHANGE,
    }

    public class OutputItem {
        public OutputType type;
        // non-null if type == OUTPUT_BUFFER
        public OutputBuffer buffer;
        // non-null if type == OUTPUT_FORMAT_CHANGE
        public MediaFormat format;

        public OutputItem(OutputType type, OutputBuffer buffer, MediaFormat format) {
            this.type = type;
            this.buffer = buffer;
            this.format = format;
        }
    }

    @Nullable
    public VideoCodec codec;
    @Nullable
    public AudioSink audioSink;
    @Nullable
    public MediaFormat format;
    @NonNull
    public DecoderState state;
    @NonNull
    public final Looper looper;
    @NonNull
    public final DecoderListener owner;
    @NonNull
    public final Deque<OutputItem> outputQueue;
    /**
     * Output with a presentation time below this may bypass outputQueue.
     */
    public long audioTimeLimitUs;

    public AudioDecoder(@NonNull MediaFormat format, @NonNull Looper looper, @NonNull DecoderListener owner) {
        this.format = format;
        this.state = DecoderState.INIT;
        this.looper = looper;
        this.owner = owner;
        this.outputQueue = new ArrayDeque<>();
    }

    public void reset() {
        transitionTo(DecoderState.INIT);
    }

    /**
     * From INIT or ERROR this does nothing, so reset() cannot leave ERROR. Queued items refer to
     * codec buffers, so they are dropped along with the codec.
     */
    public final void transitionTo(@NonNull DecoderState newState) {
        if (state == DecoderState.INIT || state == DecoderState.ERROR) {
            // no-op
            return;
        }
        state = newState;
        if (codec != null) {
            codec.stop();
            codec = null;
        }
        if (audioSink != null) {
            ((AudioTrackWrapperSync) audioSink).reset();
            audioSink = null;
        }
        this.outputQueue.clear();
    }

    @Override
    public boolean tryQueueInputBuffer(
            @NonNull VideoCodec mc,
            @NonNull InputBuffer inputBuffer) {
        if (state == DecoderState.INIT || state == DecoderState.ERROR) {
            // no-op
            return false;
        }
        // Ignores callbacks from a codec that has already been replaced or released.
        if (codec != mc) {
            // no-op
            return false;
        }
        AudioSampleQueue sampleQueue = ((AudioRenderer) owner).partialCache.audioSampleQueue;
        // take the first one, copy it out to the queued sample queue
        FrameSample audioSample = sampleQueue.pendingSamples.pollFirst();
        if (audioSample != null) {
            sampleQueue.queuedSamples.addLast(audioSample);
        }
        if (audioSample != null) {
            // copy the audio sample to the input buffer and queue the filled buffer for decoding.
            ByteBuffer buffer = inputBuffer.buffer;
            ((Buffer) buffer).rewind();
            // The first rewind makes the sample land at the buffer start. The second leaves the
            // position at 0 for the codec.
            buffer.put(audioSample.data, audioSample.offset, audioSample.size);
            ((Buffer) buffer).rewind();
            codec.queueInputBuffer(inputBuffer, audioSample, audioSample.size);
            return true;
        } else {
            // No pending sample: the input buffer is not consumed.
            return false;
        }
    }

    @Override
    public void onOutputBuffer(@NonNull VideoCodec mc,
                                        @NonNull OutputBuffer outputBuffer) {
        if (state == DecoderState.INIT || state == DecoderState.ERROR) {
            // no-op
            return;
        }
        if (codec != mc) {
            // no-op
            return;
        }

        // MediaCodec can sometimes give us an empty buffer; it goes back to the codec unused.
        if (outputBuffer.info.size == 0) {
            codec.releaseOutputBuffer(outputBuffer, false);
            return;
        }
        boolean ready = false;
        if (state == DecoderState.PREPARING) {
            ready = true;
            state = DecoderState.READY;
        }
        // Writes directly only when nothing is queued ahead, so output order is kept.
        if (outputQueue.isEmpty() && outputBuffer.info.presentationTimeUs < audioTimeLimitUs) {
            // we're playing. no need to queue this to the queue
            AudioTrackWrapperSync sink = (AudioTrackWrapperSync) audioSink;
            byte[] data = copyOutputBuffer(outputBuffer);
            sink.write(data);
        } else {
            outputQueue.addLast(new OutputItem(OutputType.OUTPUT_BUFFER, outputBuffer, null));
        }
        // Signalled after this buffer is stored, so renderUntil can find it.
        if (ready) {
            ((AudioRenderer) owner).enablePlayback();
        }
    }

    @Override
    public void onOutputFormat(@NonNull VideoCodec mc,
                                      @NonNull MediaFormat format) {
        if (state == DecoderState.INIT || state == DecoderState.ERROR) {
            // no-op
            return;
        }
        if (codec != mc) {
            // no-op
            return;
        }
        // let's queue it so that we process that in the order we received the events from codec.
        if (outputQueue.isEmpty()) {
            AudioTrackWrapperSync sink = (AudioTrackWrapperSync) audioSink;
            sink.handler.post(new AudioTrackStartTask(sink, format));
        } else {
            outputQueue.addLast(new OutputItem(OutputType.OUTPUT_FORMAT_CHANGE, null, format));
        }
    }

    @Override
    public void onError(AudioSink audioSink, FiveException e) {
        // Only the first error is reported. Both error paths leave the decoder in ERROR for good.
        if (this.state == DecoderState.ERROR) {
            // no-op
            return;
        }
        // Now, this decoder instance is no longer usable. We need to release and reset this MC.
        transitionTo(DecoderState.ERROR);
        ((PartialCacheMoviePlayer) ((AudioRenderer) owner).listener).onAudioError(e);
    }

    @Override
    public void onError(@NonNull VideoCodec mc, FiveException e) {
        if (this.state == DecoderState.ERROR) {
            // no-op
            return;
        }
        // Now, this decoder instance is no longer usable. We need to release and reset this MC.
        transitionTo(DecoderState.ERROR);
        FiveException ex = new FiveException(ErrorCode.AUDIO_SAMPLE_BUFFER_RENDERER_ON_ERROR,
                null, e);
        ((PartialCacheMoviePlayer) ((AudioRenderer) owner).listener).onAudioError(ex);
    }

    // Copies the decoded data out of the codec and releases the output buffer.
    @NonNull
    public final byte[] copyOutputBuffer(@NonNull OutputBuffer outputBuffer) {
        // Copies info.size bytes from info.offset, e.g. offset 0 and size 4096 give a 4096-byte
        // array. The buffer then goes back to the codec unrendered, and its index must not be used
        // again.
        int outputBufferIndex = outputBuffer.index;
        MediaCodec.BufferInfo bufferInfo = outputBuffer.info;
        ByteBuffer buffer = codec.getOutputBuffer(outputBufferIndex);
        ((Buffer) buffer).position(bufferInfo.offset);
        byte[] data = new byte[bufferInfo.size];
        buffer.get(data, 0, data.length);
        codec.releaseOutputBuffer(outputBuffer, false);
        return data;
    }
}
