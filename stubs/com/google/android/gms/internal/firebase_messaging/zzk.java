// Stand-in for a Firebase messaging internal helper (the push host; not rebuilt here): closes
// quietly.
package com.google.android.gms.internal.firebase_messaging;

import java.io.Closeable;
import java.io.IOException;

public final class zzk {
    public static void zza(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
