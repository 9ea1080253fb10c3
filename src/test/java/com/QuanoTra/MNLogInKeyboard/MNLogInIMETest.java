/*
 * End-to-end tests of the input method. Each test builds a KeyboardHost, taps keys on the real
 * view and checks the editor's text, the layout shown, stored preferences, or what the service
 * started. Statics are reset before every test. Any preference a test depends on is written before
 * its host is built, since the keyboard reads preferences when it starts. Layout switches and
 * settings changes can post work, so tests drain the main looper, move its clock on, or call
 * settle before checking.
 */
package com.QuanoTra.MNLogInKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import com.QuanoTra.MNStd.KeyboardController;
import com.QuanoTra.MNStd.PresetListDialog;
import com.QuanoTra.MNStd.PresetPopupManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MNLogInIMETest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    @Before
    public void freshKeyboard() {
        KeyboardHost.newProcess();
    }

    /**
     * Alternates real 20 ms sleeps with draining the looper, five times. Work finished on another
     * thread and posted back to the main looper then gets run before the test reads its result.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            KeyboardHost.idle();
        }
    }

    private static String layout(KeyboardHost host) {
        // Returns null when the keyboard shown is not an MNKeyboardLayoutInflator, so any
        // comparison with a name then fails.
        return host.view.getKeyboard() instanceof MNKeyboardLayoutInflator
                ? host.view.getKeyboard().layoutName : null;
    }

    @Test
    public void typingKoreanOnTheDefaultKeyboard() {
        KeyboardHost host = new KeyboardHost(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
        // A plain text field opens on qwerty_kor.
        assertEquals("qwerty_kor", layout(host));
        // The space commits 한글. Then ㄱㅏㄴ followed by delete leaves 가 still in composition, and the
        // enter key commits it before the newline.
        host.tap(0x314E, 0x314F, 0x3134, 0x3131, 0x3161, 0x3139, ' ');
        host.tap(0x3131, 0x314F, 0x3134, -5);
        assertTrue(BaseInputConnection.getComposingSpanStart(host.editor.getText()) >= 0);
        host.tap('\n');
        assertEquals("한글 가\n", host.text());
    }

    @Test
    public void theOtherKeyboardTypesChosenInTheTypeDialog() throws Exception {
        // Each row holds the keyboard type number followed by that type's key codes. expected
        // holds the text each row must produce.
        int[][] words = {
            {2, 0x1112, 0x1161, 0x11AB, 0x1100, 0x1173, 0x11AF},
            {3, 0x314E, 0x314F, 0x3131, 0x3131, 0x315B},
            {4, 0xE108, 0xE108, 0xE101, 0xE102, 0xE105, 0xE104, 0xE103, 0xE105, 0xE105},
            {5, 0xE206, 0xE20B, 0xE207, 0xE202, 0xE201, 0xE20A, 0xE203},
            {6, 0xE305, 0xE305, 0xE308, 0xE302, 0xE301, 0xE30B, 0xE301},
            {7, 0x1100, 0x1161, 0x11B8, 0x11BA, 0x110B, 0x1173, 0x11AF},
            {8, 0x1100, 0x1100, 0x1169, 0x11BE, 0x1107, 0x1161, 0x11C0}};
        String[] expected = {"한글", "학교", "한글", "한글", "한국", "값을", "꽃밭"};
        for (int i = 0; i < words.length; i++) {
            KeyboardHost host = new KeyboardHost(TEXT, 0);
            // The dialog's rows start at type 1, so row index type - 1 chooses the type.
            KeyboardController.showKeyboardTypeDialog(host.ime, host.view);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(words[i][0] - 1);
            // settle waits for the stored choice and the new layout before the preference is read.
            settle();
            host.layout();
            // The preference is read with a default of 1.
            assertEquals(words[i][0], PreferenceManager.getDefaultSharedPreferences(host.ime)
                    .getInt("setting_keyboard_mode_20120502", 1));
            for (int k = 1; k < words[i].length; k++) {
                host.tap(words[i][k]);
            }
            host.tap(' ');
            assertEquals(expected[i] + " ", host.text());
            // The mode key, from any Korean type, must lead to the English kbd_qwerty.
            host.tap(-2);
            assertEquals("kbd_qwerty", layout(host));
        }
    }

    @Test
    public void englishShiftAndTheModeKey() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap(-2);
        assertEquals("kbd_qwerty", layout(host));
        // Shift applies once: only the i typed after it comes out in upper case.
        host.tap('h', -1, 'i', 'j');
        host.tap(-1);
        // The clock moves 50 ms between the two shift taps. Both k and l then come out in upper
        // case, so this pair of taps keeps shift on.
        SystemClock.sleep(50);
        host.tap(-1, 'k', 'l');
        host.tap(-2);
        // The mode key returns to Korean, and 가 is committed by the space.
        host.tap(0x3131, 0x314F, ' ');
        assertEquals("hIjKL가 ", host.text());

        // Indexed by the stored setting value: 1 for half qwerty, 2 for azerty, 3 for dvorak.
        // Index 0 is unused.
        String[] layouts = {"", "kbd_qwerty_half", "azerty", "kbd_dvorak"};
        for (int value : new int[] {1, 3, 2}) {
            // as the settings' list stores the choice; the keyboard reads it when it opens
            PreferenceManager.getDefaultSharedPreferences(host.ime).edit()
                    .putString("setting_english_layout", String.valueOf(value)).commit();
            // Restarting the input view with the restarting flag set picks up the new setting.
            host.ime.onStartInputView(host.info, true);
            host.tap(-2);
            assertEquals(layouts[value], layout(host));
            // A second mode tap returns to Korean, so every round of the loop starts from the same
            // page.
            host.tap(-2);
        }
        // The last value stored was 2, so the mode key now gives azerty, where the a and z keys
        // still type a and z.
        host.tap(-2, 'a', 'z');
        assertEquals("hIjKL가 az", host.text());

        // a message field keeps the English chosen in it when it opens again
        KeyboardHost message = new KeyboardHost(TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, 0);
        // The new message field's English page is azerty, the last stored choice.
        message.tap(-2);
        assertEquals("azerty", layout(message));
        // Restarting without the restarting flag still shows azerty rather than the Korean page.
        message.ime.onStartInputView(message.info, false);
        assertEquals("azerty", layout(message));
    }

    @Test
    public void shiftTurnsBackOffOnTheKoreanAndSymbolPages() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap(-1, 0x3146, 0x314F, -1, 0x3131, 0x314F, ' ');
        // The text 싸가, with the layout back at qwerty_kor, shows that shift does not stay on after
        // a Korean key.
        assertEquals("싸가 ", host.text());
        assertEquals("qwerty_kor", layout(host));
        // -7 opens the symbols page, and two shift taps there leave it on kbd_symbols.
        host.tap(-7, -1, -1);
        assertEquals("kbd_symbols", layout(host));
    }

    @Test
    public void symbolPagesNumberPadTwelveKeySymbolsAndTheFunctionPad() throws Exception {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap(-7);
        assertEquals("kbd_symbols", layout(host));
        // '1' is typed on the first symbol page, then shift moves to the second page, where '~' is
        // typed.
        host.tap('1', -1);
        assertEquals("kbd_symbols_shift", layout(host));
        host.tap('~', -7);
        assertEquals("1~", host.text());

        // A long press on the mode key opens the function pad, and its -45 key returns to the
        // Korean keyboard.
        host.longPress(-2);
        assertEquals("function_pad", layout(host));
        host.tap(-45);
        assertEquals("qwerty_kor", layout(host));

        KeyboardHost number = new KeyboardHost(InputType.TYPE_CLASS_NUMBER, 0);
        // A number field opens on the phone layout.
        assertEquals("kbd_phone", layout(number));
        number.tap('4', '2');
        assertEquals("42", number.text());

        // Stores type 4 directly. A host built after settle opens with the twelve-key chunjiin_kor
        // layout.
        KeyboardController.switchKeyboardWithSettings(4, 0, false);
        settle();
        KeyboardHost twelve = new KeyboardHost(TEXT, 0);
        assertEquals("chunjiin_kor", layout(twelve));
        // On this type -7 opens chunjiin_sym0, and shift steps on to chunjiin_sym1.
        twelve.tap(-7);
        assertEquals("chunjiin_sym0", layout(twelve));
        twelve.tap(-1);
        assertEquals("chunjiin_sym1", layout(twelve));
    }

    @Test
    public void enterFollowsTheEditorActionAndUrlAndEmailFieldsGetTheirKeys() {
        KeyboardHost go = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_GO);
        final List<Integer> actions = new ArrayList<Integer>();
        go.editor.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
        // The enter key's label follows the editor's action, and tapping it delivers IME_ACTION_GO
        // to the editor's listener.
        assertEquals("Go", go.key('\n').label.toString());
        go.tap('\n');
        assertEquals(List.of(EditorInfo.IME_ACTION_GO), actions);

        KeyboardHost url = new KeyboardHost(TEXT | InputType.TYPE_TEXT_VARIATION_URI, 0);
        // In the URL field the mode key brings up a layout that has a '/' key.
        url.tap(-2);
        url.tap('/');
        assertEquals("/", url.text());
        KeyboardHost email = new KeyboardHost(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0);
        // In an email field '@' is on the keyboard that opens first, with no mode switch.
        email.tap('@');
        assertEquals("@", email.text());
    }

    @Test
    public void passwordFieldsTypeJamoOneByOneOnShuffledKeys() {
        for (boolean shuffle : new boolean[] {false, true}) {
            // Each round resets statics and stores the shuffle setting before the host reads it.
            KeyboardHost.newProcess();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("setting_shuffle", shuffle).commit();
            KeyboardHost host = new KeyboardHost(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
            assertEquals("pass_qwerty_kor", layout(host));
            List<Integer> shown = new ArrayList<Integer>();
            List<Integer> resource = new ArrayList<Integer>();
            for (MNKeyboardLayoutInflator.Key key : host.view.getKeyboard().getKeys()) {
                shown.add(key.codes[0]);
            }
            for (MNKeyboardLayoutInflator.Key key : new MNKeyboardLayoutInflator(host.ime, "pass_qwerty_kor", "mode_normal", 0, 0, 3).getKeys()) {
                resource.add(key.codes[0]);
            }
            // The order of the shown key codes differs from the resource's order exactly when
            // shuffle is on.
            assertEquals(shuffle, !resource.equals(shown));
            host.tap(0x3131, 0x314F);
            // A password field commits the jamo one at a time instead of composing 가.
            assertEquals("ㄱㅏ", host.text());
        }
    }

    @Test
    public void longPressMiniKeyboardLongPressCharacterAndTheMultiTapKey() throws Exception {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap(0x3134, 0x314F);
        // A long press on ㄷ gives ㄸ, which then takes ㅏ, so the text reads 나따.
        host.longPress(0x3137);
        host.tap(0x314F, ' ');
        assertEquals("나따 ", host.text());
        // A long press on the comma opens a mini keyboard in a popup window.
        host.longPress(',');
        assertNotNull(host.view.miniKeyboard);
        assertTrue(host.view.miniKeyboardPopup.isShowing());
        // the punctuation popup would start left of the screen: it is shown where the touches go
        View popup = host.view.miniKeyboardPopup.getContentView();
        assertEquals(host.view.miniKeyboardOffsetX + host.view.popupLocation[0] - popup.getPaddingLeft(),
                ((WindowManager.LayoutParams) popup.getRootView().getLayoutParams()).x);
        host.view.dismissMiniKeyboard();

        KeyboardController.switchKeyboardWithSettings(4, 0, false);
        settle();
        KeyboardHost twelve = new KeyboardHost(TEXT, 0);
        // The -30 key is tapped twice, then 600 ms of looper time pass; the text must then be ';'.
        twelve.tap(-30, -30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(";", twelve.text());
    }

    @Test
    public void autoCommitCommitsTheCompositionAfterTheTimeout() {
        // Both the switch and the 500 ms timeout are written before the host starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setting_autocommit", true).putInt("setting_autocommit_timeout", 500).commit();
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.tap(0x3131, 0x314F);
        assertTrue(BaseInputConnection.getComposingSpanStart(host.editor.getText()) >= 0);
        // 600 ms passes the 500 ms timeout with no further key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editor.getText()));
        assertEquals("가", host.text());
    }

    @Test
    public void keyFeedbackVibratesWhenTheSettingIsOn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("mnstd_setting_usehapticvibrate", true).commit();
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        // The clock moves 200 ms before the tap. The shadow vibrator then reports the duration of
        // the last vibration.
        SystemClock.sleep(200);
        host.tap('.');
        Vibrator vibrator = (Vibrator) host.ime.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void presetPhrasesFromTheFunctionPad() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        // Slot 0 is given a phrase before the function pad opens.
        PresetListDialog.PresetStore.getInstance(host.ime).setMessage(0, "안녕하세요", true);
        host.longPress(-2);
        // -40 on the function pad shows the preset popup, and clicking row 0 commits the phrase.
        host.tap(-40);
        PresetPopupManager presets = PresetPopupManager.getInstance(host.ime);
        assertTrue(presets.popup.popupWindow.isShowing());
        presets.popup.onItemClick(null, null, 0, 0);
        assertEquals("안녕하세요", host.text());
    }

    @Test
    public void voiceInputCommitsTheRecognisedText() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        host.longPress(-2);
        host.tap(-41);
        // -41 starts the voice activity. It is built from the recorded intent, and it in turn asks
        // the platform recognizer for a result.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity voice = Robolectric.buildActivity(com.QuanoTra.MNLogInKeyboard.voice.MNVoiceRecognition.class, started).setup().get();
        Intent recognizer = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        ArrayList<String> results = new ArrayList<String>();
        results.add("안녕");
        // A recognizer result with one phrase. 800 ms of looper time let the text reach the
        // editor, where it arrives followed by a space.
        shadowOf(voice).receiveResult(recognizer, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("안녕 ", host.text());
    }

    @Test
    public void switchingToAnotherInputMethod() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        InputMethodManager imm = (InputMethodManager) host.ime.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The shadow manager reports only another package's input method as enabled, and -42 on
        // the function pad must choose it.
        InputMethodInfo other = new InputMethodInfo("com.example.other", "com.example.other.Ime", "Other", null);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(other));
        host.longPress(-2);
        host.tap(-42);
        // The chosen id is read from the switch task.
        assertEquals(other.getId(), host.ime.imeSwitchTask.imeId);
    }

    @Test
    public void aPhysicalKeyboardTypesHangul() {
        KeyboardHost host = new KeyboardHost(TEXT, 0);
        for (int code : new int[] {KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_R,
                KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_F}) {
            // The hardware keys G K S R M F sit where ㅎ ㅏ ㄴ ㄱ ㅡ ㄹ are on the two-set layout. The
            // service must consume each down and each up.
            assertTrue(host.ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
            assertTrue(host.ime.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code)));
        }
        // Only a space down is sent, and it commits the composition, leaving no composing span.
        host.ime.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertEquals("한글", host.text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editor.getText()));
    }
}
