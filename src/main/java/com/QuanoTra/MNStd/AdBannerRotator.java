/*
 * Rotates banner ads from several ad SDKs (AdFit, AdMob, Facebook and an extra slot, selected by
 * bit flags) inside a view tree it builds under the given root. A constructor reads the settings,
 * builds layout 342 with spinner layer 343 and ad box 344, and computeModules filters the flags by
 * locale, device and context. restartAds resets the cycle and calls displayAd, which picks the
 * next module by round robin or by a per-module repeat pattern. requestAd then posts a load
 * message to AdLoadHandler and arms a rotation timer and a 20 s watchdog on DisplayHandler. showAd
 * completes a request by cancelling the watchdog, resetting the failure count and removing the
 * other SDK views; advance, run by the watchdog, counts the miss and asks the next module. All of
 * this state is shared by these methods and the three handlers under the lock object.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.kakao.adfit.ads.AdListener;

import java.lang.reflect.Field;

/**
 * Listens to animations on the banner area: a start reveals ad box 344, and an end drops the
 * animation from layout 342.
 */
public class AdBannerRotator implements android.view.animation.Animation.AnimationListener {
    /**
     * Used to build the SDK views and to query system services and the network; a context that is
     * not an Activity drops AdFit in computeModules.
     */
    public Context context = null;
    /**
     * The SDK views stay null until AdLoadHandler creates them on a load message, and destroyView
     * sets them back to null when it removes them.
     */
    public com.kakao.adfit.ads.ba.BannerAdView kakaoBanner = null;
    public com.facebook.ads.AdView facebookBanner = null;
    public com.google.android.gms.ads.AdView admobView = null;
    /**
     * requestAd picks the listener for a load message from these: bit 8 gets secondAd, bit 16 gets
     * thirdAd, and any other bit gets firstAd. AdLoadHandler casts that listener to the SDK's own
     * listener type.
     */
    public Object firstAd = null;
    public Object secondAd = null;
    public Object thirdAd = null;
    /**
     * AdLoadHandler never creates this view; with it null, a load message for module 16 just
     * returns.
     */
    public Object extraAd = null;
    /**
     * Root that createLayout filled; every later lookup by ID (342, 343, 344) goes through it.
     */
    public View rootView = null;
    /**
     * A constructor argument of -1 keeps this default of 10.
     */
    public int margin = 10;
    /**
     * Seconds between rotations; scheduleDisplay waits interval + 3 s, so the default of 30 gives
     * 33 s.
     */
    public int interval = 30;
    /**
     * Stored lowercased; a null argument becomes "top".
     */
    public String gravity = "top";
    /**
     * 1 selects the repeat pattern read from placementId ("p"); 0 selects plain round robin ("rr"
     * or any other value).
     */
    public int rotateMethod = 1;
    /**
     * In pattern mode, counts how many times the current module has been requested in a row;
     * displayAd compares it with the module's pattern digit.
     */
    public int repeatCount = 0;
    /**
     * Set by requestAd and cleared by showAd, advance and the rotation timer; showAd only removes
     * the other ads and resets the cycle while it is true.
     */
    public boolean requested = false;
    /**
     * Boxed flag that also serves as a monitor; setEnabled sets it, and while it is false
     * displayAd clears and hides the banner instead of requesting an ad.
     */
    public Boolean visible = true;
    /**
     * When true, computeModules keeps the configured flags outside the Korean locale instead of
     * narrowing them to AdMob and Facebook.
     */
    public Boolean strictMode = false;
    // bit flags: 2 = AdFit, 8 = AdMob, 16 = extra ad, 32 = Facebook
    public int modules = 42;
    public float delay = 0;
    /**
     * lowestBitIndex(0) is -1, so bitValue(currentIndex) is 0 until nextModule moves the index
     * onto the first enabled bit.
     */
    public int currentIndex = lowestBitIndex(0);
    /**
     * Stays false until the first showAd; displayAd passes it as requestAd's delay flag, so the
     * first request is posted at once and later ones wait 250 ms.
     */
    public boolean started = false;
    /**
     * Counts advances since the last shown ad; isCycleDone holds once every enabled module has had
     * a turn without success.
     */
    public int cycleCount = 0;
    /**
     * Keeps the flags as configured, before computeModules filters them.
     */
    public int initialModules;
    public int lastModule = -1;
    /**
     * Monitor for all rotation state; the public methods and the handler callbacks all take it
     * before touching views or timers.
     */
    public Object lock = new Object();
    /**
     * Message 1 is the rotation timer and message 2 is the 20 s request watchdog.
     */
    public Handler displayHandler = null;
    /**
     * Message 1 restarts the rotation after the delay given to scheduleLoad.
     */
    public Handler rotateHandler = null;
    /**
     * advance passes it the value of nativeHelper.ato(), but only when nativeHelper.eu() is
     * positive.
     */
    public IntCallback listener;
    /**
     * Set to this in both constructors and attached to each rotate message.
     */
    public Object owner;
    /**
     * Codes below 100 ask for a module's ad; codes of 100 and above name an ad view to destroy.
     */
    public Handler loadHandler = null;
    /**
     * Single-bit values of the lowest and highest enabled module, e.g. 2 and 32 for flags 42; both
     * are -1 when no module is left.
     */
    public int firstModuleMask = 0;
    public int lastModuleMask = 0;
    /**
     * Shared by every instance: createLayout sets it and createContainer reads it.
     */
    public static int bannerHeight;
    /**
     * In pattern mode, the character at currentIndex is that module's repeat count, so the string
     * must be longer than the highest enabled bit index (6 characters for bit 32).
     */
    public String placementId;
    /**
     * Obtained lazily by ensureHelper, which every method using it calls first.
     */
    public MNNativeHelper nativeHelper;

    /**
     * Margin, interval, delay and modules each treat -1 as "use the default".
     */
    public AdBannerRotator(Context context, ViewGroup rootView, String gravity, String rotateMethod, int margin, int interval, float delay, String placementId, int modules, boolean strictMode) {
        this.context = context;
        ensureHelper();
        this.strictMode = strictMode;
        this.gravity = gravity;
        if (this.gravity != null) {
            this.gravity = this.gravity.toLowerCase();
        } else {
            this.gravity = "top";
        }
        if (!this.gravity.toLowerCase().equals("top")) {
            if (this.gravity.toLowerCase().equals("bottom")) {} else {}
        }
        String rmethod;
        if (rotateMethod != null) {
            rmethod = rotateMethod.toLowerCase();
        } else {
            rmethod = "p";
        }
        // "p" selects pattern mode; "rr" and any other value fall back to round robin.
        if ("p".equals(rmethod)) this.rotateMethod = 1;
        else if ("rr".equals(rmethod)) this.rotateMethod = 0;
        else this.rotateMethod = 0;
        this.margin = (margin == -1 ? this.margin : margin);
        this.interval = (interval == -1 ? this.interval : interval);
        this.delay = (delay == -1 ? this.delay : delay);
        this.placementId = placementId;
        // With no pattern given, the output of nativeHelper.pp is used instead.
        if (this.placementId == null) {
            ensureHelper();
            this.placementId = nativeHelper.pp(new StringBuilder()).toString();
        }
        this.modules = (modules == -1 ? 42 : modules);
        // Flags without any of AdFit, AdMob or Facebook revert to all three; e.g. 16 gives 16 &
        // 0x2a = 0, so modules becomes 42.
        if ((this.modules & 0x2a) == 0) this.modules = 42;
        this.initialModules = this.modules;

        // The layout must exist in rootView before any ad is attached, since the view lookups by
        // ID return the containers it creates.
        createLayout(context, rootView);
        computeModules();
        this.rootView = rootView;
        owner = this;
    }

    /**
     * Narrows the flags to what this device and context can show, then records the lowest and
     * highest remaining bits for nextModule's wrap-around.
     */
    public final void computeModules() {
        if (!strictMode) {
            if (MNHelpers.isKoreanLocale()) {
                // In the Korean locale every configured module is kept.
                this.modules &= ~0;
            } else {
                // Elsewhere only AdMob and Facebook remain; e.g. 42 & 0x28 = 40, and with neither
                // configured AdMob alone is used.
                this.modules &= 0x28;
                if (this.modules == 0) this.modules = 8;
            }
        } else {
            if (this.modules == 0) this.modules = 8;
        }

        if (MNHelpers.isKindleFire()) {
            this.modules &= ~8;
        }

        // AdFit views are only created for an Activity context, so the AdFit bit is dropped
        // otherwise.
        if (!(context instanceof Activity)) {
            this.modules &= ~2;
        }

        // Shifts right until the lowest set bit reaches position 0; for 40 the loop stops at count
        // 4, giving a mask of bitValue(3) = 8.
        int tempModules = this.modules;
        int firstModule = 0;
        while (tempModules > 0) {
            firstModule++;
            if ((tempModules & 0x01) == 1) break;
            tempModules >>= 1;
        }
        firstModuleMask = firstModule > 0 ? bitValue(firstModule - 1) : -1;
        tempModules = this.modules;
        int lastModule = 0;
        // Shifts until only the highest set bit remains at position 0; for 42 the count reaches 6,
        // giving a mask of bitValue(5) = 32.
        while (tempModules > 0) {
            lastModule++;
            if ((bitCount(tempModules) == 1) && (tempModules & 0x01) == 1) break;
            tempModules >>= 1;
        }
        lastModuleMask = lastModule > 0 ? bitValue(lastModule - 1) : -1;
    }

    /**
     * Zeroes the miss count; showAd passes true on a shown ad, which also calls nativeHelper.rt().
     */
    public final void resetCycle(boolean reportCancelled) {
        cycleCount = 0;
        if (reportCancelled) {
            ensureHelper();
            nativeHelper.rt();
        }
    }

    /**
     * Takes down the banner and its timers while holding the lock; topCall is not read.
     */
    public synchronized void stopBanner(boolean topCall) {
        synchronized (lock) {
            clearBanner();
        }
    }

    /**
     * Drops any running animation on layout 342 and cancels the watchdog and the rotation timer
     * before the rotation moves on.
     */
    public final synchronized void clearBanner() {
        synchronized (lock) {
            ViewGroup container = (ViewGroup) rootView.findViewById(342);
            container.setAnimation(null);
            container.clearAnimation();
            cancelLoad();
            cancelDisplay();

            // With immediately set to true, scheduleLoad only removes a pending restart.
            scheduleLoad(true, 0);
            // Code 1 falls into showAd's default case (the AdFit view), which re-arms the rotation
            // timer and, if a request is still outstanding, completes it.
            showAd(new Integer(1));
        }
    }

    public final synchronized void restartAds() {
        // emulators report "Android" as the network operator; ads only run on real devices
        int deviceState = MNHelpers.deviceCheck.emulatorState;
        boolean isDevice;
        // The cached state is 0 when unchecked, positive for a device and negative for an
        // emulator; it lives in the shared deviceCheck, so the operator name is read only once.
        if (deviceState != 0) {
            isDevice = deviceState > 0;
        } else {
            if (MNHelpers.deviceCheck.telephonyManager == null) {
                // "phone" is the TelephonyManager service name.
                MNHelpers.deviceCheck.telephonyManager = (TelephonyManager) context.getSystemService("phone");
            }
            String networkOperatorName = MNHelpers.deviceCheck.telephonyManager.getNetworkOperatorName();
            // A null operator name also counts as a real device.
            if (networkOperatorName == null || !"Android".equals(networkOperatorName)) {
                MNHelpers.deviceCheck.emulatorState = 1;
                isDevice = true;
            } else {
                MNHelpers.deviceCheck.emulatorState = -1;
                isDevice = false;
            }
        }
        if (!isDevice) return;
        // Removes a pending restart, forgets earlier misses and repeats, and puts the index before
        // the first module so displayAd starts from the beginning.
        synchronized (lock) {
            cancelRotate();
            resetCycle(false);
            repeatCount = 0;
            // On a Kindle Fire with only the extra module, the index starts at 3 and round robin
            // steps from there to bit 16.
            if (MNHelpers.isKindleFire() && modules == 16) {
                currentIndex = lowestBitIndex(8);
            } else {
                currentIndex = lowestBitIndex(0);
            }
            displayAd(false);
        }
    }

    /**
     * Removes the pending rotation timer.
     */
    public final synchronized void cancelDisplay() {
        ensureHandlers();
        if (displayHandler != null) displayHandler.removeMessages(1);
    }

    /**
     * Removes the pending request watchdog (message 2 on the display handler).
     */
    public final synchronized void cancelLoad() {
        ensureHandlers();
        if (displayHandler != null) displayHandler.removeMessages(2);
    }

    /**
     * Removes a pending restart posted by scheduleLoad.
     */
    public final synchronized void cancelRotate() {
        ensureHandlers();
        if (rotateHandler != null) rotateHandler.removeMessages(1);
    }

    /**
     * Treats the current module as having failed: stops its timers, counts the miss, clears the
     * banner and requests the next module with interrupted set, so pattern mode moves on at once.
     */
    public void advance() {
        synchronized (lock) {
            cancelLoad();
            cancelDisplay();
            requested = false;
            ++cycleCount;
            ensureHelper();
            int module = nativeHelper.ato();
            if (listener != null && nativeHelper.eu() > 0) listener.onResult(module);
            clearBanner();
            displayAd(true);
        }
    }

    /**
     * Builds a black RelativeLayout (ID 13754) holding a spacer and an MNStdView, and inserts it
     * into container at index, or at the end when index is negative.
     */
    public static RelativeLayout createContainer(Context context, ViewGroup container, String absAt, int margin, int polygonSize, int screenPadding, boolean insetMaterial, int index) {
        FrameLayout polygonView = new MNStdView(context, absAt, null, margin, polygonSize, -1.0f, null, screenPadding, insetMaterial);

        RelativeLayout base = new RelativeLayout(context);
        // The margin in dp converted to pixels plus bannerHeight; bannerHeight is 0 unless
        // createLayout ran before.
        int paddingHeightDP = MNHelpers.DisplayUtils.dpToPixels(context, margin, false) + bannerHeight;
        base.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingHeightDP));
        base.setId(13754);

        View spacer = new View(context);
        int spacerheight = paddingHeightDP;
        spacer.setLayoutParams(new ViewGroup.LayoutParams(0, spacerheight));
        polygonView.setId(26478);

        // This replaces the earlier params, so base wraps its content; the spacer still carries
        // the margin-plus-banner height.
        base.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        base.addView(spacer);
        base.addView(polygonView);

        base.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams rlp = null;
        rlp = (RelativeLayout.LayoutParams) polygonView.getLayoutParams();
        // absAt must be non-null: "bottom" and "top" pin the view to that edge, and any other
        // value centres it vertically.
        if (absAt.toLowerCase().equals("bottom")) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (absAt.toLowerCase().equals("top")) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        int width = MNHelpers.DisplayUtils.getScreenWidth(context);
        container.getLayoutParams();

        // A negative index appends after the existing children.
        if (index < 0) container.addView(base, container.getChildCount());
        else container.addView(base, index);

        return base;
    }

    // Builds the banner area: a root layout (342) holding a loading spinner layer (343) and the ad container (344)
    public static View createLayout(Context context, ViewGroup rootView) {
        // The root itself is not replaced; the new layout is added to it as a child.
        ViewGroup container = rootView;
        container.setBackgroundColor(Color.TRANSPARENT);

        // Width / 6.4 keeps the 320x50 banner ratio, e.g. a width of 1080 px gives a height of 168
        // px.
        bannerHeight = (int) (MNHelpers.DisplayUtils.getScreenWidth(context) / 6.4F);

        RelativeLayout base = new RelativeLayout(context);
        base.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        base.setId(342);

        RelativeLayout centerContainer = new RelativeLayout(context);
        centerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        // Layer 343 holds the loading spinner, shown by displayAd while a request is outstanding
        // and hidden by destroyOthers once an ad is shown.
        centerContainer.setId(343);
        centerContainer.setGravity(Gravity.CENTER);

        LinearLayout adContainer = new LinearLayout(context);
        adContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        adContainer.setMinimumWidth(MNHelpers.DisplayUtils.getScreenWidth(context));
        adContainer.setMinimumHeight(bannerHeight);
        adContainer.setId(344);
        // The ad box stays hidden until attachView puts an SDK view in it.
        adContainer.setVisibility(View.GONE);

        ProgressBar progress;
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progress.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) progress.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        centerContainer.addView(progress);

        base.addView(centerContainer);
        ((RelativeLayout.LayoutParams) centerContainer.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Added after the spinner layer, so the ad box draws on top of it.
        base.addView(adContainer);
        ((RelativeLayout.LayoutParams) adContainer.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

        container.addView(base);
        return container;
    }

    /**
     * Maps a module code to its SDK view: 0 and 8 give AdMob, 16 the extra view, 32 Facebook, and
     * any other code AdFit.
     */
    public void showAd(int module) {
        synchronized (lock) {
            Object lastLoaded = null;
            switch (module) {
                case 0:
                case 8:
                    lastLoaded = admobView;
                    break;
                case 16:
                    lastLoaded = extraAd;
                    break;
                case 32:
                    lastLoaded = facebookBanner;
                    break;
                default:
                    lastLoaded = kakaoBanner;
                    break;
            }
            // Stops the watchdog for the request and arms the rotation timer for the next ad.
            cancelLoad();
            scheduleDisplay();

            setLowPriority(lastLoaded);
            started = true;
            // Without an outstanding request only the timers, the priority and started are
            // updated.
            if (!requested) return;
            requested = false;
            // A shown ad ends the run of misses, so isCycleDone starts counting again.
            resetCycle(true);
            ViewGroup container = (ViewGroup) rootView.findViewById(342);
            container.setVisibility(View.VISIBLE);
            if (context instanceof Activity || context instanceof TabActivity) {
                container.getWidth();
                int height = container.getHeight();
                container.setVisibility(View.VISIBLE);
            }

            // Only the view being shown survives; the spinner is then hidden and ad-related
            // threads are lowered in priority.
            destroyOthers(lastLoaded);
            lowerAdThreadPriority();
        }
    }

    /**
     * The lifecycle hooks are empty; AdLoadHandler still calls onPause after each re-request.
     */
    public void onResume() {
    }

    public void onStop() {
    }

    public final void onPause() {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ViewGroup container = (ViewGroup) rootView.findViewById(342);
        container.setAnimation(null);
        container.clearAnimation();
    }

    /**
     * Posts an ad view to the load handler under a code of 100 or more, so it is destroyed 100 ms
     * later, or at once when delayed is false.
     */
    public final synchronized void sendAd(int module, Object ad, boolean delayed) {
        cancelDisplay();
        ensureHandlers();
        if (delayed) {
            Message adMessage = loadHandler.obtainMessage(module);
            adMessage.obj = ad;
            loadHandler.sendMessageDelayed(adMessage, 100);
        } else {
            Message adMessage = loadHandler.obtainMessage(module);
            adMessage.obj = ad;
            loadHandler.sendMessage(adMessage);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        ViewGroup container = (ViewGroup) rootView.findViewById(344);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every created SDK view except lastLoaded, then hides spinner layer 343.
     */
    public final void destroyOthers(Object lastLoaded) {
        if (kakaoBanner != null && lastLoaded != kakaoBanner) {
            removeAd(kakaoBanner);
        }
        if (admobView != null && lastLoaded != admobView) {
            removeAd(admobView);
        }
        if (facebookBanner != null && lastLoaded != facebookBanner) {
            removeAd(facebookBanner);
        }
        if (extraAd != null && lastLoaded != extraAd) {
            removeAd(extraAd);
        }

        ViewGroup centerContainer = (ViewGroup) rootView.findViewById(343);
        centerContainer.setVisibility(View.GONE);
    }

    /**
     * The removal code is 100 plus the module bit: 102 for AdFit, 132 for Facebook, 108 for AdMob
     * and 116 for the extra view.
     */
    public final void removeAd(Object ad) {
        if (kakaoBanner != null && ad == kakaoBanner) {
            destroyView(ad, 102);
        } else if (facebookBanner != null && ad == facebookBanner) {
            destroyView(ad, 132);
        } else if (facebookBanner != null && ad == facebookBanner) {
            destroyView(ad, 132);
        } else if (admobView != null && ad == admobView) {
            destroyView(ad, 108);
        } else if (extraAd != null && ad == extraAd) {
            destroyView(ad, 116);
        }
    }

    /**
     * Runs the delayed restart that scheduleLoad posts.
     */
    public final class RotateHandler extends SafeHandler {
        @Override
        public void handleMessage(Message msg) {
            // Without a looper the handler calls MNStdUtils.exitApp(true) instead of handling the
            // message.
            if (getLooper() == null) {
                MNStdUtils.exitApp(true);
                return;
            }

            switch (msg.what) {
                case 1:
                    restartRotation(AdBannerRotator.this);
                    break;
            }
        }
    }

    // Lowers the WebView render priority of the given ad view
    public static boolean setLowPriority(Object ad) {
        // Returns true only when a render priority was actually set.
        WebSettings settings = null;
        if (ad instanceof com.google.android.gms.ads.AdView) {
            com.google.android.gms.ads.AdView admob = (com.google.android.gms.ads.AdView) ad;
            // The AdMob view's first child's first child is used, or the first child itself when
            // it has no children; the WebView check below then applies to that view.
            ViewGroup wrapper = (ViewGroup) ((ViewGroup) ad)
                    .getChildAt(0);
            if (wrapper != null) {
                View child = wrapper.getChildAt(0);
                ad = child != null ? child : wrapper;
            }
        } else if (ad instanceof com.kakao.adfit.ads.ba.BannerAdView) {
            final Object adview = ad;
            // AdFit's field is found by reflection: the first declared field whose type name
            // contains "RenderPriority" is set to LOW.
            Field[] fields = adview.getClass().getDeclaredFields();
            for (Field f : fields) {
                try {
                    if (f.getType().toString().contains("RenderPriority")) {
                        f.setAccessible(true);
                        f.set(adview, WebSettings.RenderPriority.LOW);
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    // try the next field
                } catch (IllegalArgumentException e) {
                    // try the next field
                }
            }
            // The AdFit view is never checked as a WebView; false means no matching field could be
            // set.
            return false;
        }
        // The Facebook view and any other object are only lowered when they are WebViews
        // themselves.
        if (ad != null && ad instanceof WebView) {
            settings = ((WebView) ad).getSettings();
        }
        if (settings != null) {
            settings.setRenderPriority(WebSettings.RenderPriority.LOW);
            return true;
        }
        return false;
    }

    // Below 100 a message requests the module's ad and carries its listener; from 100 on it carries an ad to remove
    public final class AdLoadHandler extends SafeHandler {
        @Override
        public synchronized void handleMessage(Message msg) {
            // Filled only for request codes, from nativeHelper.add with the module's bit index,
            // e.g. code 8 gives index 3.
            String ppat = null;

            if (getLooper() == null) {
                MNStdUtils.exitApp(true);
                return;
            }
            synchronized (lock) {
                int currentModule = msg.what;
                Thread thread = getLooper().getThread();
                MNHelpers.setThreadPriority(thread, -1);
                Object adListener = null;
                Object adObject = null;
                // For a request, obj carries the listener chosen by requestAd; for a removal, obj
                // carries the view to destroy.
                if (msg.what < 100) {
                    adListener = msg.obj;
                    ensureHelper();
                    nativeHelper.ar();
                    ppat = nativeHelper.add(0, lowestBitIndex(msg.what), new StringBuilder()).toString();
                } else {
                    adObject = msg.obj;
                }

                switch (currentModule) {
                    case 2:
                        // Creates the AdFit view once; its refresh interval comes from
                        // getInterval, and it is attached to ad box 344.
                        if (kakaoBanner == null) {
                            kakaoBanner = new com.kakao.adfit.ads.ba.BannerAdView(context);
                            kakaoBanner.setClientId(ppat);
                            kakaoBanner.setAdUnitSize("320x50");
                            kakaoBanner.setRequestInterval(getInterval());
                            kakaoBanner.setAdListener((AdListener) adListener);
                            setLowPriority(kakaoBanner);
                            kakaoBanner.loadAd();
                            attachView(context, rootView, 344, kakaoBanner);
                        } else {
                            // With a view already present, its removal (102) is queued at 100 ms
                            // and the same module is requested again at 250 ms, so the removal
                            // runs first and the new request finds the field null.
                            sendAd(currentModule + 100, kakaoBanner, true);
                            requestAd(msg.what, true);
                            onPause();
                        }
                        break;
                    case 0:
                    case 8:
                        if (admobView == null) {
                            admobView = new com.google.android.gms.ads.AdView(context);
                            admobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                            admobView.setAdUnitId(ppat);
                            admobView.setAdListener((com.google.android.gms.ads.AdListener) adListener);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            admobView.loadAd(adRequest);
                            setLowPriority(admobView);
                            attachView(context, rootView, 344, admobView);
                        } else {
                            // Code 0 is mapped to 108 explicitly because 0 + 100 would fall into
                            // the default case and match no removal code.
                            if (msg.what == 0) sendAd(108, admobView, true);
                            else sendAd(currentModule + 100, admobView, true);
                            requestAd(msg.what, true);
                            onPause();
                        }
                        break;
                    case 16:
                        // The extra view is never created here, so this case only works once
                        // extraAd has been set.
                        if (extraAd == null) return;
                        if (msg.what == 0) sendAd(116, extraAd, true);
                        else sendAd(currentModule + 100, extraAd, true);
                        requestAd(msg.what, true);
                        onPause();
                        break;

                    case 32:
                        if (facebookBanner == null) {
                            // Facebook takes its placement ID in the constructor and uses the 50
                            // dp banner height.
                            facebookBanner = new com.facebook.ads.AdView(context, ppat, AdSize.BANNER_HEIGHT_50);
                            facebookBanner.setAdListener((com.facebook.ads.AdListener) adListener);
                            setLowPriority(facebookBanner);
                            facebookBanner.loadAd();
                            attachView(context, rootView, 344, facebookBanner);
                        } else {
                            sendAd(currentModule + 100, facebookBanner, true);
                            requestAd(msg.what, true);
                            onPause();
                        }
                        break;
                    // 9999 only calls onPause.
                    case 9999:
                        onPause();
                        break;
                    default:
                        // Removal codes reach destroyView; an unknown code returns false there and
                        // is ignored.
                        destroyView(adObject, msg.what);
                        break;
                }
            }
        }
    }

    public final class DisplayHandler extends SafeHandler {
        @Override
        public void handleMessage(Message msg) {
            if (getLooper() == null) {
                MNStdUtils.exitApp(true);
                return;
            }
            synchronized (lock) {
                switch (msg.what) {
                    case 1:
                        // The rotation timer ended the current ad's turn, so the banner is cleared
                        // and displayAd picks the next module, not interrupted, keeping pattern
                        // repeats.
                        requested = false;
                        clearBanner();
                        displayAd(false);
                        break;
                    // The 20 s request watchdog fired: the module showed no ad, so it gives way like
                    // a failed one and the next module is asked.
                    case 2:
                        advance();
                        break;
                }
            }
        }
    }

    /**
     * Creates each handler once, on first use; the scheduling methods call this before posting.
     */
    public final void ensureHandlers() {
        if (rotateHandler == null) {
            rotateHandler = new RotateHandler();
        }
        if (loadHandler == null) {
            loadHandler = new AdLoadHandler();
        }
        if (displayHandler == null) {
            displayHandler = new DisplayHandler();
        }
    }

    /**
     * Returns the 0-based index of the lowest set bit, or -1 for zero or negative input; e.g. 40
     * gives 3.
     */
    public static int lowestBitIndex(int n) {
        int count = 0;

        while (n > 0) {
            count++;
            if ((n & 0x01) == 1) {
                break;
            }
            n >>= 1;
        }
        return count - 1;
    }

    /**
     * Counts set bits of a positive value, e.g. 42 gives 3; zero or negative input gives 0.
     */
    public final int bitCount(int n) {
        int count = 0;

        while (n > 0) {
            count += (n & 0x01);
            n >>= 1;
        }
        return count;
    }

    /**
     * Turns a bit index back into its flag, e.g. 5 gives 32; a negative index gives 0.
     */
    public final int bitValue(int index) {
        int ret = 0;

        ret = index < 0 ? 0 : 1 << index;
        return ret;
    }

    public final void ensureHelper() {
        if (nativeHelper == null) nativeHelper = MNNativeHelper.getInstance(context);
    }

    /**
     * Moves adView into the group with parentId, filling its width, and makes both visible.
     */
    public static void attachView(Context context, View rootView, int parentId, View adView) {
        ViewGroup parent = (ViewGroup) rootView.findViewById(parentId);
        if (adView.getParent() != null) {
            parent.removeView(adView);
        }
        parent.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.setVisibility(View.VISIBLE);
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true for any known removal code, even when view does not match the current field;
     * unknown codes return false.
     */
    public final boolean destroyView(Object view, int moduleCode) {
        boolean ret = true;
        switch (moduleCode) {
            case 102:
                if (kakaoBanner != null && view == kakaoBanner) {
                    kakaoBanner.pause();
                    // A WebView-based view is blanked before it is destroyed.
                    if ((Object) kakaoBanner instanceof WebView) {
                        ((WebView) (Object) (kakaoBanner)).destroyDrawingCache();
                        ((WebView) (Object) (kakaoBanner)).loadUrl("about:blank");
                    }
                    // The view is taken out of ad box 344 before destroy() is called, and the
                    // field is then cleared so the next load creates a fresh view.
                    LinearLayout parent = (LinearLayout) rootView.findViewById(344);
                    parent.removeView(kakaoBanner);
                    // the box goes only with its last banner: the next one may be shown in it already
                    if (parent.getChildCount() == 0) parent.setVisibility(View.GONE);
                    kakaoBanner.destroy();
                    kakaoBanner = null;
                }
                break;
            case 132:
                if (facebookBanner != null && view == facebookBanner) {
                    if ((Object) facebookBanner instanceof WebView) {
                        ((WebView)(Object) facebookBanner).destroyDrawingCache();
                        ((WebView)(Object) facebookBanner).loadUrl("about:blank");
                    }
                    LinearLayout parent = (LinearLayout) rootView.findViewById(344);
                    parent.removeView(facebookBanner);
                    if (parent.getChildCount() == 0) parent.setVisibility(View.GONE);
                    facebookBanner.destroy();
                    facebookBanner = null;
                }
                break;
            case 108:
                if (admobView != null && view == admobView) {
                    admobView.pause();
                    LinearLayout parent = (LinearLayout) rootView.findViewById(344);
                    parent.removeView(admobView);
                    if (parent.getChildCount() == 0) parent.setVisibility(View.GONE);
                    admobView.destroy();
                    admobView = null;
                }
                break;
            // Code 116 leaves the extra view in place.
            case 116:
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Done once there are as many misses as enabled modules, e.g. 2 misses for flags 40.
     */
    public final boolean isCycleDone() {
        return cycleCount >= bitCount(modules);
    }

    /**
     * Pattern mode takes the value from nativeHelper.pt for the current index; round robin uses
     * the configured interval.
     */
    public final int getInterval() {
        int retval = interval;
        if (rotateMethod == 1) {
            ensureHelper();
            retval = nativeHelper.pt(currentIndex, interval);
        }
        return retval;
    }

    /**
     * Steps to the next enabled bit and wraps to the first past the last. With flags 40: index -1
     * goes to 3, 3 goes to 5, and 5 goes to 6, which wraps back to 3.
     */
    public final int nextModule() {
        currentIndex++;
        while (modules > 0) {
            if (bitValue(currentIndex) > lastModuleMask) {
                currentIndex = lowestBitIndex(firstModuleMask);
                break;
            }
            if ((bitValue(currentIndex) & modules) > 0) {
                if (bitValue(currentIndex) > lastModuleMask) {
                    currentIndex = lowestBitIndex(firstModuleMask);
                }
                break;
            }
            currentIndex++;
        }
        return currentIndex;
    }

    /**
     * Arms the rotation timer after interval + 3 s, or half that in the Korean locale while AdMob
     * or Facebook is current and other modules are enabled. For interval 30 this gives 33 s, or 16
     * s when halved.
     */
    public final void scheduleDisplay() {
        cancelDisplay();
        boolean isOverlapped = false;
        isOverlapped = MNHelpers.isKoreanLocale() && (bitValue(currentIndex) & 0x28) > 0;
        isOverlapped = isOverlapped && MNHelpers.isKoreanLocale() && modules != 8;
        // cancelDisplay has already created the handlers, so displayHandler is set here.
        displayHandler.sendEmptyMessageDelayed(1, ((isOverlapped ? (getInterval() + 3) / 2 : getInterval() + 3) * 1000));
        long when = System.currentTimeMillis();
    }

    /**
     * Only removes a pending restart when immediately is true; otherwise it posts one after delay
     * seconds.
     */
    public final void scheduleLoad(boolean immediately, float delay) {
        cancelRotate();
        if (!immediately) {
            // The wait is skipped when other modules are left in this cycle and the network is up;
            // offline, displayAd's 25 s is kept.
            if (delay > 0 && bitCount(modules) > 1 && !isCycleDone() && MNStdUtils.isNetworkAvailable(context)) delay = 0;
            ensureHandlers();
            Message rotateMessage = rotateHandler.obtainMessage(1);
            rotateMessage.obj = owner;
            rotateHandler.sendMessageDelayed(rotateMessage, (long) (delay * 1000));
        }
    }

    public static void restartRotation(AdBannerRotator rotator) {
        rotator.restartAds();
    }

    /**
     * Runs one rotation step: shows the spinner, bails out when hidden, offline or after a full
     * failed cycle, and otherwise chooses the module and requests it.
     */
    public final void displayAd(boolean interrupted) {
        synchronized (lock) {
            ViewGroup centerContainer = (ViewGroup) rootView.findViewById(343);
            centerContainer.setVisibility(View.VISIBLE);

            ViewGroup container = (ViewGroup) rootView.findViewById(342);
            synchronized (visible) {
                if (!visible) {
                    clearBanner();
                    container.setVisibility(View.GONE);
                    return;
                }
            }
            // Without network the banner is hidden and a restart is tried after 25 s.
            if (!MNStdUtils.isNetworkAvailable(context)) {
                clearBanner();
                container.setVisibility(View.GONE);
                scheduleLoad(false, 25.0f);
                return;
            }
            container.setVisibility(View.VISIBLE);
            // After a full cycle of misses the banner is hidden and a restart is tried after 20 s;
            // scheduleLoad runs before resetCycle so the cycle still counts as done and the delay
            // is kept.
            if (isCycleDone()) {
                clearBanner();
                container.setVisibility(View.GONE);
                scheduleLoad(false, 20.0f);
                resetCycle(false);
                return;
            }
            if (rotateMethod == 1) {
                if (interrupted) {
                    repeatCount = 0;
                    nextModule();
                } else {
                    // A bitValue of 0 means no module is selected yet, so the first enabled one is
                    // taken.
                    if (bitValue(currentIndex) == 0) {
                       nextModule();
                    }
                    // each pattern character is the repeat count of that module, 'i' repeats without limit
                    char multiplier = placementId.charAt(currentIndex);
                    if (multiplier != 'i') {
                        // A digit is a repeat limit: with '2' at the current index the module is
                        // requested twice, then repeatCount is reset and the next module is taken.
                        // A non-digit other than 'i' makes Integer.valueOf throw
                        // NumberFormatException.
                        if (repeatCount >= Integer.valueOf(String.valueOf(multiplier))) {
                            repeatCount = 0;
                            nextModule();
                        }
                    }
                }
                ++repeatCount;
            } else {
                nextModule();
            }
            // started is false until the first shown ad, so the first request is posted at once.
            requestAd(bitValue(currentIndex), started);
        }
    }

    /**
     * timeDelayed is used as the load message code, i.e. the module bit; delayed posts the message
     * after 250 ms.
     */
    public final synchronized void requestAd(int timeDelayed, boolean delayed) {
        scheduleDisplay();
        // The old watchdog is removed before a fresh 20 s one is armed, so only one is pending.
        cancelLoad();
        displayHandler.sendEmptyMessageDelayed(2, 20000);
        long when = System.currentTimeMillis();
        requested = true;
        ensureHandlers();
        Message loadMessage = loadHandler.obtainMessage(timeDelayed);
        switch (bitValue(currentIndex)) {
            case 8:
                loadMessage.obj = secondAd;
                break;
            case 16:
                loadMessage.obj = thirdAd;
                break;
            default:
                loadMessage.obj = firstAd;
                break;
        }
        if (delayed) loadHandler.sendMessageDelayed(loadMessage, 250);
        else loadHandler.sendMessage(loadMessage);
    }

    // Reads the configuration from the layout's XML attributes
    public AdBannerRotator(Context context, AttributeSet attributes, ViewGroup rootView) {
        this.context = context;
        ensureHelper();
        gravity = attributes.getAttributeValue("http://quanotra.com", "gravity");
        if (gravity != null) {
            gravity = gravity.toLowerCase();
        } else {
            gravity = "top";
        }
        if (!gravity.toLowerCase().equals("top")) {
            if (gravity.toLowerCase().equals("bottom")) {} else {}
        }
        String rmethod;
        rmethod = attributes.getAttributeValue("http://quanotra.com", "rotate_method");
        if (rmethod != null) {
            rmethod = rmethod.toLowerCase();
        } else {
            rmethod = "p";
        }
        if ("p".equals(rmethod)) rotateMethod = 1;
        else if ("rr".equals(rmethod)) rotateMethod = 0;
        else rotateMethod = 0;

        margin = attributes.getAttributeIntValue("http://quanotra.com", "margin", margin);
        this.margin = margin;
        interval = attributes.getAttributeIntValue("http://quanotra.com", "interval", interval);
        delay = attributes.getAttributeFloatValue("http://quanotra.com", "delay", delay);
        placementId = attributes.getAttributeValue("http://quanotra.com", "ppat");
        if (placementId == null) {
            ensureHelper();
            placementId = nativeHelper.pp(new StringBuilder()).toString();
        }
        // There is no special -1 value here; flags that include none of 0x2a's modules still
        // revert to 42.
        modules = attributes.getAttributeIntValue("http://quanotra.com", "modules", modules);
        if ((modules & 0x2a) == 0) modules = 42;
        this.initialModules = modules;
        createLayout(context, rootView);
        computeModules();
        this.rootView = rootView;
        owner = this;
    }

    /**
     * Restarts the rotation from the first module; when sending is false the handlers are ensured
     * first.
     */
    public synchronized void reloadAds(boolean sending) {
        synchronized (lock) {
            if (!sending) ensureHandlers();
            restartAds();
        }
    }

    /**
     * 0 (View.VISIBLE) shows the banner and restarts the rotation; any other value hides it and
     * stops the banner.
     */
    public  void setEnabled(int visibility) {
        synchronized (lock) {
            if (visibility != 0) {
                synchronized (visible) {
                    visible = false;
                }
                stopBanner(false);
            } else {
                synchronized (visible) {
                    visible = true;
                }
                reloadAds(false);
            }
        }
    }

    // Lowers the priority of ad SDK and WebView threads
    public final void lowerAdThreadPriority() {
        // Climbs to the root thread group so every thread in the process is enumerated.
        ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup parentGroup;
        while ((parentGroup = rootGroup.getParent()) != null) {
            rootGroup = parentGroup;
        }
        // enumerate does not report truncation, so a completely filled array is grown by 10 and
        // read again.
        Thread[] threads = new Thread[rootGroup.activeCount() + 5];
        int count = rootGroup.enumerate(threads, true);
        while (count == threads.length) {
            threads = new Thread[threads.length + 10];
            count = rootGroup.enumerate(threads, true);
        }

        // Threads are matched by name or class name against ad SDK and WebView markers, and any
        // priority above 3 is lowered to 3, below Thread.NORM_PRIORITY (5).
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] == null) continue;
            String name = (threads[i].getName()).toLowerCase();
            String classname = (threads[i].getClass().getName()).toLowerCase();
            String thrname = (threads[i].getClass().toString()).toLowerCase();
            if (name != null) {
                boolean involvedInAd = false;
                involvedInAd = involvedInAd || name.contains("AdWorker".toLowerCase());
                involvedInAd = involvedInAd || name.contains("chrome");
                involvedInAd = involvedInAd || classname.contains(".gms.ads.");
                involvedInAd = involvedInAd || classname.contains("chromium");
                involvedInAd = involvedInAd || classname.contains(".adam.");
                involvedInAd = involvedInAd || name.contains("chrome");
                involvedInAd = involvedInAd || name.contains("WebView".toLowerCase());
                involvedInAd = involvedInAd || name.contains("Ad@m".toLowerCase());
                involvedInAd = involvedInAd || name.contains("Adam".toLowerCase());
                if (involvedInAd) {
                    if (threads[i].getPriority() > 3) {
                        threads[i].setPriority(3);
                    }
                }
            }
        }
    }
}
