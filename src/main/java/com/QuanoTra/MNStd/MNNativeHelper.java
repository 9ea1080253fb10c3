/*
 * Keeps the app-wide purchase flag and the ad counters on one cached instance, and reads the ad
 * panel's settings from resources. getInstance builds a new instance whenever the application
 * context differs. A new instance starts with the purchased flag and the counters cleared, because
 * only the billing state is written to the default shared preferences. br both sets and reads
 * purchased, chosen by the sign of its code. dcc reads the flag through br with a positive code,
 * so it never changes it.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The purchase state that PurchaseManager records and reads, and the ad panel's parameters.
 * The purchase state is kept in memory only: unpaid until a verified purchase is recorded.
 * The ad parameters come from settings: the rotation pattern (mnstd_ad_rotation_pattern, one
 * repeat count per module bit index) and the ad unit ids (mnstd_ad_unit_ids, by bit index).
 */
public class MNNativeHelper {
    /**
     * Shared by getInstance, which replaces it instead of reusing it when the caller's application
     * context is a different object.
     */
    public static MNNativeHelper instance;

    public final Context context;
    public final SharedPreferences prefs;
    public boolean purchased;
    public int requestCount;
    public int advanceCount;
    public int eventLevel;

    public MNNativeHelper(Context context) {
        // Keeping the application context, not the caller's, gives every activity of the app the
        // same value, so getInstance's identity check reuses the instance across them.
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static synchronized MNNativeHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MNNativeHelper(context);
        }
        return instance;
    }

    /**
     * Records the billing state; 0 means billing is not supported, which leaves the app unpaid.
     */
    public void commit(int state) {
        // commit() writes synchronously before returning. Only the state is stored; purchased is
        // not, and any nonzero state leaves the flag as it was.
        prefs.edit().putInt("mnstd_billing_state", state).commit();
        if (state == 0) {
            purchased = false;
        }
    }

    /**
     * A negative code records the verified purchase -code (an owned subscription 10000 + index,
     * a finished purchase, an item the store says is owned) and returns true. 0 records that
     * nothing is owned and returns false. A positive code asks whether a purchase is recorded.
     */
    public boolean br(int code) {
        if (code < 0) {
            purchased = true;
            return true;
        } else if (code == 0) {
            purchased = false;
            return false;
        }
        return purchased;
    }

    /**
     * Whether billing should be checked again: while no purchase is recorded.
     */
    public boolean dcc(Context context, int caller) {
        // Turns the caller into a positive code so that br only reads. For example, 0 becomes 1
        // and -5 becomes 5; passing a negative caller straight to br would record a purchase.
        return !br(caller == 0 ? 1 : Math.abs(caller));
    }

    /** The ad rotation pattern. */
    public StringBuilder pp(StringBuilder sb) {
        return sb.append(context.getString(R.string.mnstd_ad_rotation_pattern));
    }

    /** The ad unit id of the module with the given bit index. */
    public StringBuilder add(int slot, int moduleIndex, StringBuilder sb) {
        String[] ids = context.getResources().getStringArray(R.array.mnstd_ad_unit_ids);
        // The array is looked up on every call. An index outside it appends an empty string
        // instead of throwing.
        return sb.append(moduleIndex >= 0 && moduleIndex < ids.length ? ids[moduleIndex] : "");
    }

    /** The display interval of the module at index: the given interval. */
    public int pt(int index, int interval) {
        return interval;
    }

    /** Counts an ad request. */
    public void ar() {
        ++requestCount;
    }

    /** Counts a module that gave up, and returns the count. */
    public int ato() {
        // Pre-increment, so the first call after a reset returns 1.
        return ++advanceCount;
    }

    /** The event level set by sl: above 0 the panel's callback hears of each module that gave up. */
    public int eu() {
        return eventLevel;
    }

    public void sl(int level) {
        eventLevel = level;
    }

    /** Resets the request and give-up counts. */
    public void rt() {
        requestCount = 0;
        advanceCount = 0;
    }

    /** The playback volume of a level out of max, 0 to 1. */
    public float l_L(int level, int max) {
        // Divides as floats and clamps to 0..1. For example, level 3 of max 4 gives 0.75 and level
        // 6 of max 4 gives 1. A max of 0 or less returns 0 instead of dividing by zero.
        return max <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) level / max));
    }
}
