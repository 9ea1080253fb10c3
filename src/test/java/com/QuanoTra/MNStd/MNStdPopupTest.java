/*
 * Tests the agreement popup from end to end. A pending popup starts MNStdPopup with popup_type 0.
 * Building that activity from the captured intent and clicking a button records the choice in the
 * default shared preferences. freshProcess clears the static AgreementHelper and TooltipHelper
 * fields, so calling it again partway through a test behaves like a restarted process that has
 * only the stored preferences to go on.
 */
package com.QuanoTra.MNStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNStdPopupTest {
    private Activity app;

    @Before
    public void freshProcess() {
        app = Robolectric.buildActivity(Activity.class).setup().get();
        // The cached state and preferences reference are cleared so that shouldShowAgreement must
        // work from the stored preferences alone.
        MNHelpers.AgreementHelper.state = 0;
        MNHelpers.AgreementHelper.prefs = null;
        MNHelpers.TooltipHelper.tooltipText = null;
    }

    @Test
    public void acceptingTheAgreementStoresItSoItIsNotShownAgain() {
        assertTrue(MNStdUtils.hasPendingPopup(app));
        // The true result goes with an activity start, whose intent the test takes next from the
        // shadow.
        assertTrue(MNStdUtils.showPendingPopup(app, false));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MNStdPopup.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("popup_type", -1));

        // The popup is built from the captured intent, so it sees the same popup_type extra.
        MNStdPopup popup = Robolectric.buildActivity(MNStdPopup.class, started).setup().get();
        popup.positiveButton.performClick();
        assertTrue(popup.isFinishing());
        assertEquals("20121201", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("mnstd_agree_dismiss_flag", null));

        // A second freshProcess resets the statics and makes a new activity but keeps the shared
        // preferences, so only the stored flag can stop the popup.
        freshProcess();
        assertFalse(MNHelpers.AgreementHelper.shouldShowAgreement(app));
        assertFalse(MNStdUtils.showPendingPopup(app, false));
        // Null means no activity was started at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void decliningTheAgreementShowsItAgain() {
        MNStdUtils.showPendingPopup(app, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        MNStdPopup popup = Robolectric.buildActivity(MNStdPopup.class, started).setup().get();
        popup.negativeButton.performClick();
        assertTrue(popup.isFinishing());

        // After the negative button, a restarted process must still want the agreement shown.
        freshProcess();
        assertTrue(MNHelpers.AgreementHelper.shouldShowAgreement(app));
    }
}
