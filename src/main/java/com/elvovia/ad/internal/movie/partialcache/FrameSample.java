package com.elvovia.ad.internal.movie.partialcache;

/**
 * One compressed video frame or audio sample: size bytes of data from offset.
 */
public class FrameSample {
    public final byte[] data;
    public final int offset;
    public final int size;
    public final long timestampUs;
    // MediaCodec.BUFFER_FLAG_*
    public final int flags;

    public FrameSample(byte[] data, int offset, int size, long timestampUs, int flags) {
        this.data = data;
        this.offset = offset;
        this.size = size;
        this.timestampUs = timestampUs;
        this.flags = flags;
    }
}
