/*
 * Pairs a byte buffer with its valid length; asString decodes only those bytes using the platform
 * default charset.
 */
package com.elvovia.ad.internal.storage;

public class ByteArrayText {
    public final byte[] data;
    public final int length;

    public ByteArrayText(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public String asString() {
        return new String(data, 0, length);
    }
}
