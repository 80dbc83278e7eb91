/*
 * Pairs a codec input buffer index with the ByteBuffer to fill.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import java.nio.ByteBuffer;

public class InputBuffer {
  public final int index;
  public final ByteBuffer buffer;

  public InputBuffer(int index, ByteBuffer buffer) {
    this.index = index;
    this.buffer = buffer;
  }
}
