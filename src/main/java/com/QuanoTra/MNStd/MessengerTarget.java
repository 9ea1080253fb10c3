/*
 * Two public fields, both null until set; nothing here requires exactly one of them.
 */
package com.QuanoTra.MNStd;

import android.os.Messenger;

import com.google.firebase.iid.zzf;

/**
 * Where requests are sent: a messenger or the compat messenger.
 */
public class MessengerTarget {
    public Messenger messenger;
    public zzf compatMessenger;
}
