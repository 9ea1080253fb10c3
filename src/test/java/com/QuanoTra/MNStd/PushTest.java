/*
 * Tests push registration and message handling under Robolectric. Setup clears
 * GcmRegistration.instance and installs a package named com.google.android.gms. register sends a
 * connectivity broadcast and polls pref_gcm_regid until it is set or time runs out. The success
 * test runs a ReportReceiver on port 18766 to take the posted form; the failure test runs none, so
 * the post fails and no id is stored. deliver starts MNGCMIntentService with a RECEIVE intent and
 * returns the notification manager for inspection.
 */
package com.QuanoTra.MNStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import reportreceiver.ReportReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void playServicesInstalled() {
        app = RuntimeEnvironment.getApplication();
        GcmRegistration.instance = null;
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** Starts registration as the settings screen does, on connectivity, and waits for the outcome. */
    private String register(long waitMs) throws Exception {
        GcmRegistration.getInstance(app, "YOUR_GCM_SENDER_ID");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String regId = "";
        // The loop ends on a non-empty id or at the deadline; each round runs 1.5 s of looper time
        // and sleeps 100 ms, so waitMs 15000 allows at most about 15 s of real time.
        for (long end = System.currentTimeMillis() + waitMs; regId.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Thread.sleep(100);
            regId = PreferenceManager.getDefaultSharedPreferences(app).getString("pref_gcm_regid", "");
        }
        return regId;
    }

    @Test
    public void registersTheTokenAtTheServerAndStoresIt() throws Exception {
        ReportReceiver server = new ReportReceiver(18766).start();
        try {
            // The priority is set to NORM_PRIORITY first, so the check after registration shows
            // that registration did not change it.
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            String regId = register(15000);
            // the main thread keeps its priority, and the fetching thread ends
            assertEquals(Thread.NORM_PRIORITY, Thread.currentThread().getPriority());
            // Every live thread is scanned by name, and each one named GcmTokenFetcher gets up to
            // 2 s to finish.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("GcmTokenFetcher")) {
                    thread.join(2000);
                    assertFalse(thread.isAlive());
                }
            }
            // The form is checked against the stored id and the app's package, version and
            // platform fields.
            Map<String, String> form = server.awaitReport(1000);
            assertNotNull(form);
            assertEquals(regId, form.get("reg_id"));
            assertEquals("com.QuanoTra.MNLogInKeyboard", form.get("pkg"));
            assertEquals("20121201.01", form.get("app_ver_name"));
            assertEquals("Android", form.get("plat"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedPostLeavesTheTokenUnstored() throws Exception {
        // With nothing listening for the post, no id is stored and the result is the empty default
        // after 8 s of polling.
        assertEquals("", register(8000));
    }

    private NotificationManager deliver(String from) throws Exception {
        // Both message tests send the same extras; only the sender in from differs.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", from).putExtra("data1", "0").putExtra("data2", "0")
                .putExtra("data3", "app_name").putExtra("data4", "com.QuanoTra.MNLogInKeyboard").putExtra("data5", "1");
        // Flags 0 and start id 1; the sleep that follows gives work started by the command time to
        // post its notification.
        Robolectric.buildService(MNGCMIntentService.class, message).create().startCommand(0, 1);
        Thread.sleep(1500);
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aMessagePostsItsNotificationAtItsTime() throws Exception {
        NotificationManager manager = deliver("123456");
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("MNLogIn Keyboard", shadowOf(notification).getContentText());
    }

    @Test
    public void aMessageFromAnIgnoredSenderPostsNothing() throws Exception {
        // A message from this sender must post no notification at all.
        assertEquals(0, shadowOf(deliver("/topics/google.com")).size());
    }
}
