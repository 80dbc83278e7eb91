/*
 * Adapts a MediaCodec used in synchronous mode to the VideoCodec interface by polling it. After
 * start, a dedicated HandlerThread runs a loop every 10 ms that takes at most one input buffer and
 * one output event without waiting. The loop posts InputBufferTask, OutputBufferTask or
 * OutputFormatTask to the handler on the given Looper, where the listener is called. When a worker
 * exists, stop posts teardown to the front of its queue: it quits the thread, stops and releases
 * the codec and clears the handler's pending tasks. handleError sets released once, calls stop and
 * reports to the listener.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.movie.partialcache.FrameSample;

import java.nio.ByteBuffer;

public class SyncMediaCodecWrapper implements VideoCodec {
  /**
   * Class name plus identity hash code; used as the worker thread's name.
   */
  public final String tag = SyncMediaCodecWrapper.class.getName() + System.identityHashCode(this);
  public final MediaCodec codec;
  public final VideoCodec.Listener listener;

  /**
   * Set after codec.start succeeds and cleared by the stop task; input retries are scheduled only
   * while it is true.
   */
  public boolean started = false;
  /**
   * Set only by handleError; the polling loop and the buffer methods check it before touching the
   * codec.
   */
  public boolean released = false;

  /**
   * Worker thread and its handler for polling; both are null before start and after the stop task
   * runs.
   */
  public HandlerThread handlerThread;
  public Handler workerHandler;
  /**
   * Handler on the caller's Looper, where the buffer, format and retry tasks run.
   */
  public final Handler handler;

  public SyncMediaCodecWrapper(MediaCodec codec, Listener listener, Looper looper) {
    this.codec = codec;
    this.listener = listener;
    this.handler = new Handler(looper);
  }

  @Override
  public ByteBuffer getOutputBuffer(final int outputBufferIndex) {
    if (released) {
      return null;
    }
    try {
      // Uses the array-based buffer API, indexed by the dequeued output index.
      return codec.getOutputBuffers()[outputBufferIndex];
    } catch (Exception e) {
      handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_GET_OUTPUT_BUFFER, null, e));
      return null;
    }
  }

  @Override
  public void stop() {
    if (workerHandler == null) {
      // No worker runs (the codec never started, or it has stopped), so the codec is released here.
      codec.release();
      return;
    }
    // Front of the queue, so teardown runs before the next poll. It then removes the pending poll,
    // and nulling workerHandler stops the loop from re-posting itself.
    workerHandler.postAtFrontOfQueue(new Runnable() {
      @Override public void run() {
        // release ours
        workerHandler.removeCallbacksAndMessages(null);
        if (handlerThread != null) {
          handlerThread.quit();
        }
        handlerThread = null;
        workerHandler = null;
        started = false;

        // release codec
        try {
          codec.stop();
        } catch (Exception e) {
          listener.onError(SyncMediaCodecWrapper.this, new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_STOP_FAILED, null, e));
        }
        codec.release();
        // Drops buffer, format and retry tasks not yet run on the caller's handler, since their
        // indices belong to the released codec.
        handler.removeCallbacksAndMessages(null);
      }
    });
  }

  @Override
  public void start(final MediaFormat format, Surface surface) {
    if (released) {
      return;
    }
    try {
      codec.configure(format, surface, null, 0);
    } catch (Exception e) {
      handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_CONFIGURE_FAILED, null, e));
      return;
    }
    if (!started && !released) {
      try {
        codec.start();
      } catch (Exception e) {
        handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_START_FAILED, null, e));
        return;
      }
      started = true;

      // The synchronous codec has no callbacks, so it is polled on a worker thread.
      handlerThread = new HandlerThread(tag);
      handlerThread.start();
      workerHandler = new Handler(handlerThread.getLooper());
      // First poll after 10 ms, and each run re-posts itself 10 ms later. That caps the rate at
      // about one input and one output buffer per 10 ms, roughly 100 of each per second.
      workerHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!released) {
            int bufferIndex;
            try {
              // A timeout of 0 returns at once instead of blocking the worker.
              bufferIndex = codec.dequeueInputBuffer(0);
            } catch (Exception e) {
              handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_DEQUEUE_INPUT_BUFFER, null, e));
              // -1 makes a failed dequeue fall through as if no buffer were free.
              bufferIndex = -1;
            }
            // A negative index means no input buffer is available yet.
            if (bufferIndex >= 0) {
              ByteBuffer buffer = null;
              // Rechecked because handleError, for example from the caller's thread, may have set
              // released since the loop began.
              if (!released) {
                try {
                  buffer = codec.getInputBuffers()[bufferIndex];
                } catch (Exception e) {
                  handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_GET_INPUT_BUFFER, null, e));
                }
              }
              if (buffer != null) {
                // Handed to the caller's thread, where queueInputWithRetry offers it to the
                // listener.
                handler.post(new InputBufferTask(SyncMediaCodecWrapper.this, bufferIndex, buffer));
              }
            }
          }

          if (!released) {
            // A new BufferInfo each poll, since the object travels with the posted
            // OutputBufferTask and must not be overwritten by the next dequeue.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufferIndex;
            try {
              outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
            } catch (Exception e) {
              handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_DEQUEUE_OUTPUT_BUFFER, null, e));
              // Treated as try-again-later, so neither branch below runs.
              outputBufferIndex = MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            // A non-negative result is a buffer index; other negative codes besides a format
            // change, such as INFO_TRY_AGAIN_LATER, wait for the next poll.
            if (outputBufferIndex >= 0) {
              handler.post(new OutputBufferTask(SyncMediaCodecWrapper.this, outputBufferIndex, info));
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
              try {
                MediaFormat format = codec.getOutputFormat();
                handler.post(new OutputFormatTask(SyncMediaCodecWrapper.this, format));
              } catch (Exception e) {
                handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_GET_OUTPUT_FORMAT, null, e));
              }
            }
          }
          // The stop task nulls workerHandler, which ends the loop.
          if (workerHandler != null) {
            workerHandler.postDelayed(this, 10);
          }
        }
      }, 10);
    }
  }

  // Releases the codec once and reports the error to the listener.
  public void handleError(FiveException exception) {
    if (released) {
      return;
    }
    // Set before stop so the polling loop and the buffer methods bail out from now on.
    released = true;
    stop();
    listener.onError(this, exception);
  }

  /**
   * On refusal it reposts after 100 ms, but only while started, so a buffer refused after stop is
   * dropped.
   */
  public static void queueInputWithRetry(SyncMediaCodecWrapper wrapper, InputBuffer inputBuffer) {
    if (wrapper.released) {
      return;
    }
    if (!wrapper.listener.tryQueueInputBuffer(wrapper, inputBuffer)) {
      // media codec can't queue buffers at this time. retry later.
      if (wrapper.started) {
        wrapper.handler.postDelayed(new SyncInputRetryTask(wrapper, inputBuffer), 100);
      }
    }
  }

  @Override
  public void queueInputBuffer(InputBuffer inputBuffer, FrameSample frameSample, int dataLength) {
    if (released) {
      return;
    }
    try {
      // Data starts at offset 0, and dataLength bytes are submitted with the sample's timestamp
      // and flags.
      codec.queueInputBuffer(inputBuffer.index, 0, dataLength, frameSample.timestampUs, frameSample.flags);
    } catch (Exception e) {
      handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_QUEUE_INPUT_BUFFER, null, e));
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
      handleError(new FiveException(ErrorCode.MEDIA_CODEC_WRAPPER_SYNC_MEDIA_CODEC_RELEASE_OUTPUT_BUFFER, null, e));
    }
  }
}
