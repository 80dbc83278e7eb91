/*
 * Re-offers a refused input buffer; SyncMediaCodecWrapper posts it 100 ms after the listener
 * declines, and only while the codec is started.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

public class SyncInputRetryTask implements Runnable {
  public final SyncMediaCodecWrapper wrapper;
  public final InputBuffer inputBuffer;

  public SyncInputRetryTask(SyncMediaCodecWrapper wrapper, InputBuffer inputBuffer) {
    this.wrapper = wrapper;
    this.inputBuffer = inputBuffer;
  }

  @Override
  public void run() {
    SyncMediaCodecWrapper.queueInputWithRetry(wrapper, inputBuffer);
  }
}
