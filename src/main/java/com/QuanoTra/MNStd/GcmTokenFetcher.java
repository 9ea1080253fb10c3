/*
 * Fetches an instance ID token and registers it with the server. When isKindleFire() is false, it
 * asks FirebaseInstanceId for the token with both listeners on AsyncTask's pool. On success it
 * puts the token in regId and calls GcmServerRegistration.registerDevice, saving the ID only when
 * that call returns true. A false return, a failure or an exception schedules another check in 120
 * seconds.
 */
package com.QuanoTra.MNStd;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;

public class GcmTokenFetcher implements Runnable {
   public final GcmRegistration registration;

   public GcmTokenFetcher(GcmRegistration registration) {
      this.registration = registration;
   }

   @Override
   public void run() {
      // Looper.prepare throws if this thread already has a looper, so each run needs a thread
      // without one.
      Looper.prepare();
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      if(!MNHelpers.isKindleFire()) {
         try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener() {
               @Override
               public void onFailure(Exception e) {
                  // A failed fetch, such as one made offline, also retries in 120 s.
                  registration.scheduleRefresh(120.0F);
               }
            }).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener() {
               @Override
               public void onSuccess(Object o) {
                  registration.regId = (((TokenResult) o).getToken());

                  if (GcmServerRegistration.registerDevice(GcmRegistration.getContext(registration), GcmRegistration.getRegId(registration))) {
                     registration.storeRegId(GcmRegistration.getContext(registration), GcmRegistration.getRegId(registration));
                  } else {
                     registration.scheduleRefresh(120.0F);
                  }

               }
            });
         } catch(Exception ex) {
            registration.scheduleRefresh(120.0F);
         }
      }

      // The listeners run on the pool, so nothing comes to this looper: it quits and the thread ends.
      Looper.myLooper().quitSafely();
      Looper.loop();
   }
}
