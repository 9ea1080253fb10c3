// Stand-in for Firebase instance id (the push host; not rebuilt here): it makes a random token
// once per process and hands it out through a completed task.
package com.google.firebase.iid;

import com.QuanoTra.MNStd.TokenResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    /**
     * Each process gets a new token; the library keeps its token across restarts.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<TokenResult> getInstanceId() {
        return Tasks.forResult(new TokenResult(token.substring(0, 11), token));
    }
}
