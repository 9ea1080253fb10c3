/*
 * A test fixture that starts the real input method service against a real EditText under
 * Robolectric and drives its keyboard view with synthetic touches. The constructor follows the
 * order a device would use: focus the editor's window, open an input connection, create the
 * service, give its window a token, start input, create and start the input view, then measure it.
 * Because the keyboard keeps its state in statics, call newProcess before building a host in a
 * fresh test. tap, tapLabel and longPress each drain the main looper and lay the view out again,
 * so that the next key is found where it is now drawn.
 */
package com.QuanoTra.MNLogInKeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import com.QuanoTra.MNStd.KeyboardController;
import com.QuanoTra.MNStd.MNHelpers;
import com.QuanoTra.MNStd.PresetListDialog;
import com.QuanoTra.MNStd.PresetPopupManager;
import org.robolectric.Robolectric;

/**
 * The host's part for the keyboard under Robolectric: an editor in a focused activity window,
 * the input method service bound to it, its input view laid out at the screen's width, and
 * fingers on the view's keys.
 */
public class KeyboardHost {
    public final EditText editor;
    public final MNLogInIME ime;
    public final MNLogInKeyboardView view;
    /**
     * The same EditorInfo is handed to the connection, to startInput and to onStartInputView.
     * Tests pass it back to restart the same field.
     */
    public final EditorInfo info = new EditorInfo();

    public KeyboardHost(int inputType, int imeOptions) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        activity.setContentView(editor);
        editor.requestFocus();
        // The window is marked focused, and idle runs whatever that change posts before the
        // connection is made.
        editor.getViewRootImpl().windowFocusChanged(true);
        idle();
        // info is filled by hand and then given to onCreateInputConnection, which the EditText
        // completes with fields of its own.
        info.inputType = inputType;
        info.imeOptions = imeOptions;
        InputConnection connection = editor.onCreateInputConnection(info);
        ime = Robolectric.buildService(MNLogInIME.class).create().get();
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        // A fresh Binder stands in as the window token. It is set before input starts and before
        // the input view is created.
        attachWindowToken(ime, new Binder());
        method.startInput(connection, info);
        // The cast relies on onCreateInputView returning the keyboard view itself.
        view = (MNLogInKeyboardView) ime.onCreateInputView();
        ime.onStartInputView(info, false);
        // Gives the view a size at once, so that key positions and screenshots are valid before
        // any tap.
        layout();
    }

    /**
     * A new process: the keyboard's static state as the classes first load it (each test's
     * application is new, so nothing may keep the previous one's preferences or services).
     */
    public static void newProcess() {
        // a save that an earlier test's thread posted belongs to that process
        KeyboardController.prefsSaveHandler.removeCallbacksAndMessages(null);
        // Static fields go back to their class-loading values: null objects, mode 0, -1 for the
        // cached, latest and base indexes, and 1 for autoShrinkOption. resetKeyboardCache then
        // drops the keyboards that were inflated.
        KeyboardController.instance = null;
        KeyboardController.prefs = null;
        KeyboardController.appContext = null;
        KeyboardController.automataEngine = null;
        KeyboardController.keyboardView = null;
        KeyboardController.inputService = null;
        KeyboardController.keyboardMode = 0;
        KeyboardController.layoutVariant = 0;
        KeyboardController.cachedKeyboardMode = -1;
        KeyboardController.latestKeyboardIndex = -1;
        KeyboardController.baseMode = -1;
        KeyboardController.passMode = false;
        KeyboardController.lastMaxWidth = 0;
        KeyboardController.autocommitTimeout = 0;
        KeyboardController.autoShrinkOption = 1;
        KeyboardController.resetKeyboardCache(true, true);
        // The engine's statics are reset as well, including pass mode, which a test may leave
        // switched on.
        MNAutomataEngine.instance = null;
        MNAutomataEngine.setPassMode(false);
        MNAutomataEngine.resetComposer();
        // The helper caches hold the previous application's context, display and feedback
        // services, so they are cleared to be built again from the new one.
        MNHelpers.ResourceHelper.appContext = null;
        MNHelpers.ResourceHelper.metrics = null;
        MNHelpers.DisplayUtils.windowManager = null;
        MNHelpers.DisplayUtils.display = null;
        MNHelpers.DisplayUtils.metrics = null;
        MNHelpers.HapticFeedback.initialized = false;
        MNHelpers.HapticFeedback.vibrator = null;
        MNHelpers.HapticFeedback.audioManager = null;
        MNHelpers.HapticFeedback.lastFeedbackTime = 0;
        // These singletons would otherwise keep the previous application's context and stored
        // settings.
        PresetPopupManager.instance = null;
        com.QuanoTra.MNStd.BasePreference.instance = null;
        com.QuanoTra.MNStd.FontPreference.instance = null;
        com.QuanoTra.MNStd.SoundEffectPreference.instance = null;
        com.QuanoTra.MNStd.ChKrDictionary.instance = null;
        com.QuanoTra.MNStd.BackgroundImageStore.portraitInstance = null;
        com.QuanoTra.MNStd.BackgroundImageStore.landscapeInstance = null;
        com.QuanoTra.MNStd.SoundPlayer.instance = null;
        PresetListDialog.PresetStore.instance = null;
    }

    /** The system's window token for the input method's window. */
    static void attachWindowToken(MNLogInIME ime, IBinder token) {
        try {
            // mToken is a private field of InputMethodService and is set by reflection. If the
            // field cannot be found, the fixture fails with IllegalStateException.
            Field field = InputMethodService.class.getDeclaredField("mToken");
            field.setAccessible(true);
            field.set(ime, token);
            // The window's runtime class must declare setToken itself, because getDeclaredMethod
            // does not search superclasses.
            Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(ime.getWindow(), token);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void layout() {
        // The width is the display width. The height is left UNSPECIFIED so that the view takes
        // the height its keyboard needs.
        int width = ime.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The view is placed at the origin, so a key's position plus the padding gives view
        // coordinates.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public static void idle() {
        // Runs every message already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown key that sends code, or null. */
    public MNKeyboardLayoutInflator.Key key(int code) {
        // Only the first code of each key is compared, and the first match in keyboard order wins.
        // The result is null when the keyboard now shown has no such key.
        for (MNKeyboardLayoutInflator.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    private MotionEvent event(int action, MNKeyboardLayoutInflator.Key key, long downTime) {
        // Aims at the key's centre, shifted by the padding because key positions are measured
        // inside the padded area. Example: a key at x 100 with width 60 and left padding 4 gives x
        // 134.
        float x = key.x + key.width / 2f + view.getPaddingLeft();
        float y = key.y + key.height / 2f + view.getPaddingTop();
        // Both DOWN and UP use the same downTime, so the view sees them as one gesture. The
        // metastate is 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Taps the key that sends each code, in turn. */
    public void tap(int... codes) {
        for (int code : codes) {
            MNKeyboardLayoutInflator.Key key = key(code);
            // A missing key throws, so the test fails at the key it could not find.
            if (key == null) {
                throw new IllegalArgumentException("no key " + code + " on " + view.getKeyboard().getClass());
            }
            long down = SystemClock.uptimeMillis();
            view.onTouchEvent(event(MotionEvent.ACTION_DOWN, key, down));
            // 50 ms of looper time pass between down and up: a short press, far below the 1000 ms
            // that longPress holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.onTouchEvent(event(MotionEvent.ACTION_UP, key, down));
            idle();
            // The view is laid out again after every key, because a key may switch the keyboard
            // and the next lookup needs the new keys' positions.
            layout();
        }
    }

    /** Taps the key with this label (or space, enter, shift, delete, mode). */
    public void tapLabel(String label) {
        String[] names = {"space", "enter", "shift", "delete", "mode"};
        // The codes line up with names index for index: space 32, enter 10, shift -1, delete -5,
        // mode -2.
        int[] codes = {32, 10, -1, -5, -2};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(label)) {
                tap(codes[i]);
                return;
            }
        }
        // Otherwise the first key whose label text equals label exactly is tapped; the match is
        // case-sensitive.
        for (MNKeyboardLayoutInflator.Key key : view.getKeyboard().getKeys()) {
            if (key.label != null && key.label.toString().equals(label)) {
                tap(key.codes[0]);
                return;
            }
        }
        throw new IllegalArgumentException("no key labelled " + label);
    }

    /** Holds the key down past the long-press timeout, then lifts it. */
    public void longPress(int code) {
        // There is no null check here. A code with no key throws NullPointerException when the
        // event is built.
        MNKeyboardLayoutInflator.Key key = key(code);
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, key, down));
        // Work posted to be due within 1000 ms runs while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, key, down));
        idle();
        layout();
    }

    public String text() {
        return editor.getText().toString();
    }

    /** Writes the keyboard as a PNG. */
    public File screenshot(String name) throws Exception {
        // The height is at least 1 because createBitmap rejects 0 when the view has no height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
