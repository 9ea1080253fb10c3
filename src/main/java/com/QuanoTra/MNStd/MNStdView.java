/*
 * Wraps an AdBannerView and drives it from the view's lifecycle. Attaching marks the rotator
 * visible and schedules a load after its delay. release, holding the rotator's lock, clears
 * visibility, cancels the pending rotate, load and display, and then destroys the banners.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The ad panel: hosts the banner rotator, starts it when attached to a window and takes it down
 * on release.
 */
public class MNStdView extends FrameLayout {
    public final AdBannerView rotator;

    public MNStdView(Context context, String gravity, String rotateMethod, int margin, int interval, float delay,
            String placementId, int modules, boolean strictMode) {
        super(context);
        rotator = new AdBannerView(context, this, gravity, rotateMethod, margin, interval, delay, placementId, modules,
                strictMode);
    }

    public void setCallback(IntCallback callback) {
        rotator.listener = callback;
    }

    public MNNativeHelper getNativeHelper() {
        // ensureHelper runs first so nativeHelper is set before it is read.
        rotator.ensureHelper();
        return rotator.nativeHelper;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rotator.visible = true;
        // Each attach schedules a new load after the rotator's delay, so a panel that is detached
        // and attached again resumes.
        rotator.scheduleLoad(false, rotator.delay);
    }

    /**
     * Stops the rotation and removes every banner.
     */
    public void release() {
        // The teardown runs under rotator.lock, so other code that takes the same lock sees it
        // either finished or not yet started.
        synchronized (rotator.lock) {
            rotator.visible = false;
            rotator.cancelRotate();
            rotator.cancelLoad();
            rotator.cancelDisplay();
            rotator.destroyOthers(null);
        }
    }
}
