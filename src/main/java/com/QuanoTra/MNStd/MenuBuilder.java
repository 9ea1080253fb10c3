/*
 * A single mutable flag with no logic. It defaults to false, so optional icons are hidden until it
 * is set.
 */
package com.QuanoTra.MNStd;

/**
 * A menu: whether its items show their optional icons.
 */
public class MenuBuilder {
    public boolean optionalIconsVisible;
}
