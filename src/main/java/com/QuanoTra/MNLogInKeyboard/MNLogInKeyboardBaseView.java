/*
 * Draws a keyboard layout into an off-screen bitmap and turns touch events into key actions
 * through per-pointer trackers. setKeyboard must run before drawing or touch handling can use
 * keys; it hands one key array to the proximity detector and to every pointer tracker. Touches
 * flow from onTouchEvent into TouchKeyTracker instances, which call back invalidateKey and
 * updatePreview. A KeyMessageHandler passed to each tracker runs delayed preview, key repeat and
 * long press. A long press can open another instance of this view as a popup mini keyboard that
 * gets translated touch events, while dirtyRect, drawKeyboard and onDraw keep repainting
 * incremental.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.QuanoTra.MNStd.BackgroundImageStore;
import com.QuanoTra.MNStd.KeyDetector;
import com.QuanoTra.MNStd.KeyNearestFinder;
import com.QuanoTra.MNStd.KeyboardController;
import com.QuanoTra.MNStd.MNStdUtils;
import com.QuanoTra.MNStd.KeyboardActionListener;
import com.QuanoTra.MNStd.ProximityKeyDetector;
import com.QuanoTra.MNStd.ShiftAwareKeyboardInflator;
import com.QuanoTra.MNStd.Styleables;
import com.QuanoTra.MNStd.TouchKeyTracker;
import com.QuanoTra.MNStd.VelocityTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Implements TouchKeyTracker.KeyActionListener so the trackers created in getPointerTracker, which
 * receive this view, can ask about multi-touch support and request key redraws and preview
 * updates.
 */
public class MNLogInKeyboardBaseView extends View implements TouchKeyTracker.KeyActionListener {
	/**
	 * Value of fontScaleMode that keeps labels at their fitted size; any other mode shrinks labels
	 * outside the Unicode private use range to 80 percent when measuring and drawing.
	 */
	static final int FONT_SIZE_LARGE = 1;
	/**
	 * Used by setKeyDrawables as the number of key background slots to update, matching the
	 * three-element drawable arrays created in the constructor.
	 */
	static final int MAX_POINTER_COUNT = 3;

	// Miniature keyboard parameters
	private static final float SEARCH_DISTANCE = 1.4f;

	// Timing constants
	public final int keyRepeatInterval;
	/**
	 * Message code for a delayed preview dismissal; it shares the handler with MSG_SHOW_PREVIEW,
	 * MSG_REPEAT and MSG_LONGPRESS, so the four values must stay distinct.
	 */
	private final static int STOP_SHOW_PREVIEW = 2;

	// Miscellaneous constants
	protected final static int NOT_A_KEY = -1;
	/**
	 * Drawable state set on the preview background when the previewed key has a popup layout name,
	 * so that background can mark keys that open more keys on long press.
	 */
	public static final int[] LONG_PRESSABLE_STATE = {
			android.R.attr.state_long_pressable };

	/**
	 * Kept alongside getContext() and used for resources, assets, brightness lookup and background
	 * image loading.
	 */
	public Context context;

	// container
	public Canvas bufferCanvas;
	/**
	 * Shared by every key in drawKeyboard; typeface, text size and shadow layer carry over from
	 * one key to the next, which is why each label step sets them again and clears the shadow
	 * afterwards.
	 */
	public final Paint paint;
	/**
	 * Insets of the key background in slot 0; subtracted from each key box when centring labels
	 * and icons and when fitting text sizes.
	 */
	public final Rect keyPadding;
	/**
	 * Fill colour used when no background bitmap is loaded; zero makes drawKeyboard clear the
	 * buffer to transparent instead. setKeyDrawables(null, ...) restores this initial value.
	 */
	public int backgroundColor = -2763307;

	public MNKeyboardLayoutInflator keyboard;
	/**
	 * Receives swipe callbacks directly and is copied into every pointer tracker; the swipe
	 * forwarders call it without a null check, so it must be set before a fling can be recognised.
	 */
	public OnKeyboardActionListener keyActionListener;
	/**
	 * Key most recently passed to invalidateKey; while set, drawKeyboard may repaint only that
	 * key, and drawKeyboard clears it when it finishes.
	 */
	public MNKeyboardLayoutInflator.Key pressedKey;
	/**
	 * The same array is handed to the proximity detector and to every pointer tracker in
	 * setKeyboard, so a key index means the same key in all three places.
	 */
	public MNKeyboardLayoutInflator.Key[] keys;
	/**
	 * Non-null while a popup mini keyboard is open; onTouchEvent then forwards the opening pointer
	 * to it and drawKeyboard dims this keyboard with a black overlay.
	 */
	public MNLogInKeyboardBaseView miniKeyboard;
	public PopupWindow previewPopup; // key preview popup
	public TextView previewText;
	/**
	 * True only after setPopupParent; drawKeyboard then casts popupParent to this class and
	 * borrows its key drawables and background colour.
	 */
	public boolean popupParentSet = false;
	/**
	 * Anchor view for the preview popup; defaults to this view.
	 */
	public View popupParent;
	public PopupWindow miniKeyboardPopup;

	/**
	 * Inflated mini keyboard views keyed by the key that opens them, so a repeated long press
	 * reuses the view; setKeyboard and releaseResources empty it.
	 */
	public final WeakHashMap<MNKeyboardLayoutInflator.Key, View> popupViewCache = new WeakHashMap<>();
	/**
	 * Typeface loaded from an asset for labels whose first character lies in the Unicode private
	 * use range.
	 */
	public Typeface cjkTypeface;

	/**
	 * Pixel text size for single-character and private-use preview labels.
	 */
	public int previewTextSize;
	/**
	 * Layout inflated for a mini keyboard; zero turns off long-press popups in KeyMessageHandler.
	 */
	public int miniKeyboardLayoutId;

	/**
	 * Height in pixels of the preview popup, which is also how far the popup is raised above the
	 * key.
	 */
	public int previewHeight;
	public int labelTextSize;
	/**
	 * Pixel size used in the preview for multi-character labels of single-code keys.
	 */
	public int keyTextSize;
	/**
	 * ARGB colour of labels and corner symbols; setKeyColor makes it opaque.
	 */
	public int keyTextColor;
	public int shadowColor;
	public float shadowRadius;
	/**
	 * Added to the vertical correction of the key detector in setKeyboard, so touch coordinates
	 * are shifted by it before key lookup.
	 */
	public float shadowOffset;
	/**
	 * Passed to every pointer tracker together with the key array.
	 */
	public float keyOffset;
	/**
	 * Opacity from 0 to 1 of the overlay drawn while a mini keyboard is open; 0.5 gives an alpha
	 * byte of 127.
	 */
	public float dimAlpha;
	/**
	 * Added to the preview popup's y position, moving it down from directly above the key.
	 */
	public int labelOffset;
	/**
	 * Extra height added to each key when estimating the proximity threshold in setKeyboard.
	 */
	public int keyBottomGap;

	// Main keyboard
	public Drawable[] defaultKeyDrawables;
	/**
	 * Key backgrounds indexed by key.keyBackgroundId, so that id must be 0, 1 or 2; onMeasure sets
	 * the alpha of all three slots, so none may be null once measuring starts.
	 */
	public Drawable[] keyDrawables;

	// Key preview popup
	public final int previewDelay;
	/**
	 * Milliseconds before a pending STOP_SHOW_PREVIEW hides the preview after the finger leaves a
	 * key.
	 */
	public final int previewDismissDelay;
	/**
	 * False when no preview layout was configured; previewText is then null, so the flag must stay
	 * false for such a view.
	 */
	public boolean previewEnabled = true;

	// Key preview last displayed position
	public int screenTop;
	/**
	 * Last window y of the preview popup, reused by showMiniKeyboard to place certain popups at
	 * the preview's position.
	 */
	public int previewTop;
	/**
	 * Added to windowLocation only when that is computed, so a later change takes effect only
	 * after clearWindowLocation.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Cached window position of this view plus offsetX and offsetY; null means showPreview looks
	 * it up again.
	 */
	public int[] windowLocation;

	// Mini keyboard
	public long downTime;
	/**
	 * Subtracted from forwarded touch coordinates in createMotionEvent to convert them into mini
	 * keyboard coordinates; reset to zero when the popup closes.
	 */
	public int miniKeyboardOffsetX;
	public int miniKeyboardOffsetY;

	/**
	 * Cached window position used to place mini keyboards; cleared by clearWindowLocation.
	 */
	public int[] popupLocation;
	/**
	 * Starts at -1, the same value as NOT_A_KEY, so a first updatePreview with NOT_A_KEY sees no
	 * change.
	 */
	public int previousKeyIndex = -1;
	/**
	 * Pointer id whose long press opened the mini keyboard; only that pointer's coordinates are
	 * forwarded to it.
	 */
	public int activePointerId;

	public int symbolColorScheme = 0;
	/**
	 * Passed to the automata engine when looking up the corner symbol of a key.
	 */
	public int keyboardMode = -1;
	public boolean showSymbolOnKey = true;
	public boolean showShadowOnKey = true;

	/**
	 * Key background opacity in percent; it only takes effect while a background bitmap is loaded,
	 * otherwise getButtonOpaque reports 100.
	 */
	public int buttonOpacity = 100;
	public boolean blockTouch = false;
	public boolean shadowEnabled = false;
	/**
	 * Also handed to each mini keyboard built in showMiniKeyboard.
	 */
	public KeyboardController keyboardController;

	/**
	 * Indexed by pointer id; getPointerTracker grows it on demand, so a tracker's touch state
	 * outlives a single gesture.
	 */
	public final ArrayList<TouchKeyTracker> pointerTrackers = new ArrayList<TouchKeyTracker>();
	/**
	 * Trackers whose pointers are down, in press order; onTouchEvent uses the order to release
	 * earlier non-modifier keys.
	 */
	public final ActivePointers activePointers = new ActivePointers();

	/**
	 * Read once from the device's multi-touch feature; false makes onTouchEvent drive tracker 0
	 * only.
	 */
	public final boolean multiTouch;
	/**
	 * When false, onFling reports no swipe at all.
	 */
	public final boolean swipeDisambiguation;
	/**
	 * Minimum fling speed in pixels per second, 500 scaled by display density.
	 */
	public final int swipeMinVelocity;
	/**
	 * Pointer count of the previous touch event, compared with the current one to detect pointers
	 * being added or lifted.
	 */
	public int pointerCount = 1;
	/**
	 * Set when the buffer needs repainting; onDraw repaints only when this, a missing buffer or
	 * sizeChanged asks for it.
	 */
	public boolean bufferDirty;
	/**
	 * Passed to the nearest-key finder of each mini keyboard.
	 */
	public final float slideAllowance;
	/**
	 * Replaced by a KeyNearestFinder in mini keyboards; setKeyboard configures its corrections,
	 * keys and proximity threshold.
	 */
	public KeyDetector proximityDetector = new ProximityKeyDetector();
	/**
	 * Fed every touch event that gets past the touch block and pointer checks, so onFling can
	 * compute an averaged velocity.
	 */
	public final VelocityTracker velocityTracker = new VelocityTracker();
	/**
	 * Null in mini keyboards, which turns off fling detection there.
	 */
	public GestureDetector gestureDetector;

	/**
	 * Union of areas to repaint in the buffer; drawKeyboard clips to it and empties it when done.
	 */
	public final Rect dirtyRect = new Rect();
	/**
	 * Reused by drawKeyboard to read the canvas clip without allocating.
	 */
	public final Rect clipBounds = new Rect(0, 0, 0, 0);
	/**
	 * Cap height of the letter H per text size, so vertical centring does not measure text for
	 * every key.
	 */
	public final HashMap<Integer, Integer> textSizeCache = new HashMap<Integer, Integer>();

	/**
	 * Passed to every pointer tracker and used here for preview, repeat and long-press messages.
	 */
	public final KeyMessageHandler handler = new KeyMessageHandler();
	public int fontScaleMode = FONT_SIZE_LARGE;
	/**
	 * The value 1000 marks a size as not yet measured; drawKeyboard lowers each to the smallest
	 * fitting size among the keys of its category.
	 */
	public int textSizeNormal = 1000;
	public int textSizeMultiChar = 1000;
	public int textSizeShifted = 1000;
	public Typeface buttonTypeface = null;
	/**
	 * Off-screen bitmap holding the drawn keyboard; drawKeyboard paints into it and onDraw copies
	 * it to the screen.
	 */
	public Bitmap buffer;
	/**
	 * Background image sized to the view; BackgroundImageStore may recycle it, in which case
	 * drawKeyboard reloads it.
	 */
	public Bitmap backgroundBitmap;
	public String backgroundImagePath;
	/**
	 * Set by setKeyboard so drawKeyboard checks the buffer size and repaints everything.
	 */
	public boolean sizeChanged;

	/**
	 * Returns the key button opacity in percent.
	 */
	private int getButtonOpaque() {
		// Example: with a background bitmap and buttonOpacity 60 this returns 60; without a bitmap
		// it returns 100 whatever buttonOpacity holds.
		int res = 100;
		if (backgroundBitmap != null) {
			res = buttonOpacity;
		}
		return res;
	}

	/**
	 * Listener for virtual keyboard events.
	 */
	public interface OnKeyboardActionListener {
		/**
		 * Called when the finger hits the surface.
		 * @param primaryCode 
		 */
		void onPress(int primaryCode);

		/**
		 * Called when the finger unhits the surface.
		 * @param primaryCode 
		 */
		void onRelease(int primaryCode);

		/**
		 * Called when a key is sent.
		 * @param primaryCode the code of the key
		 * @param keyCodes the codes of the key
		 * @param x the x-coordinate of the pressed key
		 * @param y the y-coordinate of the pressed key
		 */
		void onKey(
				int primaryCode,
				int[] keyCodes,
				int x,
				int y,
				boolean isHilbJamo);

		/**
		 * Called when a group of characters have been inputted.
		 * @param text
		 */
		void onText(CharSequence text, boolean suggestion);

		void onCancel();

		/**
		 * Called on swipe events.
		 */
		void onSwipeLeft();
		void onSwipeRight();
		void onSwipeDown();
		void onSwipeUp();
	}

	/**
	 * Uses the keyboardViewStyle theme attribute as the default style.
	 */
	public MNLogInKeyboardBaseView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.keyboardViewStyle);
		this.context = context;
	}

	/**
	 * Reads style attributes, then builds the preview and mini keyboard popups, the shared paint
	 * and the fling detector; key drawables exist only if the style supplies the attribute handled
	 * in case 1.
	 */
	public MNLogInKeyboardBaseView(Context context, AttributeSet attrs,
	        int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Three slots, matching the range of key.keyBackgroundId used when drawing.
		defaultKeyDrawables = new Drawable[3];
		keyDrawables = new Drawable[3];

		// Read the view attributes
		TypedArray a = context.obtainStyledAttributes(
				attrs,
				Styleables.MNLogInKeyboardBaseView,
				defStyle,
				R.style.MNLogInKeyboardBaseView);

		LayoutInflater inflate = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int previewLayout = 0;
		// Only attributes present in the style are visited, so fields for absent ones keep their
		// initial values.
		int n = a.getIndexCount();

		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);

			// Case values are positions in the Styleables.MNLogInKeyboardBaseView array, not
			// resource ids.
			switch (attr) {
			case 0:
				dimAlpha = a.getFloat(attr, 0.5f);
				break;
			// Whatever this attribute holds, its presence loads the three default key drawables
			// and the private-use typeface; without it both stay null.
			case 1: {
				final Resources resources = context.getResources();
				defaultKeyDrawables[0] = resources.getDrawable(R.drawable.btn_keyboard_key0);
				defaultKeyDrawables[1] = resources.getDrawable(R.drawable.btn_keyboard_key1);
				defaultKeyDrawables[2] = resources.getDrawable(R.drawable.btn_keyboard_key2);
				cjkTypeface = Typeface.createFromAsset(this.context.getAssets(), "f.dat");
				break;
			}
			case 2:
				keyOffset = a.getDimensionPixelOffset(attr, 0);
				break;
			case 3:
				previewHeight = a.getDimensionPixelSize(attr, 80);
				break;
			case 4:
				previewLayout = a.getResourceId(attr, 0);
				break;
			case 5:
				labelOffset = a.getDimensionPixelOffset(attr, 0);
				break;
			case 6:
				keyTextColor = a.getColor(attr, 0xFF000000);
				break;
			case 7:
				keyTextSize = a.getDimensionPixelSize(attr, 18);
				break;
			case 8:
				int mFontStyle =  a.getInt(attr, 0);
				// 0 selects sans serif and 1 bold; any other value goes to
				// Typeface.defaultFromStyle as a style constant.
				switch (mFontStyle) {

					case 0:
						buttonTypeface = Typeface.SANS_SERIF;
						break;
				
					case 1:
						buttonTypeface = Typeface.DEFAULT_BOLD;
						break;

					default:
						buttonTypeface = Typeface.defaultFromStyle(mFontStyle);
						break;
				}
				
				break;
			case 10:
				labelTextSize = a.getDimensionPixelSize(attr, 14);
				break;
			case 11:
				miniKeyboardLayoutId = a.getResourceId(attr, 0);
				break;
			case 12:
				shadowColor = a.getColor(attr, 0);
				break;
			case 13:
				shadowRadius = a.getFloat(attr, 0f);
				break;
			case 14:
				symbolColorScheme = a.getInt(attr, 0);
				break;
			case 15:
				shadowOffset = a.getDimensionPixelOffset(attr, 0);
				break;
			default:
				break;
			}
		}

		final Resources res = getResources();

		previewPopup = new PopupWindow(context);
		// Without a preview layout the preview is turned off and previewText stays null.
		if (previewLayout != 0) {
			previewText = (TextView) inflate.inflate(previewLayout, null);
			previewTextSize = (int) res
			        .getDimension(R.dimen.key_preview_text_size_large);
			previewPopup.setContentView(previewText);
			previewPopup.setBackgroundDrawable(null);
		} else {
			previewEnabled = false;
		}
		// Touches under the preview pass through to the keyboard.
		previewPopup.setTouchable(false);
		previewDelay = res
		        .getInteger(R.integer.config_delay_before_preview);
		previewDismissDelay = res
		        .getInteger(R.integer.config_delay_after_preview);

		popupParent = this;
		miniKeyboardPopup = new PopupWindow(context);
		miniKeyboardPopup.setBackgroundDrawable(null);
		miniKeyboardPopup
		        .setAnimationStyle(R.style.MiniKeyboardAnimation);

		// Centred alignment means the x given to drawText is the label's horizontal centre.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(0);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAlpha(255);

		keyPadding = new Rect(0, 0, 0, 0);
		// Padding comes from the first default drawable here and is refreshed later by
		// setKeyDrawables.
		if (defaultKeyDrawables[0] != null) {
			defaultKeyDrawables[0].getPadding(keyPadding);
		}

		// Copies the defaults so setKeyDrawables(null, ...) can restore them.
		for (int i = 0; i < 3; i++) {
			keyDrawables[i] = defaultKeyDrawables[i];
		}
		DisplayMetrics dm = res.getDisplayMetrics();
		float density = dm.density;
		// Example: density 2.0 gives 1000 pixels per second.
		swipeMinVelocity = (int) (500 * density);

		swipeDisambiguation = res
		        .getBoolean(R.bool.config_swipeDisambiguation);
		slideAllowance = res.getDimension(R.dimen.mini_keyboard_slide_allowance);

		// Setup listeners
		GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(
					MotionEvent me1,
					MotionEvent me2,
					float velocityX,
					float velocityY) {

				// A swipe needs a fast fling, mostly along one axis, travelling more than half the
				// view in that direction, and, with swipeDisambiguation on, an averaged ending
				// velocity still at least a quarter of the fling speed in the same direction.
				final float absX = Math.abs(velocityX);
				final float absY = Math.abs(velocityY);
				float dx = me2.getX() - me1.getX();
				float dy = me2.getY() - me1.getY();
				// Example: a 1080-pixel-wide view needs horizontal travel beyond 540 pixels.
				int travelX = getWidth() / 2; // Half the keyboard width
				int travelY = getHeight() / 2; // Half the keyboard height

				// Compute the current velocity in pixels per second from the tracked history
				final VelocityTracker tracker = velocityTracker;
				final VelocityTracker.MotionHistory history = tracker.history;
				// Each later sample's velocity is measured from the first sample and blended half
				// and half with the running value unless that value is exactly zero. Example:
				// samples (t=0, x=0), (t=10, x=5), (t=20, x=20) give 500, then (500 + 1000) / 2 =
				// 750 pixels per second.
				final float startX = history.xAt(0);
				final float startY = history.yAt(0);
				final long startTime = history.timeAt(0);
				final int count = history.size();
				float averageVelocityX = 0f;
				float averageVelocityY = 0f;
				for (int i = 1; i < count; i++) {
					final int elapsed = (int) (history.timeAt(i) - startTime);
					// Samples in the same millisecond as the first are skipped, which keeps the
					// division away from zero.
					if (elapsed != 0) {
						float pointVelocityX = (history.xAt(i) - startX) / elapsed * 1000;
						if (averageVelocityX != 0f) {
							pointVelocityX = (averageVelocityX + pointVelocityX) * 0.5f;
						}
						float pointVelocityY = (history.yAt(i) - startY) / elapsed * 1000;
						if (averageVelocityY != 0f) {
							pointVelocityY = (averageVelocityY + pointVelocityY) * 0.5f;
						}
						averageVelocityY = pointVelocityY;
						averageVelocityX = pointVelocityX;
					}
				}
				// Results are stored on the tracker as lastX and lastY and read straight back
				// below as the ending velocity.
				tracker.lastX = averageVelocityX < 0f
						? Math.max(averageVelocityX, -Float.MAX_VALUE)
						: Math.min(averageVelocityX, Float.MAX_VALUE);
				tracker.lastY = averageVelocityY < 0f
						? Math.max(averageVelocityY, -Float.MAX_VALUE)
						: Math.min(averageVelocityY, Float.MAX_VALUE);

				final float endingVelocityX = velocityTracker
				        .lastX;
				final float endingVelocityY = velocityTracker
				        .lastY;

				if (velocityX > swipeMinVelocity
				        && absY < absX
				        && dx > travelX) {
					// Example: a rightward fling at 2000 pixels per second needs an ending
					// velocity of at least 500.
					if (swipeDisambiguation
					        && endingVelocityX >= velocityX / 4) {
						onSwipeRight();
						return true;
					}
				} else if (velocityX < -swipeMinVelocity
				        && absY < absX
				        && dx < -travelX) {
					// For leftward flings both values are negative, so the ending velocity must be
					// at most a quarter of the fling speed, such as -500 or lower for -2000.
					if (swipeDisambiguation
					        && endingVelocityX <= velocityX / 4) {
						onSwipeLeft();
						return true;
					}
				} else if (velocityY < -swipeMinVelocity
				        && absX < absY
				        && dy < -travelY) {
					if (swipeDisambiguation
					        && endingVelocityY <= velocityY / 4) {
						onSwipeUp();
						return true;
					}
				} else if (velocityY > swipeMinVelocity
				        && absX < absY / 2
				        && dy > travelY) {
					// The downward branch is stricter than the others: horizontal speed must stay
					// under half the vertical speed.
					if (swipeDisambiguation
					        && endingVelocityY >= velocityY / 4) {
						onSwipeDown();
						return true;
					}
				}
				return false;
			}
		};

		// Long press comes from the key message handler instead, so the detector's own long press
		// is turned off.
		gestureDetector = new GestureDetector(getContext(), listener, null);
		gestureDetector.setIsLongpressEnabled(false);

		multiTouch = context.getPackageManager().hasSystemFeature(
		        PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

		this.keyRepeatInterval = res.getInteger(R.integer.config_key_repeat_interval);
	}

	public void invalidateFully() {
		// Marks the whole view dirty so the next drawKeyboard repaints every key rather than one.
		this.dirtyRect.union(0, 0, getWidth(), getHeight());
		bufferDirty = true;
		invalidate();
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		keyActionListener = listener;
		// Existing trackers get the new listener; trackers created later copy it in
		// getPointerTracker.
		for (TouchKeyTracker tracker : pointerTrackers) {
			tracker.actionListener = listener;
		}
	}

	/**
	 * Returns the {@link OnKeyboardActionListener} object.
	 * @return the listener attached to this keyboard
	 */
	public OnKeyboardActionListener getOnKeyboardActionListener() {
		return keyActionListener;
	}

	/**
	 * Attaches a keyboard to this view. The keyboard can be switched at any
	 * time and the view will re-layout itself to accommodate the keyboard.
	 * @see MNKeyboardLayoutInflator
	 * @see #getKeyboard()
	 * @param keyboard the keyboard to display in this view
	 * @param language
	 * @param mode
	 * @param controller
	 */
	public void setKeyboard(
			MNKeyboardLayoutInflator keyboard,
			int language,
			int mode,
			KeyboardController controller) {

		// Resets fitted text sizes so labels are measured again for the new layout.
		clearTextSizeCache();
		keyboardMode = mode;
		keyboardController = controller;

		// Keys of the outgoing layout are released before the array is replaced, so trackers do
		// not keep indices into the old array.
		if (this.keyboard != null) {
			cancelAllKeys();
		}

		// Remove any pending messages, except dismissing preview
		this.handler.cancelRepeat();
		this.handler.cancelLongPress();
		// A pending show is dropped, while a pending dismissal is left to run.
		this.handler.removeMessages(MSG_SHOW_PREVIEW);

		this.keyboard = keyboard;
		final KeyDetector detector = this.proximityDetector;
		// Corrections move view coordinates into keyboard coordinates. Example: paddingLeft 4,
		// paddingTop 6 and shadowOffset 2 give corrections of -4 and -4.
		final float correctionX = -this.getPaddingLeft();
		final float correctionY = -this.getPaddingTop() + this.shadowOffset;
		// A null keyboard is rejected with NullPointerException.
		if (keyboard == null) {
			throw new NullPointerException();
		}
		detector.correctionX = (int) correctionX;
		detector.correctionY = (int) correctionY;
		detector.keyboard = keyboard;
		List<MNKeyboardLayoutInflator.Key> keyList = detector.keyboard.getKeys();
		keys = detector.keys = keyList.toArray(new MNKeyboardLayoutInflator.Key[keyList.size()]);
		this.keyBottomGap = (int) getResources().getDimension(
		        R.dimen.key_bottom_gap);

		// Reset touch state
		for (TouchKeyTracker tracker : pointerTrackers) {
			tracker.setKeyboard(keys, this.keyOffset);
		}

		// Layout is requested because the measured size follows the new keyboard's width and
		// height.
		requestLayout();

		// Switching to a different keyboard should be treated as a user touch
		sizeChanged = true;
		invalidateFully();

		// Estimate key area
		if (keys != null) {
			// Each key adds the smaller of its width and its height plus keyBottomGap, plus its
			// gap; that average times SEARCH_DISTANCE, squared, becomes the proximity threshold.
			// Example: ten keys 100 wide, 80 high, gap 10, keyBottomGap 6 sum to 960, average 96,
			// times 1.4 is 134, threshold 17956.
			int heightSum = 0;
			int keyNum = keys.length;
			for (MNKeyboardLayoutInflator.Key key : keys) {
				heightSum += Math.min(key.width, key.height + keyBottomGap) + key.gap;
			}

			// With no keys the previous threshold is kept.
			if (heightSum >= 0 && keyNum != 0) {
				// average key height
				heightSum = (int) ((float) heightSum * SEARCH_DISTANCE / keyNum);

				this.proximityDetector.proximityThresholdSquare = heightSum * heightSum;
			}
		}

		// Cached popups belong to keys of the old layout.
		popupViewCache.clear();
	}

	/**
	 * Releases the resources used by the view. Call this method to make the
	 * view inactive. Once inactive, the view will not draw anything. To
	 * reactivate the view, call {@link #setKeyboard}.
	 */
	public void releaseResources() {
		// Dropping the buffer makes the next onDraw allocate a fresh one through drawKeyboard.
		previewPopup.dismiss();
		handler.cancelRepeat();
		handler.cancelLongPress();
		handler.removeMessages(MSG_SHOW_PREVIEW);
		handler.cancelDismiss();

		dismissMiniKeyboard();
		buffer = null;
		bufferCanvas = null;
		popupViewCache.clear();
	}

	/**
	 * Returns the current keyboard being displayed by this view.
	 * @return the currently attached keyboard
	 * @see #setKeyboard
	 */
	public MNKeyboardLayoutInflator getKeyboard() {
		return keyboard;
	}

	public Locale getKeyboardLocale() {
		// Shift-aware layouts supply their own locale; others use the configuration locale.
		if (keyboard instanceof ShiftAwareKeyboardInflator) {
			final ShiftAwareKeyboardInflator keyboard = (ShiftAwareKeyboardInflator) this.keyboard;
			return keyboard.getLocale(getContext());
		} else {
			final Locale defaultLocale = getContext().getResources()
					.getConfiguration().locale;
			return defaultLocale;
		}
	}

	/**
	 * Sets the state of the shift key of the keyboard, if any.
	 * @param shifted whether or not to enable the state of the shift key
	 * @return true if the shift key state changed, false if there was no change
	 */
	public boolean setShifted(boolean shifted) {
		if (keyboard != null) {
			// Redraw and cap-height reset happen only when the layout reports a change; the fitted
			// text sizes are kept.
			if (keyboard.setShifted(shifted)) {
				// The whole keyboard probably needs to be redrawn
				invalidateFully();
				textSizeCache.clear();
				return true;
			}
		}
		return false;
	}

	public boolean isShifted() {
		if (keyboard != null) {
			return keyboard.isShifted();
		}
		return false;
	}

	/**
	 * Enables or disables proximity correction of the key detector.
	 * @param enabled whether or not the proximity correction is enabled
	 */
	public void setProximityCorrectionEnabled(boolean enabled) {
		this.proximityDetector.proximityCorrectionEnabled = enabled;
	}

	/*
	 * Blocks all touch input while set.
	 */
	public void setBlockTouch(boolean block) {
		blockTouch = block;
	}

	public void setPreviewEnabled(boolean previewEnabled) {
		this.previewEnabled = previewEnabled;
	}

	public void setShowSymbolOnKey(boolean shown) {
		showSymbolOnKey = shown;
	}

	public void setShowShadowOnKey(boolean shown) {
		this.showShadowOnKey = shown;
	}

	public void setFontSize(int size) {
		this.fontScaleMode = size;
	}

	public int getSymbolColorScheme() {
		return symbolColorScheme;
	}

	public int getPointerCount() {
		return pointerCount;
	}

	public View getPopupParent() {
		return popupParent;
	}

	public void setKeyColor(int color, boolean shadowEnabled) {
		// A colour with zero alpha is made opaque. Example: 0x00336699 becomes 0xFF336699.
		if ((color & 0xff000000) == 0) {
			color |= 0xff000000;
		}
		keyTextColor = color;
		this.shadowEnabled = shadowEnabled;
		// With shadows on, the shadow contrasts with the text: brightness 128 or less gives white,
		// anything brighter black; with shadows off shadowColor keeps its previous value.
		if (this.shadowEnabled) {
			if (MNStdUtils.getBrightness(this.context, keyTextColor) <= 128) {
				this.shadowColor = 0xFFFFFFFF;
			} else {
				this.shadowColor = 0xFF000000;
			}
		}
	}

	public void setKeyDrawables(Drawable[] drawables, int backgroundColor) {
		// A slot is replaced only when it already holds a drawable, and slot 2 only when the array
		// has a third entry; slots 0 and 1 are read without a length check, so the array needs at
		// least two entries. A null array restores the defaults and the initial background colour.
		if (drawables != null) {
			for (int i = 0; i < MAX_POINTER_COUNT; i++) {
				switch (i) {
				case 0:
					if (keyDrawables[i] != null) {
						keyDrawables[i] = drawables[0];
					}
					break;
				case 1:
					if (keyDrawables[i] != null) {
						keyDrawables[i] = drawables[i];
					}
					break;
				default:
					if (keyDrawables[i] != null && drawables.length - 1 >= i) {
						keyDrawables[i] = drawables[i];
					}
					break;
				}
			}
			this.backgroundColor = backgroundColor;
		} else {
			for (int i = 0; i < MAX_POINTER_COUNT; i++) {
				keyDrawables[i] = defaultKeyDrawables[i];
			}
			this.backgroundColor = -2763307;
		}
		// Text sizes depend on key padding, so they are reset and the padding re-read from slot 0.
		clearTextSizeCache();
		keyDrawables[0].getPadding(keyPadding);
	}

	public void setButtonFont(Typeface buttonFont) {
		clearTextSizeCache();
		buttonTypeface = buttonFont;
	}

	public void clearTextSizeCache() {
		// Resetting textSizeMultiChar to 1000 is what triggers the measuring pass on the next full
		// draw; the lock is the view instance.
		synchronized (this) {
			textSizeNormal = 1000;
			textSizeMultiChar = 1000;
			textSizeShifted = 1000;
			textSizeCache.clear();
		}
	}

	public void setBackgroundImage(String filePath, int opacity) {
		boolean needLayout = false;

		// check key button opacity
		if (buttonOpacity != opacity) {
			buttonOpacity = opacity;
			if (filePath == null) {
				buttonOpacity = 100;
			}
			needLayout = true;
		}

		// A null current path counts as a change even when filePath is also null.
		if (backgroundImagePath == null || !backgroundImagePath.equals(filePath)) {
			backgroundImagePath = filePath;

			// On a path change both stored bitmaps are recycled and the field cleared; the new
			// image is loaded later in onMeasure or drawKeyboard.
			if (backgroundBitmap != null) {
				if (!backgroundBitmap.isRecycled()) {
					BackgroundImageStore landscapeBackgroundImage = BackgroundImageStore
							.getInstance(this.context, true);
					landscapeBackgroundImage.recycleBitmap();

					BackgroundImageStore portraitBackgroundImage = BackgroundImageStore
							.getInstance(this.context, false);
					portraitBackgroundImage.recycleBitmap();
				}

				backgroundBitmap = null;
			}
			needLayout = true;
		}

		// Requesting layout lets onMeasure load the new image at the measured size.
		if (needLayout) {
			requestLayout();
		}
	}

	public static boolean isDigitChar(char aChar) {
		// Restricted to ASCII so digits from other scripts do not count.
		return aChar < 128 && Character.isDigit(aChar);
	}

	/*
	 * Whether the key hint starts with an ASCII digit.
	 */
	public static boolean startsWithDigit(MNKeyboardLayoutInflator.Key key) {
		if( key.hint != null &&
				key.hint.length() > 0 &&
				isDigitChar( key.hint.charAt(0) )) {
			return true;
		}

		return false;
	}

	/*
	 * Whether the key hint starts or ends with an ASCII digit.
	 */
	public static boolean isNumericKey(MNKeyboardLayoutInflator.Key key) {
		// Example: hint "a1" counts as numeric because its last character is a digit; hint "ab"
		// does not.
		return startsWithDigit(key)
				|| (key.hint != null &&
						key.hint.length() > 0
						&& isDigitChar(key.hint.charAt(key.hint.length()-1)));		
	}

	/*
	 * Hints are never shown on keys.
	 */
	public final boolean shouldShowHint() {
		return false;
	}

	public final boolean isLabelHidden(MNKeyboardLayoutInflator.Key key) {
		// When this returns true drawKeyboard draws the key's icon over the label, and showPreview
		// shows text instead of the icon.
		if (isNumericKey(key) || 
			(shouldShowHint() && key.label != null) ||
			ShiftAwareKeyboardInflator.isPopupKey(key)) {
			return true;
		}
		return false;
	}

	public final void cancelAllKeys() {
		for (TouchKeyTracker tracker : pointerTrackers) {
			// Each tracker drops its current key, and the preview is scheduled to hide.
			tracker.updateCurrentKey(NOT_A_KEY);
		}
		updatePreview(NOT_A_KEY, null);
	}

	public void setPopupParent(View v) {
		popupParent = v;
		popupParentSet = true;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
		// The preview is dismissed because its position depends on these offsets.
		previewPopup.dismiss();
	}

	public void clearWindowLocation() {
		// Forces window and popup positions to be looked up again on the next preview or mini
		// keyboard.
		windowLocation = null;
		popupLocation = null;
		previewTop = 0;
	}

	public final void drawKeyboard() {
		// The buffer is reallocated only when missing or when a size change left it with other
		// dimensions; Math.max keeps both sizes at least 1 because Bitmap.createBitmap rejects
		// zero.
		if (buffer == null || sizeChanged) {
			if (buffer == null ||
					(sizeChanged &&
					(buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()))) {
				final int width = Math.max(1, getWidth());
				final int height = Math.max(1, getHeight());
				buffer = Bitmap.createBitmap(
						width,
						height,
						Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(buffer);

				// An existing background image is reloaded at the new buffer size.
				if (backgroundBitmap != null) {
					BackgroundImageStore landscapeBackgroundImage =
							BackgroundImageStore.getInstance(
									this.context, true);
					landscapeBackgroundImage.recycleBitmap();

					BackgroundImageStore portraitBackgroundImage =
							BackgroundImageStore.getInstance(
									this.context, false);
					portraitBackgroundImage.recycleBitmap();
					
					final String backgroundImagePath = this.backgroundImagePath;
					backgroundBitmap = BackgroundImageStore.loadBackground(
							context,
							backgroundImagePath,
							width,
							height);
				}
			}
			// A new or resized buffer needs a full repaint.
			invalidateFully();
			sizeChanged = false;
		}

		final Canvas canvas = bufferCanvas;
		// Drawing is clipped to the dirty area; the restore at the end undoes the clip.
		canvas.save();
		canvas.translate(0, 0);
		canvas.clipRect(this.dirtyRect);

		if (keyboard == null) return;

		final Paint paint = this.paint;
		Drawable[] keyDrawables = this.keyDrawables;
		final Rect clipBounds = this.clipBounds;
		final Rect keyPadding = this.keyPadding;
		final int kbdPaddingLeft = getPaddingLeft();
		final int kbdPaddingTop = getPaddingTop();
		final MNKeyboardLayoutInflator.Key[] keys = this.keys;
		final MNKeyboardLayoutInflator.Key on = this.pressedKey;

		// A mini keyboard takes its parent's key drawables and background colour, so the popup
		// matches the keyboard it came from.
		if (popupParentSet) {
			keyDrawables = ((MNLogInKeyboardBaseView) popupParent).keyDrawables;

			this.backgroundColor = ((MNLogInKeyboardBaseView) popupParent).backgroundColor;
		}

		// key color
		paint.setColor(keyTextColor);

		// Draw keys
		boolean drawSingleKey = false;
		// A single-key redraw is chosen when the dirty clip lies within the pressed key's bounds
		// with one pixel of slack. Example: a key at (10, 20) sized 50 by 40 with no padding
		// accepts clips up to (9, 19)-(61, 61).
		if (on != null && canvas.getClipBounds(clipBounds)) {
			// Is clipRegion completely contained within the highlighted key?
			drawSingleKey = (on.x + kbdPaddingLeft - 1 <= clipBounds.left &&
					on.y + kbdPaddingTop - 1 <= clipBounds.top &&
					on.x + on.width + kbdPaddingLeft + 1 >= clipBounds.right &&
					on.y + on.height + kbdPaddingTop + 1 >= clipBounds.bottom);
		}

		// measure
		if (!drawSingleKey && this.textSizeMultiChar == 1000) {
			// Measuring runs only after the sizes were reset to 1000 and finds, per category, the
			// smallest size that fits every key in it: private-use labels, multi-character labels
			// of function or enter keys, and the rest.
			int keyCount = keys.length;

			Paint textPaint = new Paint(paint);
			int from = 0;
			// When key 0 is shorter than key 10 the first ten keys are taken as a shorter top row
			// and left out of measuring.
			boolean skipTopRow = keyCount > 10 && keys[0].height < keys[10].height;
			if (skipTopRow) {
				from = 10; // skip top row
			}
			for (int i = from; i < keyCount; i++) {
				MNKeyboardLayoutInflator.Key key = keys[i];
				final String keyLabel = key.label == null ? null : toDisplayCase(key.label).toString();
				if (keyLabel != null && key.activeIconId == 0
						&& key.width > 0 && key.height > 0 && key.pressable) {
					boolean cjkText = keyLabel.length() > 0 && isPrivateUseCode(keyLabel.charAt(0));
					final Typeface typeface = cjkText ? cjkTypeface : buttonTypeface;

					// Other multi-character labels with one code are not measured here; they are
					// sized key by key when drawn.
					if (keyLabel.length() > 1 && key.codes.length < 2) {
						if (!isFunctionKeyCode(key.codes[0]) && !isEnterLabel(key)) {
							continue;
						}
					}
					textPaint.setTypeface(typeface);

					int width = key.width - (keyPadding.left + keyPadding.right);
					int height = key.height;
					height -= (keyPadding.top + keyPadding.bottom);

					float fontScale = 1f;
					if (fontScaleMode != FONT_SIZE_LARGE && !cjkText) {
						fontScale = 0.8f;
					}

					final int textSize = measureTextSize(textPaint, keyLabel, width, height, fontScale);

					if (cjkText) {
						if (textSizeShifted > textSize) {
							textSizeShifted = textSize;
						}
					} else if (keyLabel.length() > 1 && key.codes.length < 2) {
						if (textSizeMultiChar > textSize) {
							textSizeMultiChar = textSize;
						}
					} else {
						if (textSizeNormal > textSize) {
							textSizeNormal = textSize;
						}
					}
				}
			}
		}
		// A background recycled by BackgroundImageStore is reloaded at the keyboard's padded size;
		// a single-key redraw copies only the dirty part of it.
		if (backgroundBitmap != null) {
			if (backgroundBitmap.isRecycled()) {
				final int width = getPaddingLeft() + keyboard.getMinWidth() + getPaddingRight();
				final int height = getPaddingTop() + keyboard.getHeight() + getPaddingBottom();
				backgroundBitmap = BackgroundImageStore.loadBackground(
						context,
						backgroundImagePath,
						width,
						height);
			}
			if (drawSingleKey) {
				canvas.drawBitmap(backgroundBitmap, this.dirtyRect, this.dirtyRect, null);
			} else {
				canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			}
		} else {
			// Zero background colour clears the buffer to transparent, since CLEAR mode ignores
			// the colour argument.
			if (this.backgroundColor != 0) {
				canvas.drawColor(backgroundColor);
			} else {
				canvas.drawColor(-2763307, PorterDuff.Mode.CLEAR);
			}
		}

		for (MNKeyboardLayoutInflator.Key key : keys) {
			if (drawSingleKey && on != key) {
				// key is not underlapped
				continue;
			}
			
			if (key.width <= 0 || key.height <= 0 || !key.pressable) {
				// key is to be skipped
				continue;
			}

			// Get the drawable state for this key
			final int[] drawableState = key.getCurrentDrawableState();
			// key.keyBackgroundId selects one of the three background slots.
			keyDrawables[key.keyBackgroundId].setState(drawableState);

			// Switch the character to uppercase if shift is pressed.
			String label = key.label == null
			        ? null
			        : toDisplayCase(key.label).toString();
			Rect iconBounds = keyDrawables[key.keyBackgroundId].getBounds();
			// Bounds are reset only when the key size differs, since many keys share the same
			// drawable.
			if (key.width != iconBounds.right ||
					key.height != iconBounds.bottom) {
				keyDrawables[key.keyBackgroundId].setBounds(
						0,
						0,
						key.width,
						key.height);
			}
			// Drawing happens in key-local coordinates; the translation is undone after the icon.
			canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
			keyDrawables[key.keyBackgroundId].draw(canvas);

			boolean shouldDrawIcon = true;
			if (label != null) {
				// For characters, use large font. For labels like "Done", use smaller font.
				int labelSize;
				
				boolean cjkText = label.length() > 0 && isPrivateUseCode(label.charAt(0));
				final Typeface typeface = cjkText ? cjkTypeface : buttonTypeface;
				
				// Multi-character labels of single-code keys and keys with an active icon get the
				// shared multi-character size when they are function or enter keys, otherwise
				// their own fitted size capped at the normal size; single characters use the
				// normal size, and private-use labels switch to textSizeShifted below.
				if ((label.length() > 1 && key.codes.length < 2) || key.activeIconId != 0) {
					// key.codes must have at least one entry here.
					if (isFunctionKeyCode(key.codes[0]) || isEnterLabel(key)) {
						labelSize = textSizeMultiChar;
						paint.setTypeface(typeface);
					} else {
						final int keyWidth = key.width - (keyPadding.left + keyPadding.right);
						final int keyHeight = key.height - (keyPadding.top + keyPadding.bottom);

						paint.setTypeface(typeface);

						float fontScale = 1f;
						if (fontScaleMode != FONT_SIZE_LARGE && !cjkText) {
							fontScale = 0.8f;
						}

						final int size = measureTextSize(paint, label, keyWidth, keyHeight, fontScale);

						labelSize = size > textSizeNormal ? textSizeNormal : size;
					}
				} else {
					labelSize = textSizeNormal;
					paint.setTypeface(typeface);
				}

				if (cjkText) {
					labelSize = textSizeShifted;
				}
				paint.setTextSize(labelSize);

				// The baseline is the key's padded centre plus 0.55 of the cap height of H.
				// Example: height 80, no padding, cap height 20 gives a baseline at 11 + 40 = 51.
				Integer cachedHeight = this.textSizeCache.get(labelSize);
				final int capHeight;
				if (cachedHeight != null) {
					capHeight = cachedHeight;
				} else {
					final Rect bounds = new Rect();
					paint.getTextBounds("H", 0, 1, bounds);
					capHeight = bounds.height();
					this.textSizeCache.put(labelSize, capHeight);
				}

				// Private-use labels get a fixed 1-pixel shadow; others use shadowRadius only when
				// showShadowOnKey is set.
				if (shadowEnabled) {
					if (cjkText) {
						paint.setShadowLayer(1f, 0, 0, shadowColor);
					} else {
						paint.setShadowLayer(
								showShadowOnKey ? shadowRadius : 1f,
								0,
								0,
								shadowColor);
					}
				}

				// Draw the label
				canvas.drawText(
						label,
						(key.width + keyPadding.left - keyPadding.right) / 2,
						(capHeight * 0.55f)
								+ (key.height + keyPadding.top - keyPadding.bottom) / 2,
						paint);

				// Corner symbols are drawn only when symbols are enabled, the key has at most two
				// codes, and the label is outside the private-use range. keyboardController must be
				// set.
				if (showSymbolOnKey && key.codes.length <= 2 && !cjkText) {
					// Draw the long-press symbol in the key corner

					final float longPressRatio = 0.3f;

					if (shadowEnabled) {
						paint.setShadowLayer(showShadowOnKey ? 1.5f : 1f, 0, 0, shadowColor);
					}

					char symbol = KeyboardController.getAutomataEngine().getMappedLongKey(
							key.codes[0],
							keyboardMode,
							keyboardController.keyCodeValue,
							keyboardController.hangulLayout,
							keyboardController.usesHangulKeys());

					// Corner symbol size is 30 percent of the padded key height. Example: height
					// 80 with top and bottom padding 10 gives 18 pixels, centred 9 pixels plus the
					// right padding in from the right edge.
					final int longSymbolTextSize = (int) ((key.height - (keyPadding.bottom + keyPadding.top)) * longPressRatio);
					final int labelXPos = key.width - (longSymbolTextSize / 2 + keyPadding.right);
					final float labelYPos = 0.55f * longSymbolTextSize + keyPadding.top;

					paint.setTextSize(longSymbolTextSize);
					paint.setTypeface(buttonTypeface);

					// A symbol of 0 means the engine has no long-press character for this key.
					if (symbol == 0) {
						// no long-press symbol: mark keys that have a hint or popup
						if ((key.hint != null && key.hint.length() > 0)
								|| key.popupName != null) {
							canvas.drawText("…", labelXPos, labelYPos, paint);
						}
					} else {
						canvas.drawText(String.valueOf(symbol), labelXPos, labelYPos + 2, paint);
					}
				}

				// Turn off drop shadow
				paint.setShadowLayer(0, 0, 0, 0);

				// An icon is drawn after a label only when that label counts as hidden.
				shouldDrawIcon = isLabelHidden(key);

			}

			// Draw icon
			if (key.icon != null && shouldDrawIcon) {
				int drawableX, drawableY;
				int drawableWidth, drawableHeight;
				// Numeric, hint and popup keys stretch the icon across the whole key; others
				// centre it at its intrinsic size inside the padding.
				if (isNumericKey(key) || shouldShowHint() || ShiftAwareKeyboardInflator.isPopupKey(key)) { // have to draw fullsize icon
					drawableWidth = key.width;
					drawableHeight = key.height;
					drawableX = 0;
					drawableY = -1;
				} else {
					drawableWidth = key.icon.getIntrinsicWidth();
					drawableHeight = key.icon.getIntrinsicHeight();
					drawableX = (key.width + keyPadding.left - keyPadding.right - drawableWidth) / 2;
					drawableY = (key.height + keyPadding.top - keyPadding.bottom - drawableHeight) / 2;
				}

				canvas.translate(drawableX, drawableY);
				key.icon.setBounds(0, 0, drawableWidth, drawableHeight);
				key.icon.draw(canvas);
				canvas.translate(-drawableX, -drawableY);

			}
			canvas.translate(-key.x - kbdPaddingLeft, -key.y - kbdPaddingTop);

		}
		
		// Clearing the pressed key keeps a later full redraw from being taken for a single-key
		// one.
		this.pressedKey = null;
		
		if (this.miniKeyboard != null) {
			paint.setShadowLayer(0, 0, 0, 0);
			// Alpha goes in the top byte with zero RGB, giving black. Example: dimAlpha 0.5 gives
			// 127 << 24.
			paint.setColor(((int)(255 * dimAlpha)) << 24);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}

		canvas.translate(0, 0);
		canvas.restore();
		// The buffer is now current, so onDraw copies it without repainting until something marks
		// it dirty.
		this.bufferDirty = false;
		this.dirtyRect.setEmpty();
	}

	// Returns the text size that fits the text into the given box, scaled by fontScale.
	public int measureTextSize(Paint textPaint, String text, int width, int height,
			float fontScale) {

		textPaint.setTextSize(100);

		Rect bound = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bound);

		float baseline = -1.0f * textPaint.ascent();
		int height1 = (int) (textPaint.descent() + baseline);

		// For text with zero-width bounds the float division gives infinity, so the height ratio
		// decides.
		return (int) (Math.min((float) (width * 100) / (bound.right - bound.left),
				(float) (height * 100) / height1) * fontScale);
	}

	/*
	 * KeyActionListener
	 */
	@Override
	public boolean isMultiTouchEnabled() {
		return multiTouch;
	}

	@Override
	public void invalidateKey(MNKeyboardLayoutInflator.Key key) {
		if (key == null) {
			return;
		}

		// Remembering the key lets drawKeyboard repaint only this key.
		this.pressedKey = key;
		final Rect dirtyRect = this.dirtyRect;
		dirtyRect.union(key.x + getPaddingLeft(), key.y + getPaddingTop(),
		        key.x + key.width + getPaddingLeft(),
		        key.y + key.height + getPaddingTop());
		// The buffer is repainted at once and only the key's area is then invalidated, so onDraw
		// copies a buffer that is already current.
		drawKeyboard();

		invalidate(
		        key.x + getPaddingLeft(), key.y + getPaddingTop(),
		        key.x + key.width + getPaddingLeft(),
		        key.y + key.height + getPaddingTop());
	}

	@Override
	public void updatePreview(int keyIndex, TouchKeyTracker tracker) {
		int oldKeyIndex = previousKeyIndex;
		previousKeyIndex = keyIndex;
		if (keyboard instanceof ShiftAwareKeyboardInflator)
			((ShiftAwareKeyboardInflator) keyboard).isCompact();

		boolean isSpace = false;
		if (tracker != null) {
			MNKeyboardLayoutInflator.Key key = tracker.getKey(keyIndex);
			isSpace = key != null && key.codes[0] == 32;

			if (!isSpace) {
				MNKeyboardLayoutInflator.Key prevKey = tracker.getKey(oldKeyIndex);
				isSpace = prevKey != null && prevKey.codes[0] == 32;
			}

		}

		// Show the preview popup if the parameters have changed.
		if (oldKeyIndex != keyIndex && previewEnabled) {

			// With no key under the finger, a pending show is cancelled and a visible preview
			// hides after previewDismissDelay.
			if (keyIndex == NOT_A_KEY) {
				this.handler.removeMessages(MSG_SHOW_PREVIEW);

				KeyMessageHandler handler = this.handler;
				long delay = previewDismissDelay;

				if (previewPopup.isShowing()) {
					handler.sendMessageDelayed(
							handler.obtainMessage(STOP_SHOW_PREVIEW),
							delay);
				}
			} else if (tracker != null) {
				// Moving onto another key while the preview is visible updates it at once;
				// otherwise showing waits previewDelay. Example: sliding across keys keeps one
				// preview moving without paying the delay again.
				KeyMessageHandler handler = this.handler;
				long delay = previewDelay;

				handler.removeMessages(MSG_SHOW_PREVIEW);
				if (previewPopup.isShowing() &&
						previewText.getVisibility() == View.VISIBLE) {
					showPreview(keyIndex, tracker);
				} else {
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_SHOW_PREVIEW, keyIndex, 0, tracker),
							delay);
				}
			}
		}
	}

	/**
	 * The swipe forwarders need a listener to be set.
	 */
	public void onSwipeLeft() {
		this.keyActionListener.onSwipeLeft();
	}

	public void onSwipeRight() {
		this.keyActionListener.onSwipeRight();
	}

	public void onSwipeUp() {
		this.keyActionListener.onSwipeUp();
	}

	public void onSwipeDown() {
		this.keyActionListener.onSwipeDown();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Popups, pending messages and the buffer are released when the view leaves its window.
		releaseResources();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Repaints the buffer only when something marked it dirty; otherwise the existing bitmap
		// is copied as is.
		if (this.bufferDirty || this.buffer == null || sizeChanged) {
			drawKeyboard();
		}
		canvas.drawBitmap(buffer, 0, 0, null);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width, height;
		if (keyboard == null) {
			width = getPaddingLeft() + getPaddingRight();
			height = getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(width, height);
		} else {
			// Width is the keyboard's minimum width plus padding, but the offered size wins when
			// it is below that width plus 10. Example: minimum 700, padding 20, offered 725: 725 <
			// 730, so the width is 725.
			width = keyboard.getMinWidth() + getPaddingLeft() + getPaddingRight();
			if (MeasureSpec.getSize(widthMeasureSpec) < width + 10) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			height = getPaddingTop() + keyboard.getHeight() + getPaddingBottom();
			setMeasuredDimension(width, height);

			if (miniKeyboard != this) {
				// Reload background if landscape/portrait layout is changed.
				String imagePath = backgroundImagePath;

				// The background is reloaded when the image file exists and the bitmap is missing,
				// recycled or of a different width.
				if (imagePath != null && isBackgroundFile(imagePath)) {
					if (backgroundBitmap == null ||
							(backgroundBitmap.isRecycled()
									|| backgroundBitmap.getWidth() != width)) {

						if (backgroundBitmap != null &&
								!backgroundBitmap.isRecycled()) {
							BackgroundImageStore landscapeBackgroundImage =
									BackgroundImageStore.getInstance(
											this.context, true);
							landscapeBackgroundImage.recycleBitmap();

							BackgroundImageStore portraitBackgroundImage =
									BackgroundImageStore.getInstance(
											this.context, false);
							portraitBackgroundImage.recycleBitmap();
						}

						backgroundBitmap = null;

						backgroundBitmap = BackgroundImageStore
						        .loadBackground(
						                context,
						                backgroundImagePath,
						                width,
						                height);
					}
				}

			}
		}

		// Makes background drawables semi transparent
		int alpha = getButtonOpaque();
		Drawable[] keyDrawables = this.keyDrawables;
		// Opacity percent becomes a 0 to 255 alpha; 60 percent gives 153.
		int scaledAlpha = alpha * 255 / 100;
		for (int i = 0; i < 3; i++) {
			keyDrawables[i].setAlpha(scaledAlpha);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Release buffer, just in case the new screen is smaller
		buffer = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {

		// disable key based input processing
		if (this.blockTouch) {
			// While touch is blocked, events are consumed without any key handling.
			return true;
		}

		final int action = me.getAction() & MotionEvent.ACTION_MASK;
		final int pointerCount = me.getPointerCount();
		final int oldPointerCount = this.pointerCount;
		this.pointerCount = pointerCount;

		// Without multi-touch support, events are ignored while two or more pointers stay down
		// across consecutive events.
		if (multiTouch == false &&
				pointerCount > 1 &&
				oldPointerCount > 1) {
			return true;
		}

		// Track the last few movements to look for spurious swipes.
		velocityTracker.addMovement(me);

		// A recognised fling cancels key presses, key repeat and any pending long press, so the
		// swipe does not also type.
		if (miniKeyboard == null && gestureDetector != null &&
				gestureDetector.onTouchEvent(me)) {
			cancelAllKeys();
			KeyMessageHandler handler = this.handler;
			handler.repeating = false;
			handler.removeMessages(MSG_REPEAT);
			handler.removeMessages(MSG_LONGPRESS);
			return true;
		}

		final long eventTime = me.getEventTime();
		// Pointer index comes from the action bits; for plain down, move and up it is 0.
		final int index = (me.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)
		        >> (MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		final int id = me.getPointerId(index);
		int x = (int) me.getX(index);
		int y = (int) me.getY(index);

		// While a mini keyboard is open every event is consumed here; only the pointer that opened
		// it is forwarded, as a single-pointer event shifted into mini keyboard coordinates.
		if (miniKeyboard != null) {
			int miniKeyboardPointerIndex = me.findPointerIndex(this.activePointerId);

			if (miniKeyboardPointerIndex >= 0 &&
					miniKeyboardPointerIndex < pointerCount) {
				MotionEvent translated = createMotionEvent(
						action,
						(int) me.getX(miniKeyboardPointerIndex),
						(int) me.getY(miniKeyboardPointerIndex) + 0,
						eventTime);

				miniKeyboard.onTouchEvent(translated);
				// Recycled because createMotionEvent takes it from MotionEvent.obtain.
				translated.recycle();
			}

			return true;
		}

		// During key repeat, moves are ignored, and a second pointer on a non-modifier key stops
		// the repeat.
		if (handler.repeating) {
			if (action == MotionEvent.ACTION_MOVE) {
				return true;
			}

			TouchKeyTracker tracker = getPointerTracker(id);

			if (pointerCount > 1 &&
					!tracker.isCurrentModifier()) {
				this.handler.repeating = false; // stop keyrepeat
				KeyMessageHandler handler = this.handler;
				handler.repeating = false;
				handler.removeMessages(MSG_REPEAT);
			}
		}

		// Single-touch devices drive tracker 0: going from two pointers to one presses down again
		// at the remaining pointer, going from one to two releases at the last touched position,
		// and steady single touch passes the action through.
		if (multiTouch == false) {
			TouchKeyTracker tracker = getPointerTracker(0);

			if (pointerCount == 1 && oldPointerCount == 2) {
				tracker.onTouchDown(x, y, eventTime);
			} else if (pointerCount == 2 && oldPointerCount == 1) {
				TouchKeyTracker.TouchState touchState = tracker.touchState;
				tracker.onTouchUp(
						touchState.touchX,
						touchState.touchY,
						eventTime);
			} else if (pointerCount == 1 && oldPointerCount == 1) {
				tracker.handleMessage(action, x, y, eventTime);
			}

			return true;
		}

		// A move carries every pointer, so each tracker is updated.
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < pointerCount; i++) {
				int pointerId = me.getPointerId(i);
				TouchKeyTracker tracker = getPointerTracker(pointerId);
				tracker.onTouchMove(
						(int) me.getX(i),
						(int) me.getY(i) - 0);
			}
		} else {
			TouchKeyTracker tracker = getPointerTracker(id);

			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				// Pressing a modifier key first releases every other active pointer.
				if (tracker.isModifierKey(
						tracker.keyDetector.getKeyIndex(x, y, null))) {
					// A modifier key releases all other active pointers.
					activePointers.releaseExcept(null, eventTime);
				}

				tracker.onTouchDown(x, y, eventTime);
				activePointers.pointers.add(tracker);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				// Releasing a non-modifier key first releases the non-modifier keys pressed before
				// it, in press order, marking them suppressed; modifiers stay held. Example:
				// active [Shift, A, B] with B lifted: Shift is skipped, A is released and removed,
				// and the loop stops at B.
				if (!tracker.isCurrentModifier()) {
					// Release the non-modifier pointers pressed before this one.
					boolean foundId = false;
					for (int i=this.activePointers.pointers.size()-1; i>=0 ; i--) {
						if (this.activePointers.pointers.get(i) == tracker) {
							foundId = true;
							break;
						}
					}

					if (foundId && this.activePointers.pointers != null && this.activePointers.pointers.size() > 0) {
						int nbPressed = 0;
						while (this.activePointers.pointers.size() != 0) {
							TouchKeyTracker pressed = this.activePointers.pointers.get(nbPressed);
							if (pressed == tracker) {
								break;
							}

							if (pressed.isCurrentModifier()) {
								nbPressed++;
								continue;
							}

							TouchKeyTracker.TouchState touchState = pressed.touchState;
							pressed.onTouchUp(
									touchState.touchX,
									touchState.touchY,
									eventTime);
							pressed.suppressed = true;
							this.activePointers.pointers.remove(nbPressed);
						}
					}
				} else {
					// Releasing a modifier releases every other active pointer.
					activePointers.releaseExcept(tracker, eventTime);
				}

				tracker.onTouchUp(x, y, eventTime);
				activePointers.pointers.remove(tracker);
				break;

			// Cancel drops the key without sending it.
			case MotionEvent.ACTION_CANCEL:
				tracker.cancelTouch();
				activePointers.pointers.remove(tracker);
			}
		}

		return true;
	}

	public static class ActivePointers {
		/**
		 * Trackers in the order their pointers went down.
		 */
		public LinkedList<TouchKeyTracker> pointers;

		public ActivePointers() {
			this.pointers = new LinkedList<TouchKeyTracker>();
		}

		/**
		 * Releases each tracker except kept at its last position, marks it suppressed, and leaves
		 * only kept in the list; with kept null the list ends empty.
		 */
		public void releaseExcept(TouchKeyTracker kept, long eventTime) {
			// Release active pointers.
			for (TouchKeyTracker pressed : this.pointers) {
				if (pressed == kept) {
					continue;
				}

				TouchKeyTracker.TouchState touchState = pressed.touchState;
				pressed.onTouchUp(
						touchState.touchX,
						touchState.touchY,
						eventTime);
				pressed.suppressed = true;
			}

			this.pointers.clear();
			if (kept != null) {
				this.pointers.add(kept);
			}
		}
	}

	public final boolean isEnterLabel(MNKeyboardLayoutInflator.Key key) {
		// Needs a non-null label; a label longer than one character on a key whose first code is
		// '\n' counts as an enter key.
		return key.label.length() > 1 && 
				key.codes[0] == '\n';
	}

	public final MotionEvent createMotionEvent(
					int action,
					int x,
					int y,
					long eventTime) {
		// Uses downTime from the injected down event so forwarded events belong to the same
		// gesture; the offsets move parent coordinates into the mini keyboard.
		return MotionEvent.obtain(
		        this.downTime,
		        eventTime,
		        action,
		        x - this.miniKeyboardOffsetX,
		        y - this.miniKeyboardOffsetY,
		        0);
	}

	public final TouchKeyTracker getPointerTracker(final int id) {
		final ArrayList<TouchKeyTracker> pointers = this.pointerTrackers;
		final MNKeyboardLayoutInflator.Key[] keys = this.keys;
		final OnKeyboardActionListener listener = keyActionListener;

		// Create pointer trackers until we can get 'id+1' trackers
		for (int i = pointers.size(); i <= id; i++) {
			// Example: id 2 with an empty list creates trackers 0, 1 and 2, so the list index
			// equals the pointer id.
			final TouchKeyTracker tracker = new TouchKeyTracker(
					i,
					handler,
					this.proximityDetector,
					this,
					getResources());
			if (keys != null) {
				tracker.setKeyboard(keys, this.keyOffset);
			}
			if (listener != null) {
				tracker.actionListener = listener;
			}
			pointers.add(tracker);
		}

		return pointers.get(id);
	}

	public CharSequence toDisplayCase(CharSequence candidate) {
		// Shifted labels of one or two characters that start lowercase are upper-cased in the
		// keyboard locale. Example: "a" becomes "A", while "abc" stays as is. A keyboard must be
		// set.
		return this.keyboard.isShifted()
				&& (candidate != null)
				&& candidate.length() < 3
				&& Character.isLowerCase(candidate.charAt(0))
				? candidate.toString().toUpperCase(getKeyboardLocale())
						: candidate;
	}

	public final void showPreview(final int keyIndex, final TouchKeyTracker tracker) {
		final MNKeyboardLayoutInflator.Key key = tracker.getKey(keyIndex);
		if (key == null) {
			return;
		}

		boolean needIconChange = false;
		// Keys with an icon and a visible label preview the hint icon if present, else the icon,
		// with no text.
		if (key.icon != null
				&& !isLabelHidden(key)) {
			needIconChange = true;
		}
		if (needIconChange) {
			this.previewText.setCompoundDrawables(
					null,
					null,
					null,
					key.hintIcon != null ? key.hintIcon : key.icon);
			this.previewText.setText(null);
		} else {
			this.previewText.setCompoundDrawables(null, null, null, null);

			final CharSequence label;
			// Multi-code keys preview the code at repeatIndex, or the first code while repeatIndex
			// is negative.
			if (tracker.hasMultipleCodes) {
				final StringBuilder buf = tracker.stringBuffer;

				buf.setLength(0);
				buf.append(
				        (char) key.codes[tracker.repeatIndex < 0
				                ? 0
				                : tracker.repeatIndex]);
				label = tracker.stringBuffer;

			} else {
				label = key.label;
			}

			this.previewText.setText(toDisplayCase(label));

			// Private-use labels use the private-use typeface; multi-character labels of
			// single-code keys use the smaller keyTextSize.
			if (key.label != null && key.label.length() > 0
					&& isPrivateUseCode(key.label.charAt(0))) {
				this.previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewTextSize);
				this.previewText.setTypeface(cjkTypeface);
			} else if (key.label.length() > 1 && key.codes.length < 2) {
				this.previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyTextSize);
				this.previewText.setTypeface(buttonTypeface);
			} else {
				this.previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewTextSize);
				this.previewText.setTypeface(buttonTypeface);
			}
		}

		this.previewText.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The popup is at least the key width plus the preview's own padding and is centred over
		// the key. Example: key at x 100, width 60, popup 80 gives x 90.
		final int popupWidth = Math.max(
		        this.previewText.getMeasuredWidth(),
		        key.width + this.previewText.getPaddingLeft()
		                + this.previewText.getPaddingRight());
		final int popupHeight = this.previewHeight;
		ViewGroup.LayoutParams lp = this.previewText.getLayoutParams();
		if (lp != null) {
			lp.width = popupWidth;
			lp.height = popupHeight;
		}
		int popupPreviewX = key.x - (popupWidth - key.width) / 2;
		// Raised by its full height above the key, then moved down by labelOffset.
		int popupPreviewY = key.y - popupHeight + this.labelOffset;

		this.handler.removeMessages(STOP_SHOW_PREVIEW);
		// Window and screen positions are looked up once and cached until clearWindowLocation.
		if (this.windowLocation == null) {
			this.windowLocation = new int[2];
			getLocationInWindow(this.windowLocation);
			this.windowLocation[0] += offsetX;
			this.windowLocation[1] += offsetY;

			int[] tmpXY = new int[2];
			this.getLocationOnScreen(tmpXY);
			screenTop = tmpXY[1];
		}

		if (key.popupName != null) {
			this.previewText.getBackground()
			        .setState(LONG_PRESSABLE_STATE);
		} else {
			this.previewText.getBackground().setState(
			        EMPTY_STATE_SET);
		}

		popupPreviewX += windowLocation[0];
		popupPreviewY += windowLocation[1];
		// If the preview would go above the screen, move it sideways and below its top.
		if (screenTop + popupPreviewY < 0) {
			// Example: a 60-pixel key shifts the preview 150 pixels sideways.
			if (key.x + key.width <= getWidth() / 2) {
				// user is on the left side of the screen, move preview to the right
				popupPreviewX += (int) (key.width * 2.5);
			} else {
				// user is over on the right, move preview to the left
				popupPreviewX -= (int) (key.width * 2.5);
			}
			// Moving down by popupHeight puts the preview's top at the key's top plus labelOffset.
			popupPreviewY += popupHeight;
		}
		// A visible preview is moved in place; otherwise it is sized and shown, with any exception
		// from showing ignored.
		if (this.previewPopup.isShowing()) {
			this.previewPopup.update(popupPreviewX, popupPreviewY, popupWidth, popupHeight);
		} else {
			this.previewPopup.setWidth(popupWidth);
			this.previewPopup.setHeight(popupHeight);
			try {
				this.previewPopup.showAtLocation(this.popupParent, Gravity.NO_GRAVITY, popupPreviewX, popupPreviewY);
			} catch (Exception e) {
			}
		}
		// Stored so showMiniKeyboard can align certain popups with the preview.
		this.previewTop = popupPreviewY;
		this.previewText.setVisibility(VISIBLE);
	}

	public static final int MSG_SHOW_PREVIEW = 1;
	public static final int MSG_REPEAT = 3;
	public static final int MSG_LONGPRESS = 4;

	// Handles delayed preview, key repeat and long press messages
	public class KeyMessageHandler extends Handler {
		/**
		 * True while MSG_REPEAT keeps re-posting itself; onTouchEvent reads it to ignore moves
		 * during repeat.
		 */
		public boolean repeating;

		public void cancelDismiss() {
			removeMessages(STOP_SHOW_PREVIEW);
		}

		public void cancelRepeat() {
			repeating = false;
			removeMessages(MSG_REPEAT);
		}

		public void cancelLongPress() {
			removeMessages(MSG_LONGPRESS);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LONGPRESS: {
				TouchKeyTracker tracker = (TouchKeyTracker) msg.obj;
				int longPressKeyIndex = msg.arg1;
				// Long press opens a mini keyboard only when a popup layout is configured and the
				// key has a popup; the tracker is then suppressed and dropped from the active
				// list, and its pointer id is kept so its later events go to the popup.
				if (miniKeyboardLayoutId != 0) {
					MNKeyboardLayoutInflator.Key longPressKey = tracker.getKey(longPressKeyIndex);
					if (longPressKey != null && showMiniKeyboard(longPressKey)) {
						cancelAllKeys();
						activePointerId = tracker.pointerId;
						tracker.suppressed = true;
						activePointers.pointers.remove(tracker);
					}
				}
				break;
			}
			case MSG_REPEAT: {
				// invoke the onKey event instantly.
				TouchKeyTracker tracker = (TouchKeyTracker) msg.obj;

				int repeatKeyIndex = msg.arg1;

				final MNKeyboardLayoutInflator.Key repeatKey = tracker
				        .getKey(repeatKeyIndex);

				if (repeatKey != null) {
					// Fires the key with an event time of -1, then schedules the next repeat after
					// keyRepeatInterval; the chain runs until cancelRepeat or a removeMessages
					// call stops it.
					tracker.fireKey(
					        repeatKeyIndex,
					        repeatKey.x,
					        repeatKey.y,
					        -1l);
				}

				msg = this.obtainMessage(MSG_REPEAT, repeatKeyIndex, 0, tracker);

				repeating = true;
				sendMessageDelayed(msg, keyRepeatInterval);
				break;
			}

			case MSG_SHOW_PREVIEW:
				showPreview(msg.arg1, (TouchKeyTracker) msg.obj);
				break;
			case STOP_SHOW_PREVIEW:
				previewPopup.dismiss();
				break;
			}

		}
	};

	public boolean closeMiniKeyboardIfShowing() {
		if (this.miniKeyboardPopup.isShowing()) {
			dismissMiniKeyboard();
			return true;
		}

		return false;
	}

	public boolean showMiniKeyboard(final MNKeyboardLayoutInflator.Key key) {
		// Keys without a popup layout name open nothing.
		if (key.popupName == null) {
			return false;
		}

		// Popup views are inflated once per key and reused from the cache.
		View popupResId = this.popupViewCache.get(key);
		if (popupResId == null) {
			String popupLayout = key.popupName;
			LayoutInflater inflater = (LayoutInflater) getContext()
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupResId = inflater
			        .inflate(miniKeyboardLayoutId, null);

			if (popupResId == null) {
				throw new NullPointerException();
			}

			MNLogInKeyboardBaseView miniKeyboard = (MNLogInKeyboardBaseView) popupResId
			        .findViewById(R.id.MNLogInKeyboardBaseView);

			// Mini keyboard keys are reported through a KeyboardActionListener built on this view.
			miniKeyboard.setOnKeyboardActionListener(new KeyboardActionListener(this));

			// Nearest-key lookup with the slide allowance, and no fling detection.
			miniKeyboard.proximityDetector = new KeyNearestFinder(this.slideAllowance);
			miniKeyboard.gestureDetector = null;

			MNKeyboardLayoutInflator layout;

			// Keys with a hint build the popup layout from that hint and this view's horizontal
			// padding; others use the named layout alone.
			if (key.hint != null) {
				layout = new MNKeyboardLayoutInflator(getContext(),
				        popupLayout,
				        0,
						key.hint,
						-1,
						getPaddingLeft() + getPaddingRight(),
						0,
						-1
				);

			} else {
				layout = new MNKeyboardLayoutInflator(getContext(), popupLayout, 0, 0, -1);
			}

			miniKeyboard.setKeyboard(layout, -1, -1, keyboardController);
			// Makes the mini keyboard draw with this view's key drawables and background colour.
			miniKeyboard.setPopupParent(this);

			// Measured against this view's size so its width and height are known for placement.
			popupResId.measure(
			        MeasureSpec.makeMeasureSpec(
			                getWidth(),
			                MeasureSpec.AT_MOST),
			        MeasureSpec.makeMeasureSpec(
			                getHeight(),
			                MeasureSpec.AT_MOST));
			this.popupViewCache.put(key, popupResId);
		}
		this.miniKeyboard = (MNLogInKeyboardBaseView) popupResId
		        .findViewById(R.id.MNLogInKeyboardBaseView);

		if (this.popupLocation == null) {
			this.popupLocation = new int[2];
			getLocationInWindow(this.popupLocation);
		}

		List<MNKeyboardLayoutInflator.Key> keys = this.miniKeyboard.getKeyboard().getKeys();
		// Width of the popup's first key drives the horizontal alignment below.
		int keyWidth = keys.size() > 0
		        ? keys.get(0).width
		        : 0;

		boolean isNumericDigitPopup = key.hint != null && key.hint.length() > 1
		        && startsWithDigit(key);

		int popupPreferredXPos = key.x + this.popupLocation[0]
		        + getPaddingLeft();
		// Numeric-hint popups start where the key ends: their first key slot ends at the key's
		// right edge. Other popups end over the key: the rightmost key-width slot inside the right
		// padding starts at the key's left edge.
		if (isNumericDigitPopup) {
			popupPreferredXPos += key.width - keyWidth - popupResId
			        .getPaddingLeft();
		} else {
			popupPreferredXPos -= popupResId
			        .getMeasuredWidth()
			        - keyWidth
			        - popupResId.getPaddingRight();
		}
		// The popup's content bottom, inside its bottom padding, lines up with the key's top.
		int popupPreferredYPos = key.y + this.popupLocation[1]
		        + getPaddingTop()
		        - popupResId.getMeasuredHeight()
		        + popupResId.getPaddingBottom();

		if (this.previewEnabled) {
			// When the first popup key has both edge-flag bits 4 and 8 set, the popup is placed at
			// the preview's last top instead.
			boolean under = (keys.size() != 0)
			        && ((keys.get(0).edgeFlags
			                & 4) != 0)
			        && ((keys.get(0).edgeFlags
			                & 8) != 0);

			if (under) {
				popupPreferredYPos = previewTop;
			}
		}

		int popupX = popupPreferredXPos;

		// Horizontal position is clamped into this view's measured width.
		if (popupX < 0) {
			popupX = 0;
		} else if (popupX > getMeasuredWidth()
		        - popupResId.getMeasuredWidth()) {
			popupX = getMeasuredWidth()
			        - popupResId.getMeasuredWidth();
		}

		// These offsets turn parent coordinates into mini keyboard coordinates for forwarded
		// events.
		this.miniKeyboardOffsetX = popupX
		        + popupResId.getPaddingLeft()
		        - this.popupLocation[0];
		this.miniKeyboardOffsetY = popupPreferredYPos
		        + popupResId.getPaddingTop()
		        - this.popupLocation[1];

		this.miniKeyboard.setOffset(popupX, popupPreferredYPos);
		this.miniKeyboard.setShifted(isShifted());
		// Previews are turned off inside the popup.
		this.miniKeyboard.setPreviewEnabled(false);
		this.miniKeyboardPopup
		        .setContentView(popupResId);
		this.miniKeyboardPopup
		        .setWidth(popupResId.getMeasuredWidth());
		this.miniKeyboardPopup
		        .setHeight(popupResId.getMeasuredHeight());

		try {
			this.miniKeyboardPopup
			        .showAtLocation(
			                this,
			                0,
			                popupX,
			                popupPreferredYPos);
		} catch (Exception e) {
		}

		miniKeyboard.setKeyColor(this.keyTextColor, this.shadowEnabled);

		// Inject down event on the key to mini keyboard.
		long eventTime = SystemClock.uptimeMillis();
		this.downTime = eventTime;

		// A synthetic down at the key's centre starts tracking in the popup at once, without
		// waiting for the finger to move.
		MotionEvent downEvent = createMotionEvent(
		        MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2,
		        eventTime);
		miniKeyboard.onTouchEvent(downEvent);
		downEvent.recycle();

		// Full redraw so the dim overlay appears now that miniKeyboard is set.
		invalidateFully();
		return true;
	}

	public boolean isBackgroundFile(String imagePath) {
		boolean isFile = false;

		if (imagePath != null) {
			File background = new File(imagePath);
			boolean isFileExist = background.exists();
			isFile = isFileExist ? true : false;
		}
		return isFile;
	}

	public final void dismissMiniKeyboard() {
		// Only a showing popup is closed; clearing miniKeyboard and its offsets returns touch
		// handling to this view.
		if (this.miniKeyboardPopup.isShowing()) {
			this.miniKeyboardPopup.dismiss();
			this.miniKeyboard = null;
			this.miniKeyboardOffsetX = 0;
			this.miniKeyboardOffsetY = 0;
			invalidateFully();
		}
	}

	public final boolean isPrivateUseCode(int hilbJamoConst) {
		// U+E000 to U+F8FF is the Unicode private use area of the basic plane; labels starting
		// there are drawn with cjkTypeface.
		return hilbJamoConst >= 0xe000 && hilbJamoConst <= 0xf8ff;
	}

	public final boolean isFunctionKeyCode(int mnKey) {
		// Listed codes get the shared multi-character text size when their labels are longer than
		// one character.
		return ((-40 >= mnKey) && (mnKey >= -48))
				|| ((19 <= mnKey) && (mnKey <= 22))
				|| (mnKey == 44)
				|| (mnKey == 59)
				|| ((-60 >= mnKey) && (mnKey >= -69))
				|| (mnKey == -2)
				|| (mnKey == -7)
				|| (mnKey == -8)
				|| (mnKey == -9)
				|| (mnKey == -10)
				|| (mnKey == -200);
	}

}
