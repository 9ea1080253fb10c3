package com.QuanoTra.MNLogInKeyboard;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNLogInIMETest {

    @Test
    public void typingKoreanOnTheDefaultKeyboard() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.tap(0x314E, 0x314F, 0x3134, 0x3131, 0x3161, 0x3139, ' ');
        assertEquals("한글 ", host.text());
    }

    @Test
    public void screenshot() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.tap(-2);
        host.screenshot("keyboard-en.png");
    }
}
