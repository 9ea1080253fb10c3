/*
 * Immutable value that pairs a non-null key with a timestamp. Two instances are equal only when
 * the timestamps match and the keys are equal. hashCode combines the same two fields, so equal
 * instances hash alike.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;

/**
 * Pairs a non-null key with a timestamp.
 */
public final class KeyTimestamp {

    public final String key;

    public final long timestamp;

    @VisibleForTesting
    public KeyTimestamp(String key, long timestamp) {
        // A null key throws here, which lets equals call key.equals without a null check.
        this.key = Preconditions.checkNotNull(key);
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof KeyTimestamp)) return false;
        return ((KeyTimestamp) obj).timestamp == timestamp &&
                ((KeyTimestamp) obj).key.equals(key);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(key, timestamp);
    }
}
