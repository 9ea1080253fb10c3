/*
 * Connects a native Hangul composition engine to an Android InputConnection, turning update,
 * commit and backspace requests into changes to the composing text. The constructor starts the
 * native side, binds the IME's current connection and sets a 2000 ms timeout. It also builds two
 * Handler runnables: one finishes composition after a period without input, and the other asks the
 * native engine to commit after a shorter delay. Each edit method takes the shared lock, cancels
 * the timeout, rewrites the composing region and then re-arms the timeout. In dual mode the
 * caller-supplied prefixText and pendingText are combined with the static composeBuffer, so the
 * visible composing text spans the prefix plus the current syllable; otherwise only composeBuffer
 * is shown.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.QuanoTra.MNStd.MNHelpers;

public class MNAutomataEngine {
	/**
	 * Static, so setBuffers switches every instance between modes at once, together with the three
	 * static buffers below.
	 */
	public static boolean dualMode = false;
	
	public MNLogInIME ime = null;
	public InputConnection inputConnection = null;
	
	// short commit support
	public int timeoutMillis = 0;
	public int shortTimeoutMillis = 0;
	public Runnable resetRunnable = null;
	public Runnable commitRunnable = null;
	public boolean hasPendingInput = false;
	public boolean shortCommitEnabled = false;
	/**
	 * Serialises buffer changes in onBackspace, onCommitChar, onCommitChar2, onUpdateChar and
	 * onUpdateCharEx.
	 */
	public Object lock = new Object();
	
	public StringBuilder scratchBuffer = new StringBuilder();
		
	public static MNAutomataEngine instance = null;

	// buffers used in dual mode
	public static StringBuilder composeBuffer = null;
	public static StringBuilder prefixText = null;
	public static StringBuilder pendingText = null;
	
	public static native void resetComposer();
	
	static {
		System.loadLibrary("MNLogInKeyboardEngine");
	}
	
	public Context context = null;
	
	public MNAutomataEngine(Context context, MNLogInIME ime) {
		this.context = context;

		// The rooted-device result is handed to the native init before the IME, timeout or buffers
		// are set up.
		this.init(this.context, MNHelpers.SecurityChecker.isRooted());
		
		this.setIme(ime);
		// With 2000 ms, setTimeout derives shortTimeoutMillis = (int)(2000 * 0.4f) = 800.
		this.setTimeout(2000); // 0 means no timeout

		this.ensureBuffer();
		
		// commit reset
		timeoutHandler = new Handler();
		// Runs after timeoutMillis without input; it clears hasPendingInput and ends the
		// composition without the commit step.
		resetRunnable = new Runnable() {
			@Override
			public void run() {
				hasPendingInput = false;
				finishComposing(false);
			}
		};
	
		// short commit support
		shortCommitHandler = new Handler();
		// Fires after shortTimeoutMillis and hands control to the native commitOnNext.
		commitRunnable = new Runnable() {
			@Override
			public void run() {
				commitOnNext();
			}
		};
	}
	
	// short commit support
	private native void commitOnNext();
	
	/**
	 * Re-arms the short-commit delay; scheduleShortCommit does nothing while shortCommitEnabled is
	 * false.
	 */
	private void onShortCommit() {
		this.scheduleShortCommit(true);
	}
	
	// commit handling
	public Handler timeoutHandler;
	
	public void setTimeout(int timeout) {
		timeoutMillis = timeout;
		// The short delay is 40% of the main one, truncated: 2000 gives 800, 1001 gives 400, and 0
		// gives 0.
		shortTimeoutMillis = (int)(timeoutMillis * 0.4f);
	}
	
	public Handler shortCommitHandler;
	/**
	 * Removing first keeps at most one commitRunnable queued; with schedule false the call only
	 * cancels.
	 */
	public void scheduleShortCommit(boolean schedule) {
		if (!shortCommitEnabled) return;
		shortCommitHandler.removeCallbacks(commitRunnable);
		if (schedule)
			shortCommitHandler.postDelayed(commitRunnable, shortTimeoutMillis);
	}
	
	/**
	 * composeBuffer is static, so it is created once and shared by all instances.
	 */
	public final void ensureBuffer() {
		if (composeBuffer == null) {
			composeBuffer = new StringBuilder();
		}
	}
	
	public void setShortCommitEnabled(boolean enabled) {
		shortCommitEnabled = enabled;
	}
	
	/**
	 * Example: 0xAC00 is in the syllable range and returns true, while 'A' (0x41) is in none of
	 * the three ranges and returns false.
	 */
	public boolean isHangul(int ch) {
		return
            (ch >= 0x1100 && ch <= 0x11FF) || // Hangul Jamo
            (ch >= 0x3130 && ch <= 0x318F) || // Hangul Compatibility Jamo
            (ch >= 0xAC00 && ch <= 0xD7A3);   // Hangul syllables
	}

	/**
	 * In dual mode, a composing syllable is cleared as a whole; if there is none, the last prefix
	 * character is removed, and if both are empty a DEL key is sent instead. Outside dual mode,
	 * DEL is always sent and the composition is finished.
	 */
	public void onBackspace(char ch) {
		synchronized(lock) {
			if (timeoutMillis > 0) scheduleTimeout(false);
			
			boolean handled = false;
			
			ensureBuffer();
			
			if (dualMode) {
				if (composeBuffer.length() > 0) {
					composeBuffer.setLength(0);
					handled = true;
				} else {
					int len = prefixText.length();
					if (len > 0) {
						prefixText.delete(len - 1, len);
						handled = true;
					}
				}

				pendingText.setLength(0);
				if (handled) {
					pendingText.append(prefixText);
					pendingText.append(composeBuffer);
					
					// Fetches the connection lazily from the IME when none was bound yet.
					if (ime != null)
					if (inputConnection == null)
					{
						inputConnection = ime.getCurrentInputConnection();
					}
					
					if (inputConnection != null)
						inputConnection.setComposingText(pendingText, 1);
				} else {
					sendKeyCode(KeyEvent.KEYCODE_DEL);
				}
				
				// The native composer is reset after every dual-mode backspace, so the next key
				// starts a fresh syllable.
				resetComposer();
				if (composeBuffer != null) composeBuffer.setLength(0);
			} else {
				sendKeyCode(KeyEvent.KEYCODE_DEL);
				finishComposing(false);
			}
			
			// Re-arms only while text is still shown; pendingText is null outside dual mode, so no
			// re-arm happens there.
			if (timeoutMillis > 0)
				if (pendingText != null && pendingText.length() > 0) scheduleTimeout(true);
		}
	}

	/**
	 * Returns true at most once per burst of input, because a positive ver2 result clears
	 * hasPendingInput. For a 5-character string, ver2 receives offset 3 and count 2, which are the
	 * last two positions.
	 */
	public final boolean shouldCommit(StringBuilder str) {
		if (!hasPendingInput) return false;
		if (str == null) return false;
		int len = str.length();
		if (len < 2) return false;
		
		scratchBuffer.setLength(0);
		len -= 2; 
		if (ver2(str, len, 2) > 0) {
			hasPendingInput = false;
			return true;
		}
		return false;
	}
	
	public void onCommitChar(char ch) {
		if (inputConnection == null) return;

		synchronized(lock) {
			if (timeoutMillis > 0) scheduleTimeout(false);
			commitChar(ch);
		}
	}
	
	/**
	 * Acts only in dual mode while a non-zero syllable is composing: c0 is appended to prefixText
	 * and c1 becomes the new syllable. Example: prefix "AB" with c0 'C' and c1 'D' gives prefix
	 * "ABC" and shows "ABCD".
	 */
	public void onCommitChar2(char c0, char c1) {
		if (inputConnection == null) return;
		
		synchronized(lock) {
			hasPendingInput = true;
			
			if (timeoutMillis > 0) scheduleTimeout(false);
			
			if (composeBuffer != null) 
				if (composeBuffer.length() > 0)
					if (composeBuffer.charAt(0) > 0)
					{
						if (dualMode) {
							composeBuffer.setLength(0);
							composeBuffer.append(c0);
							prefixText.append(composeBuffer);

							composeBuffer.setLength(0);
							composeBuffer.append(c1);
							pendingText.setLength(0);
							pendingText.append(prefixText);
							// shouldCommit sees only the prefix here, before c1 is appended.
							shouldCommit(pendingText);
							pendingText.append(composeBuffer);
							inputConnection.setComposingText(pendingText, 1);
						}
					}
			
			if (timeoutMillis > 0) scheduleTimeout(true);
		}
	}

	/**
	 * Keeps composeBuffer at exactly one character; ch 0 is stored as a placeholder but nothing is
	 * shown.
	 */
	public void onUpdateChar(char ch) {
		if (inputConnection == null) return;
		
		synchronized(lock) {
			hasPendingInput = true;

			if (timeoutMillis > 0) scheduleTimeout(false);
			
			ensureBuffer();
			
			if (composeBuffer.length() < 1) {
				composeBuffer.append((char)0);
			}
			
			// Truncating to one drops a second character that onUpdateCharEx may have left.
			composeBuffer.setLength(1);
			composeBuffer.setCharAt(0, ch); 
			
			if (ch > 0) {
				if (!dualMode) {
					inputConnection.setComposingText(composeBuffer, 1);
				} else {
					pendingText.setLength(0);
					pendingText.append(prefixText);
					pendingText.append(composeBuffer);
					inputConnection.setComposingText(pendingText, 1);
				}
			}
			
			if (timeoutMillis > 0) scheduleTimeout(true);
		}
	}
	
	/**
	 * Holds one or two characters, with c1 equal to 0 meaning a single one; when c0 is 0 the
	 * buffer keeps that zero and nothing is displayed.
	 */
	public void onUpdateCharEx(char c0, char c1) {
		if (inputConnection == null) return;
		
		synchronized(lock) {
			hasPendingInput = true;

			if (timeoutMillis > 0) scheduleTimeout(false);
			
			ensureBuffer();
			
			composeBuffer.setLength(0);
			composeBuffer.append(c0); 
			if (c1 > 0)
				composeBuffer.append(c1);
			
			if (c0 > 0)
			{
				if (!dualMode) {
					inputConnection.setComposingText(composeBuffer, c1 > 0 ? 2 : 1);
				} else {
					pendingText.setLength(0);
					pendingText.append(prefixText);
					pendingText.append(composeBuffer);
					inputConnection.setComposingText(pendingText, 1);
				}
			}
			
			if (timeoutMillis > 0) scheduleTimeout(true);
		}
	}
		
	/**
	 * The dual-mode buffers are cleared only in dual mode, because setBuffers leaves them null
	 * otherwise.
	 */
	public static void resetState() {
		resetComposer();
		if (composeBuffer != null) composeBuffer.setLength(0);

		if (dualMode) {
			pendingText.setLength(0);
			prefixText.setLength(0);
		}
	}
	
	/**
	 * Both branches first cancel any pending short commit; true restarts the full timeoutMillis
	 * delay.
	 */
	public void scheduleTimeout(boolean schedule) {
		this.scheduleShortCommit(false);

		timeoutHandler.removeCallbacks(resetRunnable);
		if (schedule)
			timeoutHandler.postDelayed(resetRunnable, timeoutMillis);
	}
	
	/**
	 * In dual mode the length covers the prefix plus the syllable; it is 0 when the relevant
	 * buffer is null.
	 */
	public int getComposingLength() {
		int res = 0;
		
		if (dualMode) {
			if (pendingText != null) {
				res = pendingText.length();
			}
		} else {
			if (composeBuffer != null) {
				res = composeBuffer.length();
			}
		}
		
		return res;
	}
	
	public final void sendKeyCode(int keyCode) {
		if (inputConnection == null) return;
		
		inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
	
	/**
	 * A non-null pendingTxt turns on dual mode; the dual-mode paths append to prefixTxt, so it
	 * must also be non-null then.
	 */
	public void setBuffers(StringBuilder pendingTxt, StringBuilder prefixTxt) {
		if (pendingTxt != null) {
			dualMode = true;
			pendingText = pendingTxt;
			prefixText = prefixTxt;
		} else {
			dualMode = false;
			pendingText = null;
			prefixText = null;
		}
	}
	
	/**
	 * Both modes cancel the timers and end with resetState. With commit, dual mode re-sends
	 * pendingText when the native side is composing and shouldCommit passes; non-dual mode
	 * finishes first and calls shouldCommit(null), which always returns false.
	 */
	public void finishComposing(boolean commit) {
        if (dualMode) {
			scheduleTimeout(false);
			
        	if (commit)
        	if (isComposing())
            if (shouldCommit(pendingText)) {
					inputConnection.setComposingText(pendingText, 1);
			}

			if (inputConnection != null && pendingText.length() > 0) {
				inputConnection.finishComposingText();
			}
        } else {
			scheduleTimeout(false);

			if (inputConnection != null && composeBuffer.length() > 0) {
				inputConnection.finishComposingText();
			}
			
			if (commit)
			if (isComposing()) {
				shouldCommit(null);
			}
        }
        
        resetState();
	}
	
	public InputConnection getInputConnection() {
		return inputConnection;
	}

	/**
	 * A null IME leaves the previously bound connection in place.
	 */
	public void setIme(MNLogInIME value) {
		ime = value;
		if (ime != null) {
			inputConnection = ime.getCurrentInputConnection();
		}
	}

	/**
	 * ch 0 commits the current syllable: non-dual mode commits composeBuffer and finishes. Dual
	 * mode folds the syllable into prefixText and keeps it composing, so prefix "AB" plus 'C'
	 * shows "ABC" still uncommitted.
	 */
	public final void commitChar(char ch) {
		if (ch == 0) {
			if (composeBuffer != null) {
				if (composeBuffer.length() > 0) {
					if (composeBuffer.charAt(0) > 0) {
						if (!dualMode) {
							inputConnection.commitText(composeBuffer, composeBuffer.length());
						} else {
							pendingText.setLength(0);
							pendingText.append(prefixText);
							pendingText.append(composeBuffer);
							shouldCommit(pendingText);
							// The new prefix is copied from pendingText after shouldCommit has
							// seen it.
							prefixText.setLength(0);
							prefixText.append(pendingText);
							inputConnection.setComposingText(prefixText, 1);
						}
					}
				}

				composeBuffer.setLength(0);
			}

			if (!dualMode)
				finishComposing(true);
		} else {
			// Finishing first makes ch land after the ended composition as plain committed text.
			finishComposing(true);
			inputConnection.commitText(String.valueOf(ch), 1);
		}
	}
	
	public native int ver2(StringBuilder text, int token, int stretch);

	public native void SetNeedQwertyOnLandscape(boolean needQwertyOnLandscape);

	public native int At(int nChar, boolean nDbl);
	
	public static native void setPassMode(boolean flag);

	public native void sak(int nKeyCode);

	public native StringBuilder gnl(String mLongKHint,
									 String mLongHangulKHint, StringBuilder result);
	
	private native StringBuilder gft(String mLongKHint, StringBuilder result);
	
	public native StringBuilder gDf(StringBuilder result);

	public native char getMappedLongKey(int keyCode, int isLong, int charID, int reserved1, boolean shift);

	private native void init(Object context, int rooted);
	
	public native void setAutomataType(int type);

	public native void setAi(boolean flag);

	public native boolean cfm();
	
	public native void SetKeypadModeForEnglish(int nKpMode);

	private native boolean isComposing();

	public native void setEngMode(int nUnicode);
	
	public native void setSettingCommitBySpace(boolean bApplySpaceCommit);
	
	public native void setMAType(boolean bAType);
	
	/**
	 * These three are synchronized on the engine object, not on lock.
	 */
	public synchronized native int handleHWKeyDown(int keyCode, int nAutomatonStyle, boolean bMainQwertyAndSkip, boolean bMYK);
	public synchronized native int handleHWKeyUp(int keyCode, int nAutomatonStyle, int nMetaState, boolean bMainQwertyAndSkip, boolean bMYK);
	public synchronized native int resetHWKeyDown(int keyCode, int nAutomatonStyle, boolean bMainQwertyAndSkip, boolean bMYK);
	public native int gHWKey(int keyCode, int nAutomatonStyle, int nMetaState, boolean bMainQwertyAndSkip, boolean bMYK);
}
