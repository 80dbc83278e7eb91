/*
 * Retries handing a codec input buffer to the listener; AsyncMediaCodecWrapper posts it 100 ms
 * after the listener refuses a buffer.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

public class AsyncInputRetryTask implements Runnable {
  public final AsyncMediaCodecWrapper wrapper;
  public final InputBuffer inputBuffer;

  public AsyncInputRetryTask(AsyncMediaCodecWrapper wrapper, InputBuffer inputBuffer) {
    this.wrapper = wrapper;
    this.inputBuffer = inputBuffer;
  }

  @Override public void run() {
    AsyncMediaCodecWrapper.queueInputWithRetry(wrapper, inputBuffer);
  }
}
