/*
 * Robolectric tests that build the banner panel inside an activity's layout, then move the main
 * looper's clock forward to check which banner is showing. Before each test, setup clears
 * MNNativeHelper.instance and BannerAdView.fail, because static fields outlive a single test. The
 * tests then find the banner box by id and read the rotator fields on the panel. The After method
 * clears fail again, so a test that sets it cannot affect the next one.
 */
package com.QuanoTra.MNStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdPanelTest {
    private MNStdView panel;

    @Before
    public void buildPanelAsTheSettingsScreenDoes() {
        MNNativeHelper.instance = null;
        com.kakao.adfit.ads.ba.BannerAdView.fail = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout main = new LinearLayout(activity);
        activity.setContentView(main);
        // The container is built with the same call the settings screen uses, and the panel is
        // looked up in it by id; the cast fails if that id finds a different view type.
        RelativeLayout container = AdBannerRotator.createContainer(activity, main, "fit", 0, 45, 42, true, 0);
        panel = (MNStdView) container.findViewById(26478);
        panel.setCallback(value -> { });
        panel.getNativeHelper().sl(-1);
    }

    @After
    public void standInsAnswerLoaded() {
        com.kakao.adfit.ads.ba.BannerAdView.fail = false;
    }

    /**
     * Advances the main looper by one second of simulated time, which runs every task posted to be
     * due within that second.
     */
    private static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private ViewGroup banners() {
        return (ViewGroup) panel.findViewById(344);
    }

    /** The banner is on screen and the only one in the box. */
    private void assertShownAlone(android.view.View banner) {
        assertTrue(banner.isShown());
        // A child count of exactly 1 shows that the earlier banner was removed from the box, not
        // just hidden.
        assertEquals(1, banners().getChildCount());
    }

    @Test
    public void showsABannerRotatesAndReleaseTakesItDown() {
        run();
        assertShownAlone(panel.rotator.kakaoBanner);
        // After 48 seconds of looper time the rotator is expected to have switched to admobView,
        // as the only banner in the box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(48));
        assertShownAlone(panel.rotator.admobView);
        panel.release();
        // The looper runs again after release, so any removal it posted takes effect before the
        // box and the kakaoBanner field are checked.
        run();
        assertEquals(0, banners().getChildCount());
        assertNull(panel.rotator.kakaoBanner);
    }

    @Test
    public void aFailedNetworkGivesWayToTheNext() {
        // With fail set, the first banner is not the one shown after one second; admobView is
        // shown alone instead.
        com.kakao.adfit.ads.ba.BannerAdView.fail = true;
        run();
        assertShownAlone(panel.rotator.admobView);
    }
}
