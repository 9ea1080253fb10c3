// Stand-in for Firebase's compat messenger (the push host; not rebuilt here).
package com.google.firebase.iid;

import android.os.Message;
import android.os.RemoteException;

public interface zzf {
    void a(Message message) throws RemoteException;
}
