package com.QuanoTra.MNStd;

/**
 * A reflected member, read through its accessor.
 */
public interface ReflectedMember {
    /**
     * Reads or writes the member.
     */
    interface Accessor {
    }
}
