/*
 * An immutable value for one messenger request that holds its id, message code, Bundle and
 * payload.
 */
package com.QuanoTra.MNStd;

import android.os.Bundle;

/**
 * A request sent over the messenger connection: its id, message code, data and payload.
 */
public class IpcRequest {
    public final int id;
    public final int what;
    public final Bundle data;
    public final Object payload;

    public IpcRequest(int id, int what, Bundle data, Object payload) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.payload = payload;
    }

    public boolean isOneWay() {
        // Always false in this class.
        return false;
    }

    @Override
    public String toString() {
        // e.g. what 2 and id 7 print as Request { what=2 id=7 }; data and payload are left out.
        return "Request { what=" + what + " id=" + id + " }";
    }
}
