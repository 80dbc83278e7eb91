/*
 * Passes a new output format, read on the sync wrapper's polling thread, to the listener on the
 * wrapper's handler thread.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaFormat;

public class OutputFormatTask implements Runnable {
  public final SyncMediaCodecWrapper wrapper;
  public final MediaFormat format;

  public OutputFormatTask(SyncMediaCodecWrapper wrapper, MediaFormat format) {
    this.wrapper = wrapper;
    this.format = format;
  }

  @Override public void run() {
    wrapper.listener.onOutputFormat(wrapper, format);
  }
}
