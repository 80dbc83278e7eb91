/*
 * Adapts a MediaCodec running in asynchronous callback mode to the VideoCodec interface. Codec
 * callbacks are re-posted to a Handler on the given Looper. There, input buffers are offered to
 * the listener and retried every 100 ms when refused, while output buffers and format changes are
 * passed straight on. handleError sets released once, stops and releases the codec, drops pending
 * posts and reports the error. The queueing, releasing and callback methods check released first,
 * so they leave the codec alone afterwards.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.movie.partialcache.FrameSample;

import java.nio.ByteBuffer;

public class AsyncMediaCodecWrapper extends MediaCodec.Callback implements VideoCodec {
    public final MediaCodec codec;
    public final VideoCodec.Listener listener;
    public final Handler handler;

    /**
     * Set only by handleError and never cleared.
     */
    public boolean released = false;
    /**
     * Keeps codec.start from running twice; stop clears it.
     */
    public boolean started = false;

    public AsyncMediaCodecWrapper(MediaCodec codec, VideoCodec.Listener listener, Looper looper) {
        this.codec = codec;
        this.listener = listener;
        this.handler = new Handler(looper);
    }

    /**
     * On refusal it reposts itself through AsyncInputRetryTask after 100 ms, repeating until the
     * listener accepts or released is set.
     */
    public static void queueInputWithRetry(AsyncMediaCodecWrapper wrapper, InputBuffer inputBuffer) {
        if (wrapper.released) {
            return;
        }
        if (!wrapper.listener.tryQueueInputBuffer(wrapper, inputBuffer)) {
            // The listener can't take the buffer now; retry later.
            wrapper.handler.postDelayed(new AsyncInputRetryTask(wrapper, inputBuffer), 100);
        }
    }

    /**
     * A failure here tears down the whole codec through handleError, and the caller gets null.
     */
    @Override
    public ByteBuffer getOutputBuffer(int outputBufferIndex) {
        try {
            return codec.getOutputBuffer(outputBufferIndex);
        } catch (Exception e) {
            handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_GET_OUTPUT_BUFFER, null, e));
            return null;
        }
    }

    /**
     * Removing every pending post also cancels queued retries and forwarded callbacks, so none of
     * them reach the released codec. This method does not set released; handleError does that
     * before calling it.
     */
    @Override
    public void stop() {
        started = false;
        try {
            codec.stop();
        } catch (Exception e) {
            listener.onError(this, new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_STOP_FAILED, null, e));
        }
        codec.release();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void start(final MediaFormat format, Surface surface) {
        if (released) {
            return;
        }
        // The callback must be set before configure for MediaCodec to run in asynchronous mode.
        codec.setCallback(this);
        try {
            codec.configure(format, surface, null, 0);
        } catch (Exception e) {
            handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_CONFIGURE_FAILED, null, e));
            return;
        }
        if (!released && !started) {
            try {
                codec.start();
            } catch (Exception e) {
                handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_START_FAILED, null, e));
                return;
            }
            started = true;
        }
    }

    // Releases the codec once and reports the error to the listener.
    public final void handleError(FiveException exception) {
        if (released) {
            return;
        }
        // Set before stopping, so callbacks arriving meanwhile return early and a second error is
        // not reported.
        released = true;
        stop();
        listener.onError(this, exception);
    }

    @Override
    public void queueInputBuffer(InputBuffer inputBuffer, FrameSample frameSample, int dataLength) {
        if (released) {
            return;
        }
        try {
            // Data starts at offset 0, and dataLength bytes are submitted with the sample's
            // timestamp and flags.
            codec.queueInputBuffer(inputBuffer.index, 0, dataLength, frameSample.timestampUs, frameSample.flags);
        } catch (Exception e) {
            handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_QUEUE_INPUT_BUFFER, null, e));
        }
    }

    @Override
    public void releaseOutputBuffer(OutputBuffer outputBuffer, boolean render) {
        if (released) {
            return;
        }
        try {
            codec.releaseOutputBuffer(outputBuffer.index, render);
        } catch (Exception e) {
            handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_RELEASE_OUTPUT_BUFFER, null, e));
        }
    }

    // media codec callback
    @Override
    public void onError(final MediaCodec mediaCodec, final MediaCodec.CodecException e) {
        // Errors reported by the codec go through the same one-time teardown as failed calls.
        handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_ON_ERROR, null, e));
    }

    @Override
    public void onInputBufferAvailable(final MediaCodec mediaCodec, final int index) {
        if (released) {
            return;
        }
        // The buffer lookup and the listener call run on the handler thread, not the callback
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ByteBuffer data;
                try {
                    data = mediaCodec.getInputBuffer(index);
                } catch (Exception e) {
                    handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_ASYNC_MEDIA_CODEC_GET_INPUT_BUFFER, null, e));
                    return;
                }
                // A null buffer for this index is dropped without raising an error.
                if (data == null) {
                    return;
                }

                queueInputWithRetry(AsyncMediaCodecWrapper.this, new InputBuffer(index, data));
            }
        });
    }

    @Override
    public void onOutputBufferAvailable(final MediaCodec mediaCodec, final int index, final MediaCodec.BufferInfo info) {
        if (released) {
            return;
        }
        // Forwarded on the handler thread with the BufferInfo object exactly as the codec passed
        // it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOutputBuffer(AsyncMediaCodecWrapper.this, new OutputBuffer(index, info));
            }
        });
    }

    @Override
    public void onOutputFormatChanged(final MediaCodec mediaCodec, final MediaFormat format) {
        if (released) {
            return;
        }
        // Forwarded on the handler thread, like the other callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOutputFormat(AsyncMediaCodecWrapper.this, format);
            }
        });
    }
}
