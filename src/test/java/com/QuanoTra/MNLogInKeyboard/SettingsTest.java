/*
 * Tests of the settings screen as a user drives it. They cover the first-start popups, enabling
 * and choosing the keyboard, what each preference stores, the intents and dialogs the footer items
 * open, permission requests, background photos, billing and the idle timeouts. The @Before step
 * clears every static the screen and its helpers keep, so one test's dialogs, answers or billing
 * state cannot reach the next. Most tests call open to reach the preference tab directly, then act
 * through click, press and choose. Each of those ends with SettingsStart.settle, so threaded and
 * delayed work has run before anything is asserted.
 */
package com.QuanoTra.MNLogInKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.QuanoTra.MNStd.BackgroundImageStore;
import com.QuanoTra.MNStd.BillingHelper;
import com.QuanoTra.MNStd.KeyboardController;
import com.QuanoTra.MNStd.MNHelpers;
import com.QuanoTra.MNStd.MNStdActivityPermissionRequest;
import com.QuanoTra.MNStd.MNStdPopup;
import com.QuanoTra.MNStd.PurchaseManager;
import com.QuanoTra.MNStd.PurchaseManagerTest;
import com.QuanoTra.MNStd.SeekBarPreferenceBase;
import com.QuanoTra.MNStd.SettingsActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;
    private SharedPreferences prefs;
    private MNLogInIMESettings settings;
    /**
     * Set by open only when the shown tab is the preference tab; a test that stops on another tab
     * leaves it null.
     */
    private MNLogInIMEPref pref;

    @Before
    public void freshProcess() {
        KeyboardHost.newProcess();
        // Cleared one by one because each is static and would survive from the previous test in
        // the same JVM. versionCache gets a fresh two-slot array rather than null.
        MNHelpers.AgreementHelper.state = 0;
        MNHelpers.AgreementHelper.prefs = null;
        MNHelpers.TooltipHelper.state = 0;
        MNHelpers.TooltipHelper.prefs = null;
        MNHelpers.TooltipHelper.tooltipText = null;
        MNHelpers.versionCache = new String[2];
        MNLogInIMESettings.instance = null;
        MNLogInIMEPref.alertDialog = null;
        MNLogInIMEPref.inputMethodManager = null;
        MNLogInIMEPref.focusState = 0;
        SettingsActivity.aboutDialog = null;
        SettingsActivity.helpDialog = null;
        KeyboardController.optionsDialog = null;
        // Billing statics are reset through the billing tests' own helper.
        PurchaseManagerTest.newBillingProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A returning user: the agreement and the tooltip were answered before. */
    private void open() throws Exception {
        // Both dismiss flags are stored before launching, so launch passes both popups and the tab
        // shows on the first launch.
        prefs.edit().putString("mnstd_agree_dismiss_flag", "20121201")
                .putString("mnstd_tooltip_dismiss_flag1", "20121201").commit();
        settings = SettingsStart.launch().get();
        SettingsStart.settle();
        if (settings.getCurrentActivity() instanceof MNLogInIMEPref) {
            pref = (MNLogInIMEPref) settings.getCurrentActivity();
        }
    }

    /** Presses a dialog's button or list item; the dialog hands the press on through the looper. */
    private static void press(AlertDialog dialog, int button) throws Exception {
        // The click only queues the dialog's handling; settle lets it run before the test looks at
        // the result.
        dialog.getButton(button).performClick();
        SettingsStart.settle();
    }

    private static void choose(int item) throws Exception {
        // Acts on the most recently shown AlertDialog, which must be the list the last click
        // opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        SettingsStart.settle();
    }

    /** Clicks a preference as the list does when the user taps its row. */
    private void click(String key) throws Exception {
        Preference preference = pref.findPreference(key);
        // Preference.performClick(PreferenceScreen) is not public, so it is called by reflection;
        // this is the path a tapped row takes, with the preference's own click handling and any
        // intent it carries.
        ReflectionHelpers.callInstanceMethod(preference, "performClick",
                ClassParameter.from(PreferenceScreen.class, pref.getPreferenceScreen()));
        SettingsStart.settle();
    }

    private Intent nextStarted() {
        // Each call takes one intent off the queue, so a test reads the started pages in the order
        // they were started.
        return shadowOf((Activity) pref).getNextStartedActivity();
    }

    private void enableIme() {
        // Only the enabled list is changed here; whether this IME is the default is a separate
        // secure setting, written later in the test that needs it.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), MNLogInIME.class.getName(), "MNLogIn", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
    }

    @Test
    public void firstStartShowsTheAgreementThenTheTooltipThenThePreferences() throws Exception {
        // a version name shorter than the eight characters the answers keep
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // The first launch finishes in onCreate and queues the agreement, popup_type 0. The next
        // queues the tooltip, popup_type 1. Only the third launch stays open.
        settings = SettingsStart.launch().get();
        assertTrue(settings.isFinishing());
        MNStdPopup popup = SettingsStart.answerPopup(settings, true);
        assertEquals(0, popup.getIntent().getIntExtra("popup_type", -1));

        settings = SettingsStart.launch().get();
        assertTrue(settings.isFinishing());
        popup = SettingsStart.answerPopup(settings, true);
        assertEquals(1, popup.getIntent().getIntExtra("popup_type", -1));
        assertEquals(app.getString(R.string.tooltip), popup.getIntent().getStringExtra("mntooltip_msg"));

        settings = SettingsStart.launch().get();
        assertFalse(settings.isFinishing());
        assertTrue(settings.getCurrentActivity() instanceof MNLogInIMEPref);
        assertNotNull(settings.findViewById(R.id.button_preview));
    }

    @Test
    public void enablingThenChoosingTheKeyboardWithTheWarningsOnTheWay() throws Exception {
        open();
        // not enabled: the first warning, whose Yes opens the system's input method settings
        AlertDialog warning = MNLogInIMEPref.alertDialog;
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.info_keyboard_selection_alert1), shadowOf(warning).getMessage());
        // Both the warning's Yes and the activate row start the system's input method settings.
        press(warning, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, nextStarted().getAction());
        click("setting_keyboard_activate");
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, nextStarted().getAction());

        // enabled but not the default: the second warning, whose Yes shows the picker
        enableIme();
        // Calling the focus change by hand replays a return from the system settings, which makes
        // the tab check the IME state again.
        pref.onWindowFocusChanged(true);
        SettingsStart.settle();
        warning = MNLogInIMEPref.alertDialog;
        assertEquals(app.getString(R.string.info_keyboard_selection_alert2), shadowOf(warning).getMessage());
        press(warning, AlertDialog.BUTTON_POSITIVE);
        // After this Yes, the tab records focusState 1 and drops its warning.
        assertEquals(1, MNLogInIMEPref.focusState);
        assertNull(MNLogInIMEPref.alertDialog);

        // chosen in the picker: the items follow and the keyboard type dialog opens once
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.MNLogInIME");
        pref.onWindowFocusChanged(true);
        assertFalse(pref.findPreference("setting_keyboard_activate").isEnabled());
        assertFalse(pref.findPreference("setting_keyboard_selection").isEnabled());
        assertTrue(pref.findPreference("setting_keyboard_startup_style").isEnabled());
        assertTrue(KeyboardController.optionsDialog.isShowing());
    }

    @Test
    public void theKeyboardTypeChosenFromTheSettings() throws Exception {
        open();
        click("setting_keyboard_startup_style");
        choose(4);
        // Item 4 of the list is read back as 5, one above the index. The default of 1 passed to
        // getInt differs from 5, so a missing write fails the check.
        assertEquals(5, prefs.getInt("setting_keyboard_mode_20120502", 1));
    }

    @Test
    public void keyboardSettingsAreStoredWhereTheKeyboardReadsThem() throws Exception {
        open();
        // Each click toggles a checkbox: shuffle ends on and QWERTY-on-landscape ends off, as the
        // checks below show.
        click("setting_shuffle");
        click("setting_qwertyonlandscape");
        click("setting_autocommit_timeout");
        SeekBarPreferenceBase timeout = (SeekBarPreferenceBase) pref.findPreference("setting_autocommit_timeout");
        // Progress 35 reaches the keyboard as 3500 ms, a factor of 100.
        timeout.seekBar.setProgress(35);
        press((AlertDialog) timeout.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // Height item 4 reads back as 4, landscape item 0 as -4, and English layout item 2 as
        // keyCodeValue 2.
        click("setting_keybutton_height_listselect_20120312");
        choose(4);
        click("setting_keybutton_height_landscape_listselect");
        choose(0);
        click("setting_english_layout");
        choose(2);

        assertTrue(prefs.getBoolean("setting_shuffle", false));
        // A new process and host read only the stored preferences, so these checks show the values
        // sit where the keyboard reads them and not just in the screen's memory.
        KeyboardHost.newProcess();
        KeyboardHost host = new KeyboardHost(android.text.InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(3500, KeyboardController.autocommitTimeout);
        assertFalse(KeyboardController.instance.qwertyLandscape);
        assertEquals(4, MNLogInIME.keyHeight);
        assertEquals(-4, MNLogInIME.landscapeKeyHeight);
        assertEquals(2, KeyboardController.instance.keyCodeValue);

        // auto-commit off: no timeout at all
        click("setting_autocommit");
        // loadSettings re-reads the preferences into the running controller; with auto-commit off
        // the timeout is 0 and the delay row is disabled.
        KeyboardController.instance.loadSettings();
        assertEquals(0, KeyboardController.autocommitTimeout);
        assertFalse(pref.findPreference("setting_autocommit_timeout").isEnabled());
    }

    @Test
    public void themeAndTouchFeedback() throws Exception {
        open();
        click("mnstd_setting_theme");
        // Item 1 picks the Holo theme. A dialog asks to restart the app and themeApplied is set;
        // it is then cleared because it is static.
        choose(1);
        assertEquals(android.R.style.Theme_Holo, MNHelpers.ThemeHelper.getThemeResId(app, false));
        assertEquals(app.getString(R.string.mnstd_info_apprestart),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(MNHelpers.ThemeHelper.themeApplied);
        MNHelpers.ThemeHelper.themeApplied = false;

        click("mnstd_setting_usehapticvibrate");
        click("mnstd_setting_usehapticsound");
        // Reads both switches into HapticFeedback's statics; the two clicks turned each one on.
        MNHelpers.HapticFeedback.loadSettings(pref);
        assertTrue(MNHelpers.HapticFeedback.hapticVibrate);
        assertTrue(MNHelpers.HapticFeedback.hapticSound);
    }

    @Test
    public void tryTheKeyboardStartsAndStopsThePreview() throws Exception {
        open();
        Button tryButton = settings.findViewById(R.id.button_preview);
        EditText field = settings.findViewById(R.id.edit_preview);
        // The preview field starts disabled. The first press enables and focuses it and relabels
        // the button; the second clears the text, disables the field and restores the label.
        assertFalse(field.isEnabled());
        tryButton.performClick();
        assertTrue(field.isEnabled());
        assertTrue(field.hasFocus());
        assertEquals(app.getString(R.string.setting_verification_t2), tryButton.getText().toString());
        field.setText("한글");
        tryButton.performClick();
        assertFalse(field.isEnabled());
        assertEquals("", field.getText().toString());
        assertEquals(app.getString(R.string.setting_verification_t), tryButton.getText().toString());
    }

    @Test
    public void missingPermissionsShowTheRequestTabUntilGranted() throws Exception {
        // With the photo switch on and storage not granted, open stops on the permission tab and
        // pref stays null. The requested permissions are compared as sets, so their order does not
        // matter.
        prefs.edit().putBoolean("setting_use_background_photo", true).commit();
        open();
        assertTrue(settings.getCurrentActivity() instanceof MNStdActivityPermissionRequest);
        String[] asked = shadowOf((Activity) settings).getLastRequestedPermission().requestedPermissions;
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)), new HashSet<>(Arrays.asList(asked)));

        // the system's answer: granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The grant is made in the shadow first, then delivered as the system would, with request
        // code 1000 and two results of 0, PackageManager.PERMISSION_GRANTED.
        settings.onRequestPermissionsResult(1000, asked, new int[] {0, 0});
        assertTrue(settings.getCurrentActivity() instanceof MNLogInIMEPref);
    }

    @Test
    public void theContactsDictionaryAsksForTheContactsPermission() throws Exception {
        open();
        click("pref_adv_use_contacts_dict");
        // Another 1.1 s of looper time lets a request still queued after the click's own settle go
        // out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS),
                Arrays.asList(shadowOf((Activity) settings).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void backgroundPhotoPickedInTheSettingsAndTheDictionaryWarning() throws Exception {
        // Storage is granted before open so the preference tab shows; show_suggestions is on for
        // the dictionary check at the end.
        prefs.edit().putBoolean("setting_use_background_photo", true).putBoolean("show_suggestions", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        click("setting_background_photo_portrait");
        // Item 1 starts a content picker with request code 10 for the portrait photo; the
        // landscape result below is delivered with 11.
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf((Activity) pref).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(10, pick.requestCode);

        Bitmap photo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is fed back directly with a file URI; the store keeps its absolute
        // path and makes a portrait thumbnail.
        pref.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getAbsolutePath(), BackgroundImageStore.getBackgroundPath(app));
        assertNotNull(BackgroundImageStore.loadThumbnail(app, "portrait"));
        // the landscape photo's thumbnail shows that photo
        File landscape = new File(app.getCacheDir(), "landscape.png");
        // The same bitmap refilled with blue. The landscape thumbnail's centre pixel must then be
        // blue, showing that each orientation keeps its own image.
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(landscape)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pref.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(landscape)));
        Bitmap thumbnail = ((BitmapDrawable) BackgroundImageStore.loadThumbnail(app, "landscape")).getBitmap();
        assertEquals(Color.BLUE, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));

        // Clearing the engine instance makes onStop look for the dictionary again. With no such
        // package installed, no toast is shown.
        MNDictEngineInterface.instance = null;
        pref.onStop();
        assertNull(ShadowToast.getTextOfLatestToast());
        // a dictionary package that is installed but cannot be loaded (signed otherwise)
        PackageInfo dictionary = new PackageInfo();
        dictionary.packageName = MNDictEngineInterface.packageName;
        dictionary.applicationInfo = new ApplicationInfo();
        dictionary.applicationInfo.packageName = dictionary.packageName;
        dictionary.signatures = new Signature[] {new Signature("beef")};
        shadowOf(app.getPackageManager()).installPackage(dictionary);
        // Cleared again so onStop finds the newly installed package, which fails to load and
        // brings the info_nodict toast.
        MNDictEngineInterface.instance = null;
        pref.onStop();
        assertEquals(app.getString(R.string.info_nodict), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footerItemsStartTheirPages() throws Exception {
        open();
        String pkg = app.getPackageName();
        // Each row pairs a preference key with the data URI its VIEW intent must carry; the loop
        // reads exactly one started intent per click.
        String[][] pages = {
            {"mnstd_setting_appdetail", "market://details?id=" + pkg},
            {"mnstd_setting_appdetail_other_featured_apps", "market://search?q=pub:ExamplePublisher"},
            {"mnstd_setting_subscription_c", "market://details?id=" + pkg}};
        for (String[] page : pages) {
            click(page[0]);
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(page[1], intent.getDataString());
        }

        // The support mail is an ACTION_SEND with a recipient array and a body that includes the
        // support notice.
        click("mnstd_setting_sendemail");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.mnstd_string_notice_for_support)));

        // Both share rows put a store link into EXTRA_TEXT.
        click("mnstd_setting_share");
        assertTrue(nextStarted().getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + pkg));
        click("mnstd_setting_share_publisher");
        assertTrue(nextStarted().getStringExtra(Intent.EXTRA_TEXT).contains("market://search?q=pub:"));

        // update info shows the tooltip again, copyright the agreement
        click("mnstd_setting_updateinfo");
        Intent tooltip = nextStarted();
        assertEquals(MNStdPopup.class.getName(), tooltip.getComponent().getClassName());
        assertEquals(app.getString(R.string.tooltip), tooltip.getStringExtra("mntooltip_msg"));
        click("mnstd_setting_copyright");
        // popup_type 0, as on first start, marks the agreement popup.
        assertEquals(0, nextStarted().getIntExtra("popup_type", -1));
    }

    @Test
    public void footerItemsOpenTheirDialogs() throws Exception {
        open();
        click("mnstd_setting_about");
        // SettingsActivity keeps the open About dialog in this static. Its Yes starts a send
        // intent and clears the static again.
        AlertDialog about = SettingsActivity.aboutDialog;
        assertTrue(about.isShowing());
        assertTrue(shadowOf(about).getMessage().toString().startsWith(app.getString(R.string.mnstd_about)));
        press(about, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SEND, nextStarted().getAction());
        assertNull(SettingsActivity.aboutDialog);

        click("mnstd_setting_howto");
        assertTrue(SettingsActivity.helpDialog.isShowing());

        click("mnstd_setting_translation_support");
        // The translation list is not kept in a static, so it is found as the latest dialog; it
        // must have more than ten rows.
        Dialog translation = ShadowDialog.getLatestDialog();
        assertTrue(translation.isShowing());
        assertTrue(((AlertDialog) translation).getListView().getCount() > 10);
    }

    @Test
    public void donationAndSubscriptionEndUnpaidAndStopTheIdleTimeout() throws Exception {
        // an installed store: the stand-in, which answers unpaid
        PurchaseManagerTest.installStore();
        open();
        // the start's own inventory refresh ends with billing put away
        for (int i = 0; i < 30 && PurchaseManager.billingHelper != null; i++) {
            SettingsStart.settle();
        }
        click("mnstd_setting_donation");
        // the user chooses once the store has answered the setup and the inventory refresh
        for (int i = 0; i < 30 && !(PurchaseManager.billingHelper != null && ((BillingHelper) PurchaseManager.billingHelper).setupDone
                && PurchaseManager.isBillingIdle() && !PurchaseManager.instance.isRestorePending()); i++) {
            SettingsStart.settle();
        }
        AlertDialog donation = PurchaseManager.dialog;
        ((Spinner) donation.findViewById(R.id.spinner_itemname)).setSelection(1);
        press(donation, AlertDialog.BUTTON_POSITIVE);
        // Waits until any toast has been shown, since the store's answer arrives through posted
        // work.
        for (int i = 0; i < 30 && ShadowToast.getTextOfLatestToast() == null; i++) {
            SettingsStart.settle();
        }
        // the store refused: a toast says so and the app stays unpaid
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.mnstd_billing_not_supported_message)));
        assertTrue(PurchaseManager.isPurchaseAllowed(pref, 3));

        click("mnstd_setting_subscription");
        SettingsStart.settle();
        assertTrue(PurchaseManager.dialog.isShowing());
        // While the subscription dialog shows, the idle timeout is off and no message with what 1
        // is queued on idleHandler.
        assertFalse(settings.idleTimeoutEnabled);
        assertFalse(settings.idleHandler.hasMessages(1));
    }

    @Test
    public void theScreenClosesAfterItsIdleTimeout() throws Exception {
        open();
        // The timeout falls between 100 and 111 seconds of looper time: the screen is still open
        // at 100 s and finishing 11 s later.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertFalse(settings.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theDelaySeekBarRestartsOnlyAnExitCountdownThatIsOn() throws Exception {
        open();
        click("setting_autocommit_timeout");
        android.widget.SeekBar bar = ((SeekBarPreferenceBase) pref.findPreference("setting_autocommit_timeout")).seekBar;
        bar.setProgress(35);
        // Moving the bar while the tab is inactive queues nothing.
        assertFalse(pref.inactivityHandler.hasMessages(1));
        // Once setActive(true) starts the countdown, a move 60 s in still leaves message 1 queued
        // 100 s later, 160 s after the start. So the move restarted the countdown rather than
        // letting it run out.
        pref.setActive(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        bar.setProgress(40);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(pref.inactivityHandler.hasMessages(1));
    }
}
