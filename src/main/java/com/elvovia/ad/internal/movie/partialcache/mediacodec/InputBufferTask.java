/*
 * Carries an input buffer index and its ByteBuffer from the sync wrapper's polling thread to its
 * handler thread. There it starts the offer-and-retry cycle of queueInputWithRetry.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import java.nio.ByteBuffer;

public class InputBufferTask implements Runnable {
  public final SyncMediaCodecWrapper wrapper;
  public final int index;
  public final ByteBuffer buffer;

  public InputBufferTask(SyncMediaCodecWrapper wrapper, int index, ByteBuffer buffer) {
    this.wrapper = wrapper;
    this.index = index;
    this.buffer = buffer;
  }

  @Override public void run() {
    SyncMediaCodecWrapper.queueInputWithRetry(wrapper, new InputBuffer(index, buffer));
  }
}
