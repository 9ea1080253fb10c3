/*
 * Appends byte ranges into a buffer that grows when full. toByteArray copies out only the used
 * length.
 */
package com.QuanoTra.MNStd;

import java.util.Arrays;

/**
 * A growing byte array.
 */
public class ByteAccumulator {
    public byte[] buffer;
    public int length;

    public ByteAccumulator(int capacity) {
        this.buffer = new byte[Math.max(capacity, 1)];
    }

    public void append(byte[] b, int off, int len) {
        if (length + len > buffer.length) {
            // Grows to the larger of double the size or the size needed. A 4-byte buffer holding 3
            // bytes, with 10 more appended, grows to max(8, 13) = 13.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length << 1, length + len));
        }
        System.arraycopy(b, off, buffer, length, len);
        length += len;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, length);
    }
}
