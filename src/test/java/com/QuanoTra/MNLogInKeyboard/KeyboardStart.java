/*
 * Runs as a single test that is steered from outside. System properties choose the field type and
 * the keys, and the results are printed rather than asserted, so the test passes whatever is typed
 * unless a label has no key.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.text.InputType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard's start under Robolectric: the input method service shows its keyboard for a text
 * field of the given type (start.type: text, number, phone, password, email, url), the given keys
 * (start.keys, comma-separated labels) are pressed on the view, then the editor's text is printed
 * and the keyboard is written to target/keyboard.png.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {

    @Test
    public void start() throws Exception {
        // Keyboard statics are cleared first, since an earlier test in the same JVM may have set
        // them.
        KeyboardHost.newProcess();
        String type = System.getProperty("start.type", "text");
        // The default keys are the jamo of 한글 followed by space.
        String keys = System.getProperty("start.keys", "ㅎ,ㅏ,ㄴ,ㄱ,ㅡ,ㄹ,space");
        int inputType;
        switch (type) {
            case "number": inputType = InputType.TYPE_CLASS_NUMBER; break;
            case "phone": inputType = InputType.TYPE_CLASS_PHONE; break;
            case "password": inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD; break;
            case "email": inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; break;
            case "url": inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI; break;
            // Any type not listed, including "text", becomes a multi-line text field.
            default: inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE; break;
        }
        KeyboardHost host = new KeyboardHost(inputType, 0);
        // Empty entries from doubled or trailing commas are skipped. Each other entry goes to
        // tapLabel, which throws if no key has that label.
        for (String key : keys.split(",")) {
            if (!key.isEmpty()) {
                host.tapLabel(key);
            }
        }
        System.out.println("Editor text: [" + host.text() + "]");
        System.out.println("Keyboard picture: " + host.screenshot("keyboard.png").getAbsolutePath());
    }
}
