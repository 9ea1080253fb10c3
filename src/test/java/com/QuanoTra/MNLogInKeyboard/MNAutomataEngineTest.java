/*
 * Drives the Hangul composing engine directly, without the keyboard view. Each test feeds key
 * codes to At for one automata type and reads back what was committed to a focused EditText. The
 * setup connects the editor and service as KeyboardHost does, then makes its own engine on the
 * service with a timeout of 0. The tests use compatibility jamo for types 1 and 3, conjoining jamo
 * for types 2, 7 and 8, and private-use codes for types 4 to 6.
 */
package com.QuanoTra.MNLogInKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNAutomataEngineTest {
    private EditText editor;
    private MNAutomataEngine engine;

    @Before
    public void bindEditor() {
        // Statics are reset first, so a pass mode or composer left by another test cannot carry
        // over.
        KeyboardHost.newProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        // the host's part: the activity's window has the focus, as on a device
        editor.getViewRootImpl().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        InputConnection connection = editor.onCreateInputConnection(info);
        MNLogInIME ime = Robolectric.buildService(MNLogInIME.class).create().get();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(connection, info);
        // The composer is cleared after input starts, so each test begins with no composition.
        MNAutomataEngine.resetComposer();
        // A separate engine bound to this service, not the one the keyboard view uses.
        engine = new MNAutomataEngine(ime, ime);
        // autoCommitTimeoutCommitsTheComposition changes this to 500 to test the timed commit.
        engine.setTimeout(0);
    }

    /** Types the keys, then a space, which commits the composition; returns the editor's text. */
    private String type(int automataType, int... keys) {
        engine.setAutomataType(automataType);
        for (int key : keys) {
            // The second argument is false for every key in these tests.
            engine.At(key, false);
        }
        // At must return 0 for the space, and afterwards no composing span may remain, so
        // everything typed is committed text.
        assertEquals(0, engine.At(' ', false));
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
        return editor.getText().toString();
    }

    @Test
    public void twoSetComposesSyllablesWithFinals() {
        // Six compatibility jamo, ㅎㅏㄴ and ㄱㅡㄹ, make two syllables that each have a final.
        assertEquals("한글", type(1, 0x314E, 0x314F, 0x3134, 0x3131, 0x3161, 0x3139));
    }

    @Test
    public void twoSetMovesTheFinalOrItsSecondPartToTheNextSyllable() {
        // ㄷㅏㄹㄱㅣ: the compound final ㄺ splits; ㄱㅗㅏ makes the compound vowel ㅘ
        assertEquals("달기과", type(1, 0x3137, 0x314F, 0x3139, 0x3131, 0x3163, 0x3131, 0x3157, 0x314F));
    }

    @Test
    public void newTypeComposes() {
        // Type 3 gets ㅎㅏㄱ then ㄱㅛ. The second ㄱ must start a new syllable, not join the first ㄱ.
        assertEquals("학교", type(3, 0x314E, 0x314F, 0x3131, 0x3131, 0x315B));
    }

    @Test
    public void threeSetComposes() {
        // Conjoining jamo have separate codes for initials (from 0x1100), medials (from 0x1161)
        // and finals (from 0x11A8), so the key itself tells which position it fills.
        assertEquals("한글", type(2, 0x1112, 0x1161, 0x11AB, 0x1100, 0x1173, 0x11AF));
    }

    @Test
    public void threeSet391KeepsCompoundFinals() {
        // Type 7 gets final ㅂ (0x11B8) then final ㅅ (0x11BA), which stay together as one compound
        // final; 0x110B starts the next syllable with initial ㅇ.
        assertEquals("값을", type(7, 0x1100, 0x1161, 0x11B8, 0x11BA, 0x110B, 0x1173, 0x11AF));
    }

    @Test
    public void threeSetNewModifiedDoublesARepeatedInitial() {
        // Two initial ㄱ (0x1100) in a row give ㄲ. The finals 0x11BE and 0x11C0 are ㅊ and ㅌ.
        assertEquals("꽃밭", type(8, 0x1100, 0x1100, 0x1169, 0x11BE, 0x1107, 0x1161, 0x11C0));
    }

    @Test
    public void cheonjiinBuildsVowelsFromStrokesAndStepsConsonants() {
        // setMAType(true) is turned on before the Cheonjiin and Sky inputs here, but not before
        // the Naratgeul input.
        engine.setMAType(true);
        // Nine presses make two syllables. 0xE108 and 0xE105 appear more than once, because these
        // keys are pressed repeatedly.
        assertEquals("한글", type(4, 0xE108, 0xE108, 0xE101, 0xE102, 0xE105, 0xE104, 0xE103, 0xE105, 0xE105));
    }

    @Test
    public void naratgeulAddsStrokes() {
        assertEquals("한글", type(5, 0xE206, 0xE20B, 0xE207, 0xE202, 0xE201, 0xE20A, 0xE203));
    }

    @Test
    public void skyStepsConsonantsAndVowels() {
        engine.setMAType(true);
        assertEquals("한국", type(6, 0xE305, 0xE305, 0xE308, 0xE302, 0xE301, 0xE30B, 0xE301));
    }

    @Test
    public void backspaceTakesTheSyllableApartOneJamoAtATime() {
        // No space is typed, so the syllable stays in composition while it is taken apart.
        engine.setAutomataType(1);
        for (int key : new int[] {0x3131, 0x314F, 0x3134}) {
            engine.At(key, false);
        }
        assertEquals("간", editor.getText().toString());
        // While a composition remains, delete returns 1 and removes one jamo: 간, then 가, then ㄱ.
        assertEquals(1, engine.At(-5, false));
        assertEquals("가", editor.getText().toString());
        assertEquals(1, engine.At(-5, false));
        assertEquals("ㄱ", editor.getText().toString());
        assertEquals(1, engine.At(-5, false));
        // The removal of the last jamo only shows once the looper has run, so idle comes before
        // the check for empty text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", editor.getText().toString());
        // With nothing left in composition, delete returns 0.
        assertEquals(0, engine.At(-5, false));
    }

    @Test
    public void autoCommitTimeoutCommitsTheComposition() {
        // A 500 ms timeout, after which the looper is moved on 600 ms with no further key.
        engine.setTimeout(500);
        engine.At(0x3131, false);
        engine.At(0x314F, false);
        assertTrue(BaseInputConnection.getComposingSpanStart(editor.getText()) >= 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertEquals("가", editor.getText().toString());
        // The engine's own composing count drops to 0 together with the editor's span.
        assertEquals(0, engine.getComposingLength());
    }

    @Test
    public void longPressCharacters() {
        // getMappedLongKey gives the long-press character for a code, or 0 when the code has none,
        // as for 'z'. The last argument is true for the Korean codes here and false for the
        // English ones.
        assertEquals('ㄲ', engine.getMappedLongKey(0x3131, 0, 0, 0, true));
        assertEquals('ㅒ', engine.getMappedLongKey(0x3150, 0, 0, 0, true));
        assertEquals('ㄲ', engine.getMappedLongKey(0xE104, 0, 0, 0, true));
        assertEquals('1', engine.getMappedLongKey('q', 0, 0, 0, false));
        assertEquals(0, engine.getMappedLongKey('z', 0, 0, 0, false));
    }

    @Test
    public void passModeCommitsJamoWithoutComposing() {
        // Pass mode is static, so finally turns it off even when an assertion fails.
        MNAutomataEngine.setPassMode(true);
        try {
            engine.At(0x3131, false);
            engine.At(0x314F, false);
            // Each jamo goes in as its own character, with no composing span.
            assertEquals("ㄱㅏ", editor.getText().toString());
            assertFalse(BaseInputConnection.getComposingSpanStart(editor.getText()) >= 0);
        } finally {
            MNAutomataEngine.setPassMode(false);
        }
    }
}
