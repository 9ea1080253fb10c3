/*
 * build returns the app instance, the context and the settings packed into a three-element Object
 * array, in that order.
 */
package com.QuanoTra.MNStd;

import android.content.Context;

/**
 * Builds a plugin component from the app instance, a context and the settings.
 */
public final class ComponentBuilder {
    public static Object build(FirebaseAppInstance app, Context context, ComponentSettings settings) {
        return new Object[] { app, context, settings };
    }
}
