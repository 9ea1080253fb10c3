/*
 * Runs the input method. onCreate connects the service to the shared KeyboardController and to a
 * main-thread handler for voice results, and onCreateInputView builds the keyboard view.
 * onStartInputView rereads settings, picks a mode from the editor's input type, shows that mode
 * and applies the look, then commits any pending voice text. onKey then handles the negative
 * function codes and passes the remaining codes to the Hangul composer or commits them as
 * characters. Many fields are static, so every instance shares them; activeService is cleared on
 * destroy only while it still points to this instance.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import com.QuanoTra.MNLogInKeyboard.voice.MNVoiceRecognition;
import com.QuanoTra.MNStd.BackgroundImageStore;
import com.QuanoTra.MNStd.BaseImeService;
import com.QuanoTra.MNStd.BasePreference;
import com.QuanoTra.MNStd.ChKrDictionary;
import com.QuanoTra.MNStd.FontPreference;
import com.QuanoTra.MNStd.ImeSwitchTask;
import com.QuanoTra.MNStd.KeyboardController;
import com.QuanoTra.MNStd.MNHelpers;
import com.QuanoTra.MNStd.PresetPopupManager;
import com.QuanoTra.MNStd.ShiftAwareKeyboardInflator;
import com.QuanoTra.MNStd.SkinPreference;
import com.QuanoTra.MNStd.SoundEffectPreference;
import com.QuanoTra.MNStd.SoundPlayer;

import java.lang.reflect.Method;

/**
 * The input method service. KeyboardController keeps the modes, layouts and the engine glue; the
 * service joins it to the editor: it shows the keyboard view, turns key codes into editor work and
 * passes a physical keyboard's keys to the Hangul engine.
 *
 * Function codes of the layouts: -1 shift, -2 Korean/English (long press: function pad), -3 hide
 * the keyboard, -5 delete, -7 symbols, -8 number pad, -9 keyboard type dialog, -10 settings,
 * -30 the multi-tap key; on the function pad: -40 preset phrases, -41 voice input, -42 next input
 * method, -45 back to the keyboard, and the arrow keys 19..22.
 */
public class MNLogInIME extends BaseImeService implements MNLogInKeyboardBaseView.OnKeyboardActionListener {
	public static MNLogInIME activeService;
	/**
	 * Whether password fields get mode 7; when false they get text mode 1.
	 */
	public static boolean autoPasswordMode = true;
	public static int autoShrink = 2;
	public static int keyHeight;
	public static int landscapeKeyHeight;
	public static KeyboardController keyboardSwitcher;
	public static String pendingText;
	public static Handler voiceResultHandler;
	/**
	 * Looked up by reflection in onCreate; null where InputMethodManager has no such method.
	 */
	public static Method setSubtypeMethod;

	public MNLogInKeyboardView inputView;
	public boolean inPasswordField;
	public ImeSwitchTask imeSwitchTask;
	/**
	 * Uptime of the last shift press, used by the double-press test in shift.
	 */
	public long lastShiftTime;

	@Override
	public void onCreate() {
		super.onCreate();
		activeService = this;
		try {
			setSubtypeMethod = InputMethodManager.class.getMethod("setInputMethodAndSubtype", IBinder.class,
					String.class, InputMethodSubtype.class);
		} catch (NoSuchMethodException e) {
			setSubtypeMethod = null;
		}
		// Runs on the main looper whatever thread sends to it: message 1 commits pendingText, and
		// any other what shows the not-recognised toast.
		voiceResultHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					commitPendingText();
				} else {
					Toast.makeText(MNLogInIME.this, R.string.info_voice_not_recognized, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// loadSettings sets KeyboardController.autoShrinkOption before the controller instance is
		// fetched.
		loadSettings();
		keyboardSwitcher = KeyboardController.getInstance(this);
		keyboardSwitcher.attachIme(this);
		// The multi-tap input is an inner class of the controller, so it is built from that
		// instance.
		keyboardSwitcher.longPressInput = keyboardSwitcher.new MultiTapInput(this);
	}

	@Override
	public void onDestroy() {
		// Another instance may have replaced the static reference; only this instance's own
		// reference is cleared.
		if (activeService == this) {
			activeService = null;
		}
		super.onDestroy();
	}

	/**
	 * Reads the settings the settings screens store.
	 */
	public void loadSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Settings are stored as strings and parsed here; a stored value that is not a whole
		// number makes parseInt throw. Missing keys give 0, 0 and 2.
		keyHeight = Integer.parseInt(prefs.getString("setting_keybutton_height_listselect_20120312", "0"));
		landscapeKeyHeight = Integer.parseInt(prefs.getString("setting_keybutton_height_landscape_listselect", "0"));
		autoShrink = Integer.parseInt(prefs.getString("setting_auto_shrink_on4", "2"));
		KeyboardController.autoShrinkOption = autoShrink;
		MNHelpers.HapticFeedback.loadSettings(this);
	}

	@Override
	public View onCreateInputView() {
		inputView = (MNLogInKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		inputView.setOnKeyboardActionListener(this);
		keyboardSwitcher.setKeyboardView(inputView);
		// Cached keyboards are dropped whenever a new view is created.
		KeyboardController.resetKeyboardCache(true, true);
		return inputView;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// Settings are reread on every input start, so changes from the settings screens apply at
		// the next field.
		loadSettings();
		keyboardSwitcher.attachIme(this);
		keyboardSwitcher.loadSettings();
		keyboardSwitcher.setCandidateMode(KeyboardController.autocommitTimeout);
		// Short commit is on exactly when autocommitTimeout is positive.
		KeyboardController.getAutomataEngine().setShortCommitEnabled(KeyboardController.autocommitTimeout > 0);
		int mode = modeFor(info);
		// inPasswordField holds the previous field's state; the pass-mode flags are cleared only
		// on the change from a mode 7 field to a field of any other mode.
		if (inPasswordField && mode != 7) {
			// leaving a password field ends the pass mode it started
			KeyboardController.passMode = false;
			MNAutomataEngine.setPassMode(false);
		}
		inPasswordField = mode == 7;
		// updateShiftFromEditor tests the keyboard now in the view, so it must follow switchMode.
		keyboardSwitcher.switchMode(mode, info.imeOptions);
		applyPacks();
		updateShiftFromEditor(info);
		// Voice text left waiting is committed now that an input connection exists; commitText
		// does nothing without one.
		commitPendingText();
	}

	/**
	 * Applies the chosen font, skin, key sounds and Hanja dictionary, and the background photo of
	 * the current orientation (else the skin's background), to the keyboard view.
	 */
	public void applyPacks() {
		MNLogInIMEPref.refreshPacks(this, false);
		inputView.setKeyDrawables(BasePreference.keyDrawables, BasePreference.backgroundColor);
		// A skin text colour of 0 falls back to opaque black.
		inputView.setKeyColor(BasePreference.keyTextColor != 0 ? BasePreference.keyTextColor : 0xFF000000, false);
		inputView.setButtonFont(FontPreference.typeface);
		// The photo is used only when its setting is on and a path is found; otherwise the skin's
		// background path is used.
		String photo = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_use_background_photo", false)
				? BackgroundImageStore.getBackgroundPath(this) : null;
		inputView.setBackgroundImage(photo != null ? photo : BasePreference.backgroundPath, 100);
		inputView.invalidateFully();
	}

	/**
	 * The mode a field asks for: 3 the number pad for numbers, phones and dates, 7 password,
	 * 4 URL, 5 e-mail, else 1 text.
	 */
	public int modeFor(EditorInfo info) {
		// The class is checked first: number, date-time and phone fields get 3 whatever their
		// variation.
		switch (info.inputType & InputType.TYPE_MASK_CLASS) {
			case InputType.TYPE_CLASS_NUMBER:
			case InputType.TYPE_CLASS_DATETIME:
			case InputType.TYPE_CLASS_PHONE:
				return 3;
			default:
				break;
		}
		// Variation bits are tested for every other class. inputType 0x21, the text class with the
		// e-mail variation, gives 5, and 0x81, a text password, gives 7 when autoPasswordMode is
		// on. Short-message fields get 6.
		switch (info.inputType & InputType.TYPE_MASK_VARIATION) {
			case InputType.TYPE_TEXT_VARIATION_PASSWORD:
			case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
			case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
				return autoPasswordMode ? 7 : 1;
			case InputType.TYPE_TEXT_VARIATION_URI:
				return 4;
			case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
			case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
				return 5;
			case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
				return 6;
			default:
				return 1;
		}
	}

	@Override
	public void onFinishInput() {
		if (keyboardSwitcher != null) {
			// A pending multi-tap character and the composition are committed before super ends
			// the input, while the connection is still current.
			keyboardSwitcher.flushMultiTap();
			keyboardSwitcher.commitIfReady();
		}
		super.onFinishInput();
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		if (inputView != null) {
			inputView.closeMiniKeyboardIfShowing();
		}
		super.onFinishInputView(finishingInput);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Keyboards built by MNKeyboardLayoutInflator size their keys from the display width when
		// they are constructed, so the cache is dropped before the new configuration is handled.
		KeyboardController.resetKeyboardCache(true, true);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public IBinder createBinderToken() {
		Dialog window = getWindow();
		// The token of the input method's window, or null before it has one.
		return window != null && window.getWindow() != null ? window.getWindow().getAttributes().token : null;
	}

	/**
	 * Shows the keyboard of a mode; with retain false the mode is translated for the editor.
	 */
	public void processKey(int mode, boolean retain) {
		EditorInfo info = getCurrentInputEditorInfo();
		// Without an editor, imeOptions 0 is used.
		keyboardSwitcher.applyKeyboardMode(mode, info != null ? info.imeOptions : 0, 0, retain, false);
	}

	/**
	 * On the English keyboard, shift follows the editor's caps mode at the cursor.
	 */
	public void updateShiftFromEditor(EditorInfo info) {
		// Nothing changes while the Hangul engine is ready, or when the view's
		// ShiftAwareKeyboardInflator has shiftState 2, which would otherwise be overwritten here.
		if (inputView == null || info == null || KeyboardController.isEngineReady()
				|| inputView.getKeyboard() instanceof ShiftAwareKeyboardInflator
						&& ((ShiftAwareKeyboardInflator) inputView.getKeyboard()).shiftState == 2) {
			return;
		}
		InputConnection ic = getCurrentInputConnection();
		// With no connection, or an editor of TYPE_NULL, caps is 0 and shift goes off.
		int caps = ic != null && info.inputType != InputType.TYPE_NULL ? ic.getCursorCapsMode(info.inputType) : 0;
		inputView.setShifted(caps != 0);
	}

	/**
	 * Starts the idle timer again.
	 */
	public void resetIdleTimer() {
		scheduleDelayedCall(0);
	}

	/**
	 * Commits text after what is composing.
	 */
	public void commitText(String text, boolean compose) {
		InputConnection ic = getCurrentInputConnection();
		// Null text or a missing connection is ignored.
		if (ic == null || text == null) {
			return;
		}
		// The composition is committed first so the new text lands after it; with compose true the
		// text becomes the new composing span, with the cursor after it.
		keyboardSwitcher.commitIfReady();
		if (compose) {
			ic.setComposingText(text, 1);
		} else {
			ic.commitText(text, 1);
		}
	}

	/** Commits the text voice input recognised, once. */
	public void commitPendingText() {
		if (pendingText != null) {
			String text = pendingText;
			// Cleared before committing, so a second call from the handler or onStartInputView
			// cannot commit the text again.
			pendingText = null;
			commitText(text, false);
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes, int x, int y, boolean isHilbJamo) {
		resetIdleTimer();
		InputConnection ic = getCurrentInputConnection();
		// Any key other than -30 cancels the multi-tap key's pending commit; -30 itself commits
		// the pending character.
		if (primaryCode != -30 && keyboardSwitcher.longPressInput != null) {
			keyboardSwitcher.longPressInput.cancelPendingCommit();
		}
		switch (primaryCode) {
			case -1:
				shift();
				return;
			case -2:
				keyboardSwitcher.commitIfReady();
				keyboardSwitcher.switchKeyboardMode();
				return;
			case -3:
				keyboardSwitcher.commitIfReady();
				requestHideSelf(0);
				return;
			case -5:
				// Delete goes to the composer first; a hardware DEL is sent when no engine is
				// ready or the composer returns 0 for it.
				if (!KeyboardController.isEngineReady() || KeyboardController.getAutomataEngine().At(-5, false) == 0) {
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				}
				return;
			case -7:
				keyboardSwitcher.commitIfReady();
				// Toggles symbols: from mode 2 or 7 back to 1, from any other mode to 2, so mode 1
				// goes to 2 and mode 2 goes to 1.
				processKey(KeyboardController.keyboardMode == 2 || KeyboardController.keyboardMode == 7 ? 1 : 2, false);
				return;
			case -8:
				keyboardSwitcher.commitIfReady();
				// Toggles the number pad: entering 3 passes retain true, and leaving it for 1
				// passes false.
				processKey(KeyboardController.keyboardMode == 3 ? 1 : 3, KeyboardController.keyboardMode != 3);
				return;
			case -9:
				KeyboardController.showKeyboardTypeDialog(this, inputView);
				return;
			case -10:
				keyboardSwitcher.commitIfReady();
				startActivity(new Intent(this, MNLogInIMESettings.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			case -30:
				keyboardSwitcher.longPressInput.commitPendingChar();
				return;
			case -40: {
				keyboardSwitcher.commitIfReady();
				Rect anchor = new Rect(0, 0, inputView.getWidth(), inputView.getHeight());
				PresetPopupManager presets = PresetPopupManager.getInstance(this);
				presets.loadPresets(this);
				presets.show(this, inputView, anchor);
				return;
			}
			case -41:
				keyboardSwitcher.commitIfReady();
				startActivity(new Intent(this, MNVoiceRecognition.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			case -42:
				keyboardSwitcher.commitIfReady();
				switchInputMethod();
				return;
			case -45:
				keyboardSwitcher.restoreSavedMode();
				return;
			// Arrow codes are Android key codes, sent as key events rather than typed.
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyboardSwitcher.commitIfReady();
				sendDownUpKeyEvents(primaryCode);
				return;
			case '\n':
				keyboardSwitcher.commitIfReady();
				EditorInfo info = getCurrentInputEditorInfo();
				// The mask keeps the action and the no-enter-action flag. That flag is far above
				// IME_ACTION_PREVIOUS, so when it is set the range test fails and a newline is
				// typed. With imeOptions IME_ACTION_SEARCH (3), the editor runs its search
				// instead.
				int action = info != null ? info.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION) : 0;
				if (ic != null && action > EditorInfo.IME_ACTION_NONE && action <= EditorInfo.IME_ACTION_PREVIOUS) {
					ic.performEditorAction(action);
				} else {
					// sendKeyChar is overridden below, so the newline is offered to the composer
					// first.
					sendKeyChar('\n');
				}
				return;
			default:
				break;
		}
		// Other negative codes and 0 are dropped, as is any key when there is no connection.
		if (primaryCode <= 0 || ic == null) {
			return;
		}
		if (composed(primaryCode)) {
			return;
		}
		char c = (char) primaryCode;
		// Shift upper-cases letters only; digits and punctuation are committed as they are.
		if (inputView.isShifted() && Character.isLetter(c)) {
			c = Character.toUpperCase(c);
		}
		ic.commitText(String.valueOf(c), 1);
		// Without the engine, shift follows the editor's caps mode again after each committed
		// character.
		if (!KeyboardController.isEngineReady()) {
			updateShiftFromEditor(getCurrentInputEditorInfo());
		}
	}

	/**
	 * Shift on the English keyboards: shifts the next letter, pressed twice quickly locks caps;
	 * on the other keyboards the controller shows the shifted layout or the next symbol page.
	 */
	public void shift() {
		int mode = KeyboardController.keyboardMode;
		// Modes 1, 6, 8, 9 and 10 are the ones treated as English here.
		boolean english = mode == 1 || mode == 6 || mode == 8 || mode == 9 || mode == 10;
		if (!english || !(inputView.getKeyboard() instanceof ShiftAwareKeyboardInflator)) {
			// each layout comes with the view's shift flag off: the flag follows the page shown
			inputView.setShifted(keyboardSwitcher.currentSpec.layoutName.contains("_shift"));
			keyboardSwitcher.toggleHangul(!inputView.isShifted());
			return;
		}
		ShiftAwareKeyboardInflator kb = (ShiftAwareKeyboardInflator) inputView.getKeyboard();
		long now = SystemClock.uptimeMillis();
		// A second press under 400 ms after the first, while shiftState is 1, sets the locked
		// shift icon; presses at 1000 and 1300 ms lock, while presses at 1000 and 1500 ms only
		// toggle.
		if (kb.shiftState == 1 && now - lastShiftTime < 400) {
			kb.applyShiftIcon(true);
			inputView.invalidateFully();
		} else {
			// Otherwise shift turns on from state 0 and off from any other state.
			inputView.setShifted(kb.shiftState == 0);
		}
		// Updated on every press, so the 400 ms window always counts from the previous press.
		lastShiftTime = now;
	}

	/**
	 * Switches to the next enabled input method other than this one, with its current subtype;
	 * with none, shows the input method picker.
	 */
	public void switchInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		String self = new ComponentName(this, MNLogInIME.class).flattenToShortString();
		// The first enabled input method other than this one, in the manager's list order, is
		// chosen, and the current subtype is passed along.
		for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
			if (!info.getId().equals(self)) {
				imeSwitchTask = new ImeSwitchTask(this, imm, createBinderToken(), info.getId(),
						imm.getCurrentInputMethodSubtype());
				imeSwitchTask.execute();
				return;
			}
		}
		// Reached only when this is the sole enabled method.
		imm.showInputMethodPicker();
	}

	/** Hands a key to the Hangul composer while it drives input; true when the composer took it. */
	public boolean composed(int code) {
		// A return of 0 from the composer means it did not take the key, which is then handled as
		// a normal character.
		if (KeyboardController.isEngineReady() && KeyboardController.getAutomataEngine().At(code, false) != 0) {
			keyboardSwitcher.updateLeadingKey();
			return true;
		}
		return false;
	}

	/**
	 * A long press's character is taken as a tapped key is: a jamo goes to the composer, anything
	 * else is typed after the composition.
	 */
	@Override
	public void sendKeyChar(char c) {
		// The newline from onKey also passes through here.
		if (!composed(c)) {
			super.sendKeyChar(c);
		}
	}

	@Override
	public void onText(CharSequence text, boolean suggestion) {
		// suggestion is not used; the text is committed after any composition.
		commitText(text.toString(), false);
	}

	/** Key feedback: a short vibration and the key click, as the haptic settings say. */
	@Override
	public void onPress(int primaryCode) {
		MNHelpers.HapticFeedback.performHapticFeedback(this);
		// The click plays only when a SoundPlayer instance exists.
		if (SoundPlayer.instance != null) {
			SoundPlayer.instance.play(primaryCode);
		}
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onSwipeLeft() {
	}

	@Override
	public void onSwipeRight() {
	}

	@Override
	public void onSwipeDown() {
		requestHideSelf(0);
	}

	@Override
	public void onSwipeUp() {
	}

	/**
	 * A physical keyboard types Hangul through the engine while the Korean keyboard is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware key is consumed when the engine returns nonzero; otherwise, or when there
		// is no connection, the default handling runs.
		if (KeyboardController.isEngineReady() && getCurrentInputConnection() != null
				&& KeyboardController.getAutomataEngine().handleHWKeyDown(keyCode, 1, false, false) != 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up is offered to the engine together with the event's meta state.
		if (KeyboardController.isEngineReady()
				&& KeyboardController.getAutomataEngine().handleHWKeyUp(keyCode, 1, event.getMetaState(), false, false) != 0) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
