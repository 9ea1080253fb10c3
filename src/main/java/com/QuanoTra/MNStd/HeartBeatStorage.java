/*
 * Keeps the last heart-beat time per name in a private SharedPreferences file and reports whether
 * a new one is due, at most once per day per name.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.SharedPreferences;

public class HeartBeatStorage {
  // Lazily get instance in the getInstance() method.
  public static HeartBeatStorage instance;

  public final SharedPreferences prefs;
  private static final String HEART_BEAT_SHARED_PREF_KEY = "FirebaseAppHeartBeat";
  private static final long ONE_DAY_IN_MILLIS = 86400000L;
  private static final String GLOBAL_APP_ID = "fire-global";

  public HeartBeatStorage(Context context) {
    prefs = context.getSharedPreferences(HEART_BEAT_SHARED_PREF_KEY, Context.MODE_PRIVATE);
  }

  /**
   * Lazy process-wide singleton; the context only matters on the first call.
   */
  public static synchronized HeartBeatStorage getInstance(Context context) {
    if (instance == null) {
      instance = new HeartBeatStorage(context);
    }
    return instance;
  }

  public synchronized boolean recordHeartBeat(String sdkName, long currentTimestampMillis) {
    if (prefs.contains(sdkName)) {
      long recordedTimestamp = prefs.getLong(sdkName, -1L);
      // Due when a full day has passed, e.g. stored 1000 and now 86401000 gives exactly 86400000,
      // so it records and returns true; unknown names are always recorded as due.
      if (currentTimestampMillis - recordedTimestamp >= ONE_DAY_IN_MILLIS) {
        prefs.edit().putLong(sdkName, currentTimestampMillis).apply();
        return true;
      }
      return false;
    } else {
      prefs.edit().putLong(sdkName, currentTimestampMillis).apply();
      return true;
    }
  }

  public synchronized boolean recordGlobalHeartBeat(long currentTimestampMillis) {
    return recordHeartBeat(GLOBAL_APP_ID, currentTimestampMillis);
  }
}
