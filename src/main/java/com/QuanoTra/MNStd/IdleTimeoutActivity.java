/*
 * Base Activity that finishes itself after a stretch without touches while it is marked inactive,
 * and that picks its theme before it is created. setInactive starts or cancels a delayed handler
 * message, and each touch restarts that message. When the message arrives, the handler calls
 * finish, and onStop also finishes an inactive activity. onCreate applies the theme before
 * super.onCreate and then clears the inactive state.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

public class IdleTimeoutActivity extends Activity {
    public boolean inactive;
    public boolean finishOnStop;
    public boolean dialogMode = false;
    public boolean themeEnabled = true;
    public Handler timeoutHandler;
    public boolean timeoutEnabled = true;

    public IdleTimeoutActivity() {
        inactive = false;
        finishOnStop = false;
        // Any message that arrives finishes the activity; within this class only message 1, posted
        // by startTimeout, is ever sent.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        };
    }

    public void setInactive(boolean enabled) {
        // finishOnStop always follows inactive. When timeoutEnabled is false, neither branch runs,
        // so any pending message is left in place.
        inactive = enabled;
        finishOnStop = enabled;
        if (inactive && timeoutEnabled) {
            startTimeout();
        }
        else if (timeoutEnabled) {
            cancelTimeout();
        }
    }

    public final void cancelTimeout() {
        timeoutHandler.removeMessages(1);
    }

    public void startTimeout() {
        // Removing the pending message first keeps a single timer, so repeated calls move the
        // deadline to 110 s after the latest call instead of stacking finishes.
        cancelTimeout();
        timeoutHandler.sendEmptyMessageDelayed(1, 110*1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            ((MNHelpers.HapticFeedback) null).performHapticFeedback(this);
        }
        // Each touch while inactive restarts the 110 s countdown, so the activity finishes only
        // after that long without any touch.
        if (inactive && timeoutEnabled) {
            startTimeout();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Dropping the pending message stops the handler from calling finish after the activity is
        // destroyed.
        if (timeoutHandler != null) {
            cancelTimeout();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // exit the process once the theme flag has been set
        if (MNHelpers.ThemeHelper.themeApplied) {
            MNHelpers.ThemeHelper.themeApplied = false;
            System.exit(0);
        }
        ((MNHelpers.HapticFeedback) null).loadSettings(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MNHelpers.ResourceHelper.init(this);
        MNHelpers.NotificationHelper.showLinkNotification(this);
        // The theme is set before super.onCreate so it is in place before any view is built.
        if (themeEnabled) {
            if (dialogMode) {
                setIntent(getIntent().putExtra("dialog_mode", true));
                // The extra was added on the line above, so hasExtra is always true here and
                // getThemeResId always receives true.
                setTheme(MNHelpers.ThemeHelper.getThemeResId(this, getIntent().hasExtra("dialog_mode")));
            }
            else {
                MNHelpers.ThemeHelper.applyTheme(this);
            }
        }
        super.onCreate(savedInstanceState);
        // Every instance starts active, which cancels any pending timeout when timeoutEnabled is
        // true.
        setInactive(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // finishOnStop is set together with inactive, so an inactive activity is finished as soon
        // as it stops.
        if (inactive && finishOnStop) {
            finish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every activity started for a result gets the dialog_mode extra; the caller's own Intent
        // object is modified.
        intent.putExtra("dialog_mode", true);
        super.startActivityForResult(intent, requestCode);
    }
}
