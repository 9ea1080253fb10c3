/*
 * Drains a connection's request queue on the calling thread. While the connection's state is 2,
 * each request is taken from the queue, recorded as pending under its id, given a 30-second
 * timeout task and sent as a Message. That Message carries the id, the reply messenger, the
 * package name and the request data. When the queue is empty, the connection is shut down and the
 * runner ends.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.firebase.iid.zzf;

import java.util.concurrent.TimeUnit;

public final class MessengerIpcRunner implements Runnable {
   public final IpcConnection client;

   public MessengerIpcRunner(IpcConnection client) {
      this.client = client;
   }

   @Override
   public final void run() {
      IpcConnection connection = this.client;
      while(true) {
         IpcRequest request;
         // The queue, the pending map and the state are read and changed only while this lock is
         // held; sending happens after the lock is released.
         synchronized(connection) {
            if(connection.state != 2) {
               return;
            }

            if(connection.queue.isEmpty()) {
               connection.shutdown();
               return;
            }

            request = connection.queue.poll();
            // The request is stored under its id before it is sent, and that same id goes out in
            // arg1.
            connection.pending.put(request.id, request);
            connection.runtime.scheduler.schedule(new RequestTimeoutTask(connection, request), 30L, TimeUnit.SECONDS);
         }

         if(Log.isLoggable("MessengerIpcClient", 3)) {
            String text = String.valueOf(request);
            Log.d("MessengerIpcClient", new StringBuilder(text.length() + 8).append("Sending ").append(text).toString());
         }

         Context context = connection.runtime.context;
         Messenger replyTo = connection.messenger;
         Message message = Message.obtain();
         message.what = request.what;
         message.arg1 = request.id;
         message.replyTo = replyTo;
         Bundle bundle = new Bundle();
         bundle.putBoolean("oneWay", request.isOneWay());
         bundle.putString("pkg", context.getPackageName());
         bundle.putBundle("data", request.data);
         message.setData(bundle);

         try {
            MessengerTarget target = connection.target;
            Messenger messenger = target.messenger;
            if(messenger != null) {
               messenger.send(message);
               continue;
            }

            // No plain messenger available, fall back to the compat one
            zzf compatMessenger = target.compatMessenger;
            if(compatMessenger == null) {
               // With neither messenger set, this exception is not caught here and ends run.
               throw new IllegalStateException("Both messengers are null");
            }
            compatMessenger.a(message);
         } catch(RemoteException e) {
            // A RemoteException from sending goes to fail(2, message); the loop then rechecks the
            // state under the lock before it sends anything else.
            connection.fail(2, e.getMessage());
         }
      }
   }
}
