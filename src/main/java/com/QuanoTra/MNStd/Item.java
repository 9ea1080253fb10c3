package com.QuanoTra.MNStd;

/**
 * An entry of a LockedItemSet.
 */
@Deprecated
public class Item {
}
