package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaFormat;
import android.view.Surface;

import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.movie.partialcache.FrameSample;

import java.nio.ByteBuffer;

/**
 * A MediaCodec decoder behind one of the wrappers; the listener hears of its buffers, on the
 * looper the wrapper was given.
 */
public interface VideoCodec {
    interface Listener {
        /** @return false when the buffer can't be filled now; it is offered again later */
        boolean tryQueueInputBuffer(VideoCodec codec, InputBuffer inputBuffer);

        void onOutputBuffer(VideoCodec codec, OutputBuffer outputBuffer);

        void onOutputFormat(VideoCodec codec, MediaFormat format);

        void onError(VideoCodec codec, FiveException e);
    }

    ByteBuffer getOutputBuffer(int outputBufferIndex);

    /** stops and releases the codec */
    void stop();

    /** configures and starts the codec */
    void start(MediaFormat format, Surface surface);

    void queueInputBuffer(InputBuffer inputBuffer, FrameSample frameSample, int dataLength);

    void releaseOutputBuffer(OutputBuffer outputBuffer, boolean render);
}
