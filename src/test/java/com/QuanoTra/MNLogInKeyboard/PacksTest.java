/*
 * Tests that choose add-on packs (skins, fonts, click sounds, dictionaries and background photos)
 * through their pickers, then build a new KeyboardHost and check its view and the shared statics.
 * The choose helper shows a picker's dialog and clicks an item, which stores the choice. A host
 * built before that choice would not reflect it, so each test builds a fresh host after choosing.
 * The @Before step clears process-wide statics and builds a bare Activity that every picker uses
 * as its context. The preset list and the colour picker are driven directly through their static
 * listeners and through touch events.
 */
package com.QuanoTra.MNLogInKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.QuanoTra.MNStd.BackgroundImageStore;
import com.QuanoTra.MNStd.BasePreference;
import com.QuanoTra.MNStd.ChKrDictionary;
import com.QuanoTra.MNStd.FontPreference;
import com.QuanoTra.MNStd.MNColorPickerView;
import com.QuanoTra.MNStd.PluginSelector;
import com.QuanoTra.MNStd.PresetListDialog;
import com.QuanoTra.MNStd.SkinPreference;
import com.QuanoTra.MNStd.SoundEffectPreference;
import com.QuanoTra.MNStd.SoundPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PacksTest {
    /**
     * A plain Activity, not the settings screen; it only lends a context, a package manager and
     * dialogs to the pickers.
     */
    private Activity settings;

    @Before
    public void newProcess() {
        // Statics outlive a test in the same JVM. Clearing them here, including the Chinese-Korean
        // engine instance, makes each test's first host resolve everything again.
        KeyboardHost.newProcess();
        MNDictEngineInterfaceChKr.instance = null;
        settings = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Chooses item `which` in the picker's dialog, as the settings screen shows it. */
    private static void choose(PluginSelector picker, Activity activity, int which) {
        // clickOnItem acts on the most recently shown AlertDialog, so no other dialog may open
        // between these two calls.
        picker.showDialog(activity, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static int pixel(KeyboardHost host, int drawable) {
        // getCurrent picks the state drawable now shown; the cast throws ClassCastException if
        // that is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) host.view.keyDrawables[drawable].getCurrent()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void builtInSkinsChangeTheKeysAndTheirColours() {
        // Items 1 and 2 are built-in skins. Each is checked on a host built after the choice, by
        // the colour at the middle of key drawable 0.
        choose(SkinPreference.getInstance(settings), settings, 1);
        KeyboardHost ocean = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(Color.rgb(200, 225, 250), pixel(ocean, 0));
        assertEquals(Color.DKGRAY, ocean.view.keyTextColor);
        choose(SkinPreference.getInstance(settings), settings, 2);
        KeyboardHost forest = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(Color.rgb(210, 240, 210), pixel(forest, 0));
        choose(SkinPreference.getInstance(settings), settings, 0);
        KeyboardHost plain = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        // Checked by identity rather than by pixel: choosing item 0 must put the default drawable
        // objects themselves back.
        assertSame(plain.view.defaultKeyDrawables[0], plain.view.keyDrawables[0]);
    }

    @Test
    public void systemFontAndSystemClick() {
        // Item 1 in both lists is the system's choice: the sans-serif typeface and SoundPlayer
        // mode 0.
        choose(FontPreference.getInstance(settings), settings, 1);
        choose(SoundEffectPreference.getInstance(settings), settings, 1);
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        // Style 0 is Typeface.NORMAL.
        assertEquals(Typeface.create(Typeface.SANS_SERIF, 0), host.view.buttonTypeface);
        assertEquals(0, SoundPlayer.instance.mode);
        choose(SoundEffectPreference.getInstance(settings), settings, 0);
        // The host is not kept; building it re-reads the packs, so SoundPlayer.instance.mode
        // becomes -1 for item 0.
        new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(-1, SoundPlayer.instance.mode);
    }

    /**
     * Registers a fake installed package called name in the shadow package manager. It carries one
     * signature, and signed picks the same string the test gives the app itself. The native
     * library folder is an absolute path under target rather than a device path.
     */
    private PackageInfo addOn(String name, boolean signed) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
        info.applicationInfo.nativeLibraryDir = new File("target/native/addon").getAbsolutePath();
        info.signatures = new Signature[] {new Signature(signed ? "cafe" : "beef")};
        shadowOf(settings.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void addOnPackagesAreListedAndTheDictionaryLoadsOnlyWhenSignedAlike() throws Exception {
        // The app's own package is given the signature that signed add-ons share, then reinstalled
        // so the shadow manager reports it with that signature.
        PackageInfo self = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0);
        self.signatures = new Signature[] {new Signature("cafe")};
        shadowOf(settings.getPackageManager()).installPackage(self);
        addOn("com.QuanoTra.MNLogInKeyboard.MNSoundEffect.clicks", true);
        SoundEffectPreference sounds = SoundEffectPreference.getInstance(settings);
        sounds.showDialog(settings, 0);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Items 0 and 1 are the built-in choices, so the first add-on found is listed third, at
        // index 2, by its package name.
        assertEquals("com.QuanoTra.MNLogInKeyboard.MNSoundEffect.clicks", list.getAdapter().getItem(2).toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        // Mode 1 marks an add-on sound, against 0 for the system click and -1 for item 0.
        assertEquals(1, SoundPlayer.instance.mode);

        addOn("com.QuanoTra.MNLogInKeyboard.MNDict.hanja", false);
        // Item 1 picks the add-on dictionary, whose signature differs from the app's, so the host
        // leaves ChKrDictionary.engine null.
        choose(ChKrDictionary.getInstance(settings), settings, 1);
        new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(null, ChKrDictionary.engine);

        // Same package name, now with the matching signature; the test relies on this entry taking
        // the earlier one's place.
        addOn("com.QuanoTra.MNLogInKeyboard.MNDict.hanja", true);
        // Cleared again so the next host tries the load afresh instead of keeping the failed
        // result.
        MNDictEngineInterfaceChKr.instance = null;
        new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        assertNotNull(ChKrDictionary.engine);
        assertTrue(ChKrDictionary.engine.isLoaded());
    }

    private static String photo(String name, int color) throws Exception {
        // A 64×32 bitmap filled with one colour is saved as PNG in the app's cache directory, and
        // its absolute path is returned for BackgroundImageStore.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void backgroundPhotosShowBehindTheKeysInEachOrientation() throws Exception {
        // The switch and each orientation's choice of "1" are stored before any host is built,
        // because a host reads them when it is built.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("setting_use_background_photo", true)
                .putString("setting_background_photo_portrait", "1")
                .putString("setting_background_photo_landscape", "1").commit();
        String portrait = photo("portrait.png", Color.RED);
        String landscape = photo("landscape.png", Color.BLUE);
        // The boolean selects the store: true for portrait and false for landscape, as the paths
        // asserted below show.
        BackgroundImageStore.getInstance(settings, true).setImage(settings, portrait);
        BackgroundImageStore.getInstance(settings, false).setImage(settings, landscape);
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(portrait, host.view.backgroundImagePath);
        assertNotNull(host.view.backgroundBitmap);
        // the switch off: the skin's background; on again: the photo
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("setting_use_background_photo", false).commit();
        // applyPacks re-reads the preferences into the existing host, so the change shows without
        // building a new KeyboardHost.
        host.ime.applyPacks();
        assertEquals(BasePreference.backgroundPath, host.view.backgroundImagePath);
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("setting_use_background_photo", true).commit();
        host.ime.applyPacks();
        assertEquals(portrait, host.view.backgroundImagePath);
        // The new qualifier only affects hosts built afterwards, so a second host is made to read
        // the landscape image.
        RuntimeEnvironment.setQualifiers("+land");
        KeyboardHost turned = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(landscape, turned.view.backgroundImagePath);
        assertNotNull(turned.view.backgroundBitmap);
    }

    @Test
    public void presetsAreAddedEditedReorderedAndDeleted() {
        // The dialog and its PresetStore singleton share the saved messages. editPreset opens an
        // AlertDialog whose view is an EditText, and its positive button saves that text into the
        // slot.
        PresetListDialog dialog = new PresetListDialog(settings, PreferenceManager.getDefaultSharedPreferences(settings));
        dialog.show();
        // KeyboardHost.idle runs posted work, so each save has reached the store before the next
        // step.
        KeyboardHost.idle();
        PresetListDialog.PresetStore store = PresetListDialog.PresetStore.getInstance(settings);
        String[] phrases = {"first", "second"};
        for (int slot = 0; slot < phrases.length; slot++) {
            String phrase = phrases[slot];
            dialog.editPreset(slot);
            AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(editor).getView()).setText(phrase);
            editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            KeyboardHost.idle();
        }
        assertEquals("first", store.getMessage(0));
        dialog.editPreset(0);
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(editor).getView()).setText("edited");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KeyboardHost.idle();
        // The static listeners are called as the list itself would. Swapping 0 and 1 exchanges
        // their texts, and deleting index 0 moves "edited" up and leaves slot 1 empty.
        PresetListDialog.swapListener.onSwap(0, 1);
        assertEquals("second", store.getMessage(0));
        assertEquals("edited", store.getMessage(1));
        PresetListDialog.deleteListener.onDelete(0, 0);
        assertEquals("edited", store.getMessage(0));
        assertFalse(store.hasMessage(1));
    }

    @Test
    public void colourPickerFollowsTouchesAndReportsTheColour() {
        MNColorPickerView picker = new MNColorPickerView(settings);
        // The alpha slider is switched on, and the view is measured and laid out at exactly
        // 320×340, before any rectangle is read, because the touches are aimed at those
        // rectangles.
        picker.getEngine().setAlphaSliderVisible(true);
        settings.setContentView(picker);
        picker.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
        final List<Integer> colours = new ArrayList<Integer>();
        // Every colour the engine reports is appended, so the last entry can be compared with
        // getColor after all three touches.
        picker.getEngine().listener = colours::add;

        android.graphics.RectF sv = picker.getEngine().satValRect;
        // One pixel in from the top-right corner of the saturation-value square; the test expects
        // both sat and val above 0.95 from it.
        touch(picker, sv.right - 1, sv.top + 1);
        android.graphics.RectF hue = picker.getEngine().hueRect;
        // Two thirds of the way down the hue bar; the test expects a hue of 120 within 2 degrees,
        // so the green channel must be nonzero.
        touch(picker, hue.centerX(), hue.top + hue.height() * 2 / 3);
        android.graphics.RectF alpha = picker.getEngine().alphaRect;
        // The middle of the alpha bar yields about half opacity: an alpha of 128, within 3.
        touch(picker, alpha.centerX(), alpha.centerY());

        int colour = picker.getEngine().getColor();
        assertEquals(colour, (int) colours.get(colours.size() - 1));
        assertEquals(120f, picker.getEngine().hue, 2f);
        assertTrue(picker.getEngine().sat > 0.95f && picker.getEngine().val > 0.95f);
        assertEquals(128, Color.alpha(colour), 3);
        assertNotEquals(0, Color.green(colour));
    }

    /**
     * Sends a down at time 0 and an up 10 ms later at the same point, with meta state 0.
     * onTouchEvent is called directly, with no dispatch through parents.
     */
    private static void touch(View view, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
