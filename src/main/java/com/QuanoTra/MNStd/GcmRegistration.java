/*
 * Keeps a push-messaging registration ID for the app and checks it again when connectivity
 * returns. The constructor saves the application context and sender ID and registers
 * connectivityReceiver. An active network schedules a delayed check through the main-looper
 * refreshHandler, and losing the network cancels it. A check reads the saved ID from default
 * shared preferences and, when it is empty, passes a GcmTokenFetcher to the shared GcmStore's
 * requestToken. refreshHandler reaches the object only through the static instance, so getInstance
 * must have run before a scheduled check fires.
 */
package com.QuanoTra.MNStd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GcmRegistration {
	
	public String regId;
	/**
	 * Static, so each constructor call overwrites it with its own sender ID.
	 */
	public static String senderId;

	static {
		new AtomicInteger();
	}
	
	/**
	 * Holds one GcmStore under the key "gcm", created on first use by getGcmStore.
	 */
	public static final ConcurrentHashMap<String, GcmStore> tokenCache =
            new ConcurrentHashMap<String, GcmStore>();

    /**
     * Reads without a lock first and takes the lock only on a miss, so concurrent first calls
     * still end up sharing one GcmStore.
     */
    public static GcmStore getGcmStore() {

        GcmStore retVal = tokenCache.get("gcm");

        if (retVal == null) {
            synchronized (tokenCache) {
                // another caller may have added the entry while this one waited
                tokenCache.putIfAbsent("gcm", new GcmStore());
                retVal = tokenCache.get("gcm");
            }
        }

        return retVal;
    }

    public Intent connectivityIntent = null;		
	
	public Context appContext;

    public static String getRegId(GcmRegistration inst) {
        return inst.regId;
    }

    public static Context getContext(GcmRegistration inst) {
        return inst.appContext;
    }

	/*
		Schedules a registration check when a network becomes active
		and cancels the pending check when connectivity is lost.
	*/
	public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
      		  @Override
                public synchronized void onReceive(Context context, Intent intent) {

                int priority = Thread.currentThread().getPriority();
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
					
				String intentName=intent.getAction();
				if ( intentName.equals( ConnectivityManager.CONNECTIVITY_ACTION ) ) {

                    NetworkInfo activeNetwork = ((android.net.ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE )).getActiveNetworkInfo();

                    if( activeNetwork != null ) {
                        int sdkVersion = Build.VERSION.SDK_INT;

                        // Any active network schedules a check 1.2 s later; scheduleRefresh
                        // cancels whatever is pending, so a burst of broadcasts leaves a single
                        // check.
                        scheduleRefresh(1.2f);

                    } else {
                        cancelPendingRefresh();
                    }
                }
                // onReceive runs on the main thread, which gets its priority back
                Thread.currentThread().setPriority(priority);
            }
        };

    /**
     * Stores a fresh String copy; a null argument throws NullPointerException from the String
     * constructor.
     */
    public void setRegId(String regId) {
        this.regId = new String (regId);
    }

	/**
	 * Play services count as usable on the isKindleFire() branch unless isFireTv() is true, and
	 * elsewhere only when isGooglePlayServicesAvailable returns SUCCESS.
	 */
	public final void checkRegistration() {
		
		boolean playServicesInstalled = false;
		
		if( MNHelpers.isKindleFire() ) {
			playServicesInstalled = !MNHelpers.isFireTv();
		} else {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this.appContext );

			if (resultCode != ConnectionResult.SUCCESS) {
				
				GooglePlayServicesUtil.isUserRecoverableError( resultCode );
				
			} else {
				playServicesInstalled = true;
			}
		}
		
		// Only the branch where isKindleFire() is false reads the stored ID; a missing or empty ID
		// becomes "" and starts a token request.
		if( playServicesInstalled ) {
		
			if( MNHelpers.isKindleFire() ) {
				
				MNHelpers.isFireTv();
			} else {
		
				SharedPreferences prefs = getPrefs(this.appContext);
				String regId = prefs.getString("pref_gcm_regid", "");
				
				if( TextUtils.isEmpty( regId ) )
					regId = "";
				
				this.regId=regId;				
				
				if( TextUtils.isEmpty( this.regId ) ) {				

						GcmStore store = getGcmStore();

                    store.requestToken(null, new GcmTokenFetcher(this));
								
				}
			}			
		}
	}

    /**
     * Static handler on the main looper, shared by every instance; a message with what 1 runs
     * checkRegistration on instance.
     */
    public static SafeHandler refreshHandler = new SafeHandler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {

            // The check runs at the lowest priority; the main thread gets its own back after it.
            int priority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            if (msg.what == 1) {
                instance.checkRegistration();
            }
            Thread.currentThread().setPriority(priority);
        }
    };

	public static synchronized void cancelPendingRefresh() {
		
		refreshHandler.removeMessages( 1 );
	}

	/**
	 * Replaces any pending check with one due after sec seconds, converted to milliseconds and
	 * cast to int: 1.2 gives 1200 ms and 120 gives 120000 ms.
	 */
	public synchronized void scheduleRefresh(float sec) {

		cancelPendingRefresh();
		
		Message msg = refreshHandler.obtainMessage();
		msg.obj = null;
		msg.what = 1;
		refreshHandler.sendMessageDelayed( msg, (int) ( 1000 * sec ) );
	}

    public static GcmRegistration instance;

    /**
     * Creates the instance on the first call; later calls return it and ignore their arguments,
     * even a different senderId.
     */
    public static synchronized GcmRegistration getInstance(Context applicationContext, String senderId) {

		if( instance == null ) {
			instance = new GcmRegistration( applicationContext, senderId );
		}
		return instance;
	}
	
	/**
	 * Keeps the application context of the given context and registers the receiver on it;
	 * connectivityIntent takes registerReceiver's result, which is a matching sticky broadcast or
	 * null.
	 */
	public GcmRegistration( Context applicationContext, String senderId) {
		this.appContext = applicationContext.getApplicationContext();
		GcmRegistration.senderId = senderId;

        if( this.connectivityIntent == null ) {
            IntentFilter intentFilter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION );
            intentFilter.addAction( "android.net.conn.CONNECTIVITY_CHANGE" );
            this.connectivityIntent = this.appContext.registerReceiver( this.connectivityReceiver, intentFilter );
        }
	}

	public static SharedPreferences getPrefs( Context context ) {
		
		Context ctx=context.getApplicationContext();
		
		return PreferenceManager.getDefaultSharedPreferences( ctx );
	}

    /**
     * Stores the registration ID in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public final void storeRegId(Context context, String regId) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_gcm_regid", regId);
        // commit writes synchronously; GcmTokenFetcher calls this from a thread of AsyncTask's
        // pool, off the main thread.
        editor.commit();
    }

}
