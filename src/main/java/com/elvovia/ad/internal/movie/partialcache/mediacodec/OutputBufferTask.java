/*
 * Delivers a dequeued output buffer index and its BufferInfo from the sync wrapper's polling
 * thread to the listener on the wrapper's handler thread, wrapped as an OutputBuffer.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;

public class OutputBufferTask implements Runnable {
  public final SyncMediaCodecWrapper wrapper;
  public final int index;
  public final MediaCodec.BufferInfo info;

  public OutputBufferTask(SyncMediaCodecWrapper wrapper, int index, MediaCodec.BufferInfo info) {
    this.wrapper = wrapper;
    this.index = index;
    this.info = info;
  }

  @Override public void run() {
    wrapper.listener.onOutputBuffer(wrapper, new OutputBuffer(index, info));
  }
}
