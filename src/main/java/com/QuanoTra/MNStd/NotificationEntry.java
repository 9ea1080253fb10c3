/*
 * Immutable pair of a compat notification builder and a string tag, both fixed at construction.
 */
package com.QuanoTra.MNStd;

import androidx.core.app.NotificationCompat;

public final class NotificationEntry {

	public final NotificationCompat.Builder builder;
    public final String tag;

    public NotificationEntry(NotificationCompat.Builder builder, String tag)
    {
    	this.builder = builder;
    	this.tag = tag;
    }
}
