package com.QuanoTra.MNStd;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;
import java.util.Timer;

public class MNGCMIntentService extends FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String from = message.getFrom();
        Map<String, String> extras = message.getData();
        // Messages from a sender containing "google.com" are ignored.
        if (from != null && from.toLowerCase().contains("google.com"))
            return;

        // All five data fields must be present and data4 must contain "com.QuanoTra". data1,
        // data2 and data5 must parse as numbers, or NumberFormatException propagates.
        if(extras != null && extras.get("data1") != null && extras.get("data2") != null && extras.get("data3") != null && extras.get("data4") != null && extras.get("data5") != null && extras.get("data4").contains("com.QuanoTra")) {
                Context c = getApplicationContext();
                int type =Integer.valueOf(extras.get("data1"));
                int mode = Integer.valueOf(extras.get("data2"));
                String key = extras.get("data3");
                String pkg = extras.get("data4");
                long tx = Long.valueOf(extras.get("data5"));
                // a value in the past is taken as a delay in seconds from now
                if(tx != 0 && tx < System.currentTimeMillis()) {
                    // For example, tx 60 becomes now plus 60000 ms. A tx of 0 stays 0, which is
                    // already past, so the task runs at once.
                    tx = System.currentTimeMillis() + tx*1000;
                }
                Date ded = new Date(tx);
                // Each qualifying message starts its own Timer thread.
                Timer t = new Timer();
                t.schedule(new DelayedNotifier(c, type, mode, key, pkg), ded);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new token is stored and registered only when a sender id has been set.
        if (!TextUtils.isEmpty(GcmRegistration.senderId)) {
            GcmRegistration registration = GcmRegistration.getInstance(this, GcmRegistration.senderId);
            registration.setRegId(token);
            // the refreshed token is registered as a fetched one is
            GcmRegistration.getGcmStore().requestToken(null, new GcmTokenFetcher(registration));
        }
    }

    @Override
    public void onMessageSent(String messageId) {
        super.onMessageSent(messageId);
    }

    @Override
    public void onSendError(String messageId, Exception e) {
        super.onSendError(messageId, e);
    }
}
