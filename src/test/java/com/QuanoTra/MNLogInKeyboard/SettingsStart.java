/*
 * Helpers that SettingsTest shares, plus one test meant to be run and read. launch seeds a default
 * input method and builds the settings activity, running only the create step if onCreate finished
 * it. answerPopup completes the popup the activity queued. settle drains work posted from
 * background threads. printTitles walks the preference tree. Callers keep this order: a launch
 * that finishes leaves a popup to answer, after which launch is called again, and settle runs
 * before the screen is read.
 */
package com.QuanoTra.MNLogInKeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import com.QuanoTra.MNStd.MNStdPopup;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings app's start under Robolectric, doing the host's part: launches MNLogInIMESettings
 * as the launcher does; while it shows its agreement or tooltip popup, that popup is accepted
 * (start.accept=false declines instead) and the app is launched again. Then prints the titles of
 * the shown preferences and writes the screen to target/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStart {

    /** Like Android, an activity that finishes in onCreate goes on to no other step. */
    public static ActivityController<MNLogInIMESettings> launch() {
        // a device always has a default input method; at first it is the system's own
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Seeded only when absent, so a value that a test stored earlier, such as this app as the
        // default, is kept.
        if (Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        }
        // create runs alone first; callers learn that onCreate ended the activity through
        // isFinishing on the returned controller.
        ActivityController<MNLogInIMESettings> controller = Robolectric.buildActivity(MNLogInIMESettings.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /** Opens the popup the settings activity started, presses a button and returns the popup. */
    public static MNStdPopup answerPopup(MNLogInIMESettings settings, boolean accept) {
        // Precondition: the settings activity has just started the popup, because its intent is
        // taken from the shadow's queue of started activities.
        Intent popupIntent = shadowOf((Activity) settings).getNextStartedActivity();
        MNStdPopup popup = Robolectric.buildActivity(MNStdPopup.class, popupIntent).setup().get();
        (accept ? popup.positiveButton : popup.negativeButton).performClick();
        return popup;
    }

    /** Lets the screen's background checks (started on their own threads) post and run. */
    public static void settle() throws InterruptedException {
        // Three rounds, each a real 100 ms sleep so other threads can post, then 1.1 s of looper
        // time so delayed messages run. That comes to about 0.3 s of real time and 3.3 s of looper
        // time.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
    }

    public static void printTitles(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Groups never get the "(off)" mark; any other row gets it when disabled.
            System.out.println(indent + preference.getTitle() + (preference instanceof PreferenceGroup || preference.isEnabled() ? "" : " (off)"));
            if (preference instanceof PreferenceGroup) {
                // Each level of nesting adds two spaces to the indent.
                printTitles((PreferenceGroup) preference, indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        // parseBoolean turns any value other than "true", in any letter case, into false.
        boolean accept = Boolean.parseBoolean(System.getProperty("start.accept", "true"));
        MNLogInIMESettings settings = launch().get();
        // At most two popups are answered, each followed by a fresh launch. A screen still
        // finishing after that ends the run at the check below.
        for (int i = 0; i < 2 && settings.isFinishing(); i++) {
            MNStdPopup popup = answerPopup(settings, accept);
            // Only the first line of the popup's message is printed.
            System.out.println("Popup answered: " + popup.getIntent().getStringExtra("mntooltip_msg").split("\n")[0]);
            settings = launch().get();
        }
        if (settings.isFinishing()) {
            System.out.println("The settings screen closed: the agreement was not accepted.");
            return;
        }
        settle();
        Object tab = settings.getCurrentActivity();
        System.out.println("Shown tab: " + tab.getClass().getSimpleName());
        // The shown tab may be another activity, such as the permission request, so only a
        // preference tab has titles printed.
        if (tab instanceof MNLogInIMEPref) {
            printTitles(((MNLogInIMEPref) tab).getPreferenceScreen(), "  ");
        }
        // The decor view is sized by hand to 720×1280, matching the bitmap it is drawn into.
        View screen = settings.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder is missing,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target", "settings.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Settings picture: " + file.getAbsolutePath());
    }
}
