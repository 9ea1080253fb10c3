/*
 * Checks the layouts and the view without going through the service's typing path. One test
 * inflates every layout name in every mode and checks it against the screen width. The other
 * installs its own action listener and confirms that touches on an English layout and a Korean
 * layout reach it with each key's primary code.
 */
package com.QuanoTra.MNLogInKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import com.QuanoTra.MNStd.KeyboardController;
import com.QuanoTra.MNStd.ShiftAwareKeyboardInflator;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {
    /**
     * Layout resource names for ShiftAwareKeyboardInflator. Each must load in all four modes
     * listed in the test.
     */
    static final String[] LAYOUTS = {"kbd_qwerty", "kbd_qwerty_half", "azerty", "kbd_dvorak", "kbd_symbols",
        "kbd_symbols_shift", "kbd_phone", "kbd_phone_symbols", "kbd_alpha", "function_pad", "chunjiin_eng",
        "chunjiin_sym0", "chunjiin_sym1", "chunjiin_sym2", "chunjiin_sym3", "chunjiin_sym4", "chunjiin_sym5",
        "chunjiin_sym6", "chunjiin_sym7", "chunjiin_sym8", "pass_qwerty_kor", "pass_qwerty_symbols", "qwerty_kor",
        "qwerty_kor_shifted", "three_set_1_kor", "newtype_kor", "chunjiin_kor", "nrg_kor", "sky2_kor",
        "qwerty_kor_3set_391_final", "qwerty_kor_3set_391_final_shift", "qwerty_kor_3set_newmodified",
        "qwerty_kor_3set_newmodified_shift"};

    @Test
    public void everyLayoutTheControllerAsksForLoadsInEveryMode() {
        // The host supplies a context and the display metrics; the keyboard it shows itself is not
        // inspected.
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        for (String name : LAYOUTS) {
            for (String mode : new String[] {"mode_normal", "mode_im", "mode_url", "mode_email"}) {
                ShiftAwareKeyboardInflator kb = new ShiftAwareKeyboardInflator(host.ime, name, mode, 0, 0, 3);
                // More than 4 keys rules out a layout that loaded empty or nearly empty.
                assertTrue(name, kb.getKeys().size() > 4);
                // The minimum width may exceed the display width by at most one pixel.
                assertTrue(name, kb.getMinWidth() <= host.ime.getResources().getDisplayMetrics().widthPixels + 1);
                // A negative index means the layout has no shift key. Otherwise the shift key must
                // carry a label.
                if (kb.getShiftKeyIndex() >= 0) {
                    assertNotNull(name, kb.getKeys().get(kb.getShiftKeyIndex()).label);
                }
            }
        }
        for (String popup : new String[] {"popup_punctuation", "popup_smileys", "popup_template"}) {
            // Popup layouts are built with the plain inflator and need only be non-empty.
            assertFalse(popup, new MNKeyboardLayoutInflator(host.ime, popup, 0, 0, -1).getKeys().isEmpty());
        }
    }

    @Test
    public void aTouchedKeyReachesTheViewsListener() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        final List<Integer> codes = new ArrayList<Integer>();
        // Only onKey records anything: the primary code of each key that is delivered.
        host.view.setOnKeyboardActionListener(new MNLogInKeyboardBaseView.OnKeyboardActionListener() {
            public void onPress(int primaryCode) { }
            public void onRelease(int primaryCode) { }
            public void onKey(int primaryCode, int[] keyCodes, int x, int y, boolean isHilbJamo) {
                codes.add(primaryCode);
            }
            public void onText(CharSequence text, boolean suggestion) { }
            public void onCancel() { }
            public void onSwipeLeft() { }
            public void onSwipeRight() { }
            public void onSwipeDown() { }
            public void onSwipeUp() { }
        });
        // setKeyboard also takes the controller, so the controller singleton for this service is
        // fetched once and used for both layouts.
        KeyboardController controller = KeyboardController.getInstance(host.ime);
        host.view.setKeyboard(new ShiftAwareKeyboardInflator(host.ime, "kbd_qwerty", "mode_normal", 0, 0, 3), 0, 1, controller);
        host.layout();
        // 'q' is code 113 on the English layout, and 0x3142 is a Hangul compatibility jamo on the
        // Korean one.
        host.tap('q');
        // The keyboard is swapped and laid out again before the next tap, because key looks up
        // keys only on the keyboard that is set now.
        host.view.setKeyboard(new ShiftAwareKeyboardInflator(host.ime, "qwerty_kor", "mode_normal", 0, 0, 3), 0, 0, controller);
        host.layout();
        host.tap(0x3142);
        // The list must hold exactly the two codes in tap order, so a dropped or doubled event
        // fails the test.
        assertEquals(List.of((int) 'q', 0x3142), codes);
    }
}
