/*
 * Captures an activity, the permissions and a request code, so the request can be posted and run
 * later.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;

/**
 * Asks the system for the permissions, with a request code.
 */
public final class PermissionRequestRunnable implements Runnable {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public PermissionRequestRunnable(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // The activity may be closing by the time this runs, and the request is then skipped.
        // Otherwise the answer arrives in the activity's onRequestPermissionsResult with
        // requestCode.
        if (!activity.isFinishing()) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
