/*
 * Follows one pointer on a soft keyboard. Each down, move and up is mapped to a key index through
 * the key detector, and the tracker highlights that key, schedules long-press and repeat messages
 * on the shared handler, and sends codes to the keyboard action listener. setKeyboard must be
 * called before touches arrive, since the hysteresis check throws without keys and a distance. A
 * key with several codes that is tapped again within the multi-tap timeout cycles to its next
 * code. A finger that drifts less than the hysteresis distance off its key still counts on that
 * key.
 */
package com.QuanoTra.MNStd;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.QuanoTra.MNLogInKeyboard.MNKeyboardLayoutInflator.Key;
import com.QuanoTra.MNLogInKeyboard.MNLogInIME;
import com.QuanoTra.MNLogInKeyboard.MNLogInKeyboardBaseView;
import com.QuanoTra.MNLogInKeyboard.MNLogInKeyboardBaseView.KeyMessageHandler;
import com.QuanoTra.MNLogInKeyboard.MNLogInKeyboardBaseView.OnKeyboardActionListener;
import com.QuanoTra.MNLogInKeyboard.R;

import java.util.Arrays;

public class TouchKeyTracker {

	/**
	 * The lone nearby code passed with the delete that fireKey sends before cycling a multi-tap
	 * key.
	 */
	public static final int[] deleteKeyCodes = new int[] { -5 };

	public interface KeyActionListener {
		public void updatePreview(int keyIndex, TouchKeyTracker tracker);
		public boolean isMultiTouchEnabled();
		public void invalidateKey(Key key);
	}

	/**
	 * keyIndex is the key the pointer currently counts on. touchX and touchY hold the latest raw
	 * position, and lastX and lastY hold the position at the last setKey call, which onTouchUp
	 * falls back to inside the hysteresis.
	 */
	public static class TouchState {
		public final KeyDetectorBase detector;
		public TouchState(KeyDetectorBase keyDetector) {
			this.detector = keyDetector;
		}
		public int keyIndex = -1;
		public int touchX;
		public int touchY;
		public int lastX;
		public int lastY;
		public int setKey(int keyIndex, int touchX, int touchY) {
			this.keyIndex = keyIndex;
			this.lastX = touchX;
			this.lastY = touchY;
			return this.keyIndex;
		}
	}

	/**
	 * Looked up from the active service and may be null. scheduleLongPress fetches it again in
	 * that case.
	 */
	public KeyboardController keyboardController;

	public final KeyDetectorBase keyDetector;
	public final int pointerId;
	
	public final KeyActionListener callback;
	public final KeyMessageHandler handler;
	public final TouchState touchState;
	public final boolean multiTapEnabled;

	public final int repeatStartDelay;
	public final int longPressTimeout;
	public final int multiTapTimeout;

	public Key[] keys;
	
	/**
	 * While true, updateCurrentKey, onTouchMove, and the firing part of onTouchUp do nothing.
	 * onTouchDown clears it.
	 */
	public boolean suppressed = false;
	/**
	 * The key shown as pressed, or -1 for none. Only updateCurrentKey changes it.
	 */
	public int currentKey = -1;
	/**
	 * True when the detector is a KeyNearestFinder. Only then does a move past the hysteresis onto
	 * another enabled key switch keys.
	 */
	public boolean isSpecialTarget = false;

	/**
	 * Key index and time of the last fireKey call, used by onTouchDown to recognise a multi-tap.
	 */
	public int lastKey;
	/**
	 * Position in the current multi-code key's codes. -1 means the next fire starts at code 0
	 * without a delete.
	 */
	public int repeatIndex;
	public long lastTouchTime;
	public boolean hasMultipleCodes;

	/**
	 * Set when a down starts key repeat, so that the matching up does not fire the key a second
	 * time.
	 */
	public boolean isRepeating;
	/**
	 * Set by setKeyboard. After a listener callback, a true value means the keys changed, so the
	 * key under the finger is detected again.
	 */
	public boolean keyboardDirty;

	/**
	 * Squared hysteresis distance in pixels. It stays -1 until setKeyboard is called.
	 */
	public int hysteresisSq = -1;
	public OnKeyboardActionListener actionListener;

	public final StringBuilder stringBuffer = new StringBuilder(1);

	/**
	 * Up and pointer-up share one path, as do down and pointer-down. Any other action is ignored.
	 */
	public void handleMessage(int action, int x, int y, long eventTime) {
		switch (action) {
			case MotionEvent.ACTION_UP:
				onTouchUp(x, y, eventTime);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(x, y);
				break;
			case MotionEvent.ACTION_DOWN:
				onTouchDown(x, y, eventTime);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onTouchUp(x, y, eventTime);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onTouchDown(x, y, eventTime);
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelTouch();
				break;
		}
	}

	/**
	 * Listener, handler and detector are required. listener.isMultiTouchEnabled() is read only once, here,
	 * so later changes do not affect multiTapEnabled.
	 */
	public TouchKeyTracker(int pointerId, KeyMessageHandler handler, KeyDetectorBase detector, KeyActionListener listener, Resources resources) {
		if (listener == null || handler == null || detector == null)
			throw new NullPointerException();

		this.pointerId = pointerId;

		this.callback = listener;
		this.handler = handler;
		this.keyDetector = detector;
		// The flag is fixed here from the detector's class and enables key switching in
		// onTouchMove.
		if (this.keyDetector instanceof KeyNearestFinder)
			isSpecialTarget = true;
		else
			isSpecialTarget = false;

		this.keyboardController = KeyboardController.getInstance(MNLogInIME.activeService);
		this.touchState = new TouchState(detector);
		this.multiTapEnabled = listener.isMultiTouchEnabled();

		this.repeatStartDelay = resources.getInteger(R.integer.config_delay_before_key_repeat_start);
		this.longPressTimeout = resources.getInteger(R.integer.config_long_press_key_timeout);
		this.multiTapTimeout = resources.getInteger(R.integer.config_multi_tap_key_timeout);

		// Clears the multi-tap memory so that the first tap can never count as a repeat.
		resetState();
	}

	/**
	 * Rejects null keys and a negative distance. The distance is stored squared and truncated,
	 * e.g. 10.5 becomes 110. Marking the keyboard dirty makes a listener callback in progress
	 * detect the key again.
	 */
	public void setKeyboard(Key [] keys, float hysteresisDistance) {
		if (keys == null || hysteresisDistance < 0.0F) {
			throw new IllegalArgumentException();
		}
		this.keys = keys;
		this.hysteresisSq = (int)(hysteresisDistance * hysteresisDistance);
		this.keyboardDirty = true;
	}

	public final boolean isModifierKey(int keyIndex) {
		Key key = getKey(keyIndex);
		if (key == null) {
			return false;
		}
		// The key counts as a modifier when its first code is one of -1, -2, -7, -8, -9 or -10. An
		// index out of range gives false.
		if (key.codes[0] == -1 || key.codes[0] == -2 ||
					key.codes[0] == -7 || key.codes[0] == -8 ||
					key.codes[0] == -9 || key.codes[0] == -10) {
				return true;
		}
		return false;
	}

	/**
	 * keys must already be set by setKeyboard.
	 */
	public final boolean isValidIndex(int keyIndex) {
		return keyIndex >= 0 && keyIndex < keys.length;
	}

	/**
	 * Highlights keyIndex and then updates the preview.
	 */
	public final void dispatchKey(int keyIndex) {
		updateCurrentKey(keyIndex);
		// The modifier check uses the pointer's touchState key, not the argument. When multi-tap
		// is on and that key is a modifier, the preview is hidden with -1.
		if (multiTapEnabled && isCurrentModifier()) {
			this.callback.updatePreview(-1, this);
		} else {
			this.callback.updatePreview(keyIndex, this);
		}
	}

	/**
	 * Removing a pending long-press message first restarts the long-press timeout on every call.
	 */
	public final void scheduleLongPress(int keyIndex) {
		// The controller's answer is not used, so the call has no effect on the scheduling below.
		if (keyboardController == null) {
			keyboardController = KeyboardController.getInstance(MNLogInIME.activeService);
		}
		keyboardController.isSpecialKeyboard();
		
		KeyMessageHandler handler = this.handler;
		long timeout = this.longPressTimeout;

		handler.removeMessages(MNLogInKeyboardBaseView.MSG_LONGPRESS);
		// The message carries the key index as arg1 and this tracker as obj.
		handler.sendMessageDelayed(
			handler.obtainMessage(MNLogInKeyboardBaseView.MSG_LONGPRESS, keyIndex, 0, this),
			timeout);
	}

	/**
	 * Moving the highlight from key 3 to key 5 calls keys[3].setPressed(false), then
	 * keys[5].press(), and invalidates both keys. Moving from 3 to -1 calls
	 * keys[3].setPressed(true). The same index twice does nothing.
	 */
	public void updateCurrentKey(int keyIndex) {
		if (suppressed) {
			return;
		}
		int previousKey = currentKey;
		currentKey = keyIndex;
		if (keyIndex != previousKey) {
			if (isValidIndex(previousKey)) {
				boolean released = (keyIndex == -1);
				keys[previousKey].setPressed(released);
				this.callback.invalidateKey(this.keys[previousKey]);
			}
			if (isValidIndex(keyIndex)) {
				this.keys[keyIndex].press();
				this.callback.invalidateKey(this.keys[keyIndex]);
			}
		}
	}

	/**
	 * lastTouchTime -1 together with lastKey -1 keeps the next down from counting as a multi-tap.
	 */
	public final void resetState() {
		lastKey = -1;
		repeatIndex = 0;
		lastTouchTime = -1;
		hasMultipleCodes = false;
	}

	public Key getKey(int keyIndex) {
		return isValidIndex(keyIndex) ? this.keys[keyIndex] : null;
	}

	public boolean isCurrentModifier() {
		return isModifierKey(touchState.keyIndex);
	}

	/**
	 * Stops repeat and long press and drops a pending preview message before clearing the highlight.
	 */
	public void cancelTouch() {
		KeyMessageHandler handler = this.handler;
		
		handler.cancelRepeat();
		handler.cancelLongPress();

		handler.removeMessages(MNLogInKeyboardBaseView.MSG_SHOW_PREVIEW);

		// Clears the highlight. The pointer's own key is then redrawn as well.
		dispatchKey(-1);

		int keyIndex = this.touchState.keyIndex;
		if (isValidIndex(keyIndex))
			this.callback.invalidateKey(this.keys[keyIndex]);
	}

	/**
	 * Repeat, long press and pending preview are cancelled, and the highlight is cleared, even
	 * while suppressed.
	 */
	public void onTouchUp(int touchX, int touchY, long eventTime) {
		KeyMessageHandler handler = this.handler;

		handler.cancelRepeat();
		handler.cancelLongPress();
		handler.removeMessages(MNLogInKeyboardBaseView.MSG_SHOW_PREVIEW);

		dispatchKey(-1);

		if (suppressed)
			return;

		touchX = (touchState.touchX = touchX);
		touchY = (touchState.touchY = touchY);
		int keyIndex = touchState.detector.detectKey(touchX, touchY, null);

		// Inside the hysteresis, the up counts on the pointer's current key at the position
		// recorded for that key, not at where the finger lifted.
		if (isWithinHysteresis(touchX, touchY, keyIndex)) {
			keyIndex = touchState.keyIndex;
			touchX = touchState.lastX;
			touchY = touchState.lastY;
		}
		
		// Lifting on a disabled key fires nothing and skips the redraw.
		if (keyIndex != -1 && keys[keyIndex].enabled != true) {
			return;
		}

		// A repeating key already fired on down and through repeat messages, so the up does not
		// fire it again.
		if (keyIndex != -1 && !isRepeating)
			fireKey(keyIndex, touchX, touchY, eventTime);

		if (isValidIndex(keyIndex)) this.callback.invalidateKey(this.keys[keyIndex]);
	}

	/**
	 * Records the position and key, then clears dirty, suppressed and repeating state for the new
	 * gesture.
	 */
	public void onTouchDown(int touchX, int touchY, long eventTime) {
		OnKeyboardActionListener listener;
		Key key;
		KeyMessageHandler handler = this.handler;

		touchX = (touchState.touchX = touchX);
		touchY = (touchState.touchY = touchY);
		int keyIndex = touchState.detector.detectKey(touchX, touchY, null);

		touchState.setKey(keyIndex, touchX, touchY);

		keyboardDirty = false;
		suppressed = false;

		isRepeating = false;
		key = getKey(keyIndex);
		// It is a multi-tap when this is the same key as the last fire and the down comes before
		// lastTouchTime plus multiTapTimeout. Example: last fire at 1000 ms, timeout 800 ms, down
		// at 1500 ms on the same key.
		if (key != null) {
			boolean isRepeatCandidate = (
					eventTime < (lastTouchTime + multiTapTimeout)
				 	&& keyIndex == lastKey);
			if (key.codes.length > 1) {
					hasMultipleCodes = true;

					if (isRepeatCandidate == true) {
						// For a key with three codes, repeatIndex 2 wraps to 0.
						repeatIndex = (repeatIndex + 1) % key.codes.length;
					} else {
						// Not a multi-tap, so fireKey will start at code 0 and send no delete.
						repeatIndex = -1;
					}
			} else {
				// A single-code key that is not a multi-tap forgets the previous tap.
				if (!isRepeatCandidate) resetState();
			}
		}

		listener = this.actionListener;
		if (listener != null && isValidIndex(keyIndex) && this.keys[keyIndex].enabled) {
			Key thisKey = this.keys[keyIndex];
			// The listener gets the key's first code through onRelease on every down on an enabled
			// key.
			listener.onRelease(thisKey.codes[0]);
			// If that callback replaced the keyboard, the same position is mapped onto the new
			// keys.
			if (keyboardDirty) {
		 		keyboardDirty = false;

		 		touchX = (touchState.touchX = touchX);
		 		touchY = (touchState.touchY = touchY);
		 		keyIndex = touchState.detector.detectKey(touchX, touchY, null);
		 		touchState.setKey(keyIndex, touchX, touchY);
			}
		}

		if ( isValidIndex(keyIndex) ) {
			if (this.keys[keyIndex].enabled) {
				// A repeatable key fires at once at the key's x and y, then the first repeat
				// message is sent after repeatStartDelay. Every enabled key, repeatable or not,
				// gets a long-press timer.
				if ( this.keys[keyIndex].repeatable ) {
					key = getKey(keyIndex);
					if (key != null) {
						// Fires at once with eventTime -1, which makes lastTouchTime -1. The repeat message
						// follows after repeatStartDelay.
						fireKey(keyIndex, key.x, key.y, -1);
					}
					long delay = repeatStartDelay;
					handler.repeating = true;
					handler.sendMessageDelayed(
						handler.obtainMessage(MNLogInKeyboardBaseView.MSG_REPEAT, keyIndex, 0, this), delay);
					isRepeating = true;
				}
				scheduleLongPress(keyIndex);
			}
		}

		// Highlights and previews the key the down landed on.
		if ( keyIndex != -1 && this.keys[keyIndex].enabled) {
			 dispatchKey(keyIndex);
		}
	}

	/**
	 * There are three cases. A finger arriving on an enabled key while holding no key adopts that
	 * key. With isSpecialTarget, a finger beyond the hysteresis on a different enabled key reports
	 * the old key through onPress and the new one through onRelease, then adopts the new key. A
	 * finger beyond the hysteresis off any enabled key reports the old key, takes the new index
	 * (possibly -1), and cancels the long press.
	 */
	public void onTouchMove(int touchX, int touchY) {

		if (suppressed)
			return;

		touchX = (touchState.touchX = touchX);
		touchY = (touchState.touchY = touchY);

		int keyIndex = touchState.detector.detectKey(touchX, touchY, null);
		Key oldKey = getKey(touchState.keyIndex);

		OnKeyboardActionListener listener;

		if (isValidIndex(keyIndex) && this.keys[keyIndex].enabled) {
			if (oldKey == null) {
				listener = this.actionListener;

				if (listener != null) {
					listener.onRelease(getKey(keyIndex).codes[0]);
					if (keyboardDirty) {
						keyboardDirty = false;

						touchX = (touchState.touchX = touchX);
						touchY = (touchState.touchY = touchY);
						keyIndex = touchState.detector.detectKey(touchX, touchY, null);
					}
				}

				touchState.setKey(keyIndex, touchX, touchY);
				scheduleLongPress(keyIndex);
			} else {
				// Staying on the same key counts as inside the hysteresis, so nothing changes.
				if (!isWithinHysteresis(touchX, touchY, keyIndex) &&
						isSpecialTarget == true) {
					listener = this.actionListener;
					if (listener != null) {
						listener.onPress(oldKey.codes[0]);
					}
					resetState();
					listener = this.actionListener;
					if (listener != null) {
						listener.onRelease(getKey(keyIndex).codes[0]);

						if (keyboardDirty) {
							keyboardDirty = false;

							touchX = (touchState.touchX = touchX);
							touchY = (touchState.touchY = touchY);
							keyIndex = touchState.detector.detectKey(touchX, touchY, null);
						}
					}
					touchState.setKey(keyIndex, touchX, touchY);
					scheduleLongPress(keyIndex);
				}
			}						
		} else {
			if (oldKey != null && !isWithinHysteresis(touchX, touchY, keyIndex)) {
						listener = this.actionListener;
						if (listener != null) {
							listener.onPress(oldKey.codes[0]);
						}
						resetState();
						touchState.setKey(keyIndex, touchX, touchY);
						handler.removeMessages(MNLogInKeyboardBaseView.MSG_LONGPRESS);
			}
		}

		// This dispatches touchState.keyIndex, which is still the old key when the finger moved
		// within the hysteresis.
		if ( keyIndex != -1 && this.keys[keyIndex].enabled) {
			dispatchKey(touchState.keyIndex);
		}
	}

	/**
	 * Throws IllegalStateException before setKeyboard. The same key as the current one gives true.
	 * With no current key the answer is false.
	 */
	public final boolean isWithinHysteresis(int touchX, int touchY, int keyIndex) {
		if ((keys == null) || (hysteresisSq < 0)) {
			throw new IllegalStateException("keyboard and/or hysteresis not set");
		}

		int curKeyIndex = touchState.keyIndex;
		if (keyIndex == curKeyIndex) {
			return true;
		}
		if (isValidIndex(curKeyIndex)) {
			final Key key = keys[curKeyIndex];
			// distance from the touch to the nearest point of the current key's rectangle
			int dx = touchX - key.x,
				dy = touchY - key.y;

			int w = key.width, h = key.height;
			// Clamping the offsets to the key's width and height gives the nearest point of the
			// rectangle. Example: a key at (100, 200) sized 50x60 and a touch at (160, 220) give
			// the point (150, 220), a squared distance of 100, which is inside a hysteresis of 12
			// (144).
			int km = Math.max(0, dx);
			km = Math.min(w, km);
			int kn = Math.max(0, dy);
			kn = Math.min(h, kn);

			dx = touchX - (key.x + km);
			dy = touchY - (key.y + kn);
			return dx * dx + dy * dy < hysteresisSq;
		}
		return false;
	}



	/**
	 * Sends the key to the action listener and records it for the multi-tap check.
	 */
	public final void fireKey(int keyIndex, int x, int y, long eventTime) {
		OnKeyboardActionListener listener = this.actionListener;
		Key key = getKey(keyIndex);

		// A null key, such as index -1, reports onCancel and leaves the multi-tap record
		// unchanged.
		if (key == null) {
			if (listener != null) {
				listener.onCancel();
			}
			return;
		}

		int primaryCode;
		int [] nearby;
		// A key with text sends that text and then onPress(0) instead of any code.
		if (key.text != null) {
			if (listener != null) {
				listener.onText(key.text, false);
				listener.onPress(0);
			}
		} else {
			primaryCode = key.codes[0];
			// Slots that the detector leaves unfilled stay -1.
			nearby = new int[keyDetector.getKeyCount()];
			Arrays.fill(nearby, -1);
			keyDetector.detectKey(x, y, nearby);
			if (hasMultipleCodes) {
				// multi-tap: send a delete before cycling to the next code of the key
				if (repeatIndex != -1) {
					this.actionListener.onKey(-5, deleteKeyCodes, x, y, false);
				} else {
					repeatIndex = 0;
				}
				primaryCode = key.codes[repeatIndex];
			}
			// Moves the code being sent to the front of the nearby codes when the detector ranked
			// it second, e.g. [97, 98] with 98 sent becomes [98, 97].
			if (nearby.length >= 2 && nearby[0] != primaryCode && nearby[1] == primaryCode) {
				nearby[1] = nearby[0];
				nearby[0] = primaryCode;
			}

			if (listener != null) {
				listener.onKey(primaryCode, nearby, x, y, false);
				listener.onPress(primaryCode);
			}

		}

		// Recorded for the multi-tap check in onTouchDown.
		lastKey = keyIndex;
		lastTouchTime = eventTime;
	}
}
