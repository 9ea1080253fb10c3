// Stand-in for the Firebase instance id registrar (the push host; not rebuilt here).
package com.google.firebase.iid;

public final class Registrar {
    public static class a {
        public final FirebaseInstanceId instanceId;

        public a(FirebaseInstanceId instanceId) {
            this.instanceId = instanceId;
        }
    }
}
