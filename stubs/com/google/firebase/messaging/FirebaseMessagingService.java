// Stand-in for Firebase's messaging service (the push host; not rebuilt here). A message arrives
// as the intent com.google.android.c2dm.intent.RECEIVE (its extras are the message) and is handed
// to onMessageReceived; a new token arrives as com.google.firebase.messaging.NEW_TOKEN (extra
// "token") and is handed to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every RECEIVE intent goes to onMessageReceived, whatever its message_type extra. The
        // library routes the deleted, sent and send-error types to the other callbacks, which
        // nothing here calls.
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A message was received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Messages were deleted on the server. */
    public void onDeletedMessages() {
    }

    /** A new token was made. */
    public void onNewToken(String token) {
    }

    /** An upstream message was sent. */
    public void onMessageSent(String messageId) {
    }

    /** An upstream message could not be sent. */
    public void onSendError(String messageId, Exception e) {
    }
}
