/*
 * Pairs a codec output buffer index with its MediaCodec.BufferInfo; releaseOutputBuffer takes it
 * back.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;

public class OutputBuffer {
  public final int index;
  public final MediaCodec.BufferInfo info;

  public OutputBuffer(int index, MediaCodec.BufferInfo info) {
    this.index = index;
    this.info = info;
  }
}
