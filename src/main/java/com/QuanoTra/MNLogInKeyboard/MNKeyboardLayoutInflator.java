/*
 * Builds a keyboard model from an XML layout resource or from a string of characters. The main
 * constructor records the request and derives a default key size of a tenth of the display width.
 * It then calls loadKeyboard, which walks the parser: the Keyboard element resets the defaults,
 * each Row inherits and overrides them, and each Key inherits from its row and places itself at
 * the running x, y. The parser field is shared state: Row and Key constructors read their
 * attributes from it, so they must be built while the parser sits on their element. Keys collect
 * in one list, and the running totals become the keyboard's size.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A keyboard loaded from an XML layout in res/xml, found by name: a Keyboard element with the
 * default key size and gaps (android:keyWidth, keyHeight, horizontalGap, verticalGap; sizes may be
 * a fraction of the display width, "10%p"), Row elements (android:rowEdgeFlags, app:mode: a row
 * with a mode is kept only when the keyboard is loaded for that mode) and Key elements
 * (android:codes, keyLabel, keyOutputText, keyIcon, iconPreview, popupCharacters, keyEdgeFlags,
 * isModifier, isSticky, isRepeatable; app:hint, hintIcon, popup (a popup layout's name),
 * keyBackgroundId 0 normal / 1 function / 2 space, shuffleable, pressable).
 */
public class MNKeyboardLayoutInflator {
	/**
	 * Edge bits, combined in a row's and a key's edgeFlags; isInside lets a key on an edge take
	 * touches that land past that edge.
	 */
	public static final int EDGE_LEFT = 0x01;
	public static final int EDGE_RIGHT = 0x02;
	public static final int EDGE_TOP = 0x04;
	public static final int EDGE_BOTTOM = 0x08;

	public final Context m_pContext;
	public final String layoutName;
	public final String modeName;
	public final int inputTypeFlag;
	public final int options;
	public final int layoutType;

	public int defaultHorizontalGap;
	public int defaultWidth;
	public int defaultHeight;
	public int defaultVerticalGap;
	/**
	 * The laid-out size, reported by getHeight and getMinWidth; totalWidth is the furthest row
	 * end, gaps included.
	 */
	public int totalHeight;
	public int totalWidth;
	public int displayWidth;
	public boolean shifted;
	/**
	 * Index in keys of the last key whose first code is -1; it stays -1 when the layout has none.
	 */
	public int shiftKeyIndex = -1;
	public final List<Key> keys = new ArrayList<Key>();

	/** The element being read while the layout loads; keys and rows take their attributes from it. */
	public XmlResourceParser parser;

	/**
	 * Loads the layout for a mode (such as mode_normal, mode_url, mode_email, mode_im).
	 */
	public MNKeyboardLayoutInflator(Context context, String layoutName, String modeName, int inputTypeFlag,
			int options, int layoutType) {
		this.m_pContext = context;
		this.layoutName = layoutName;
		this.modeName = modeName;
		this.inputTypeFlag = inputTypeFlag;
		this.options = options;
		this.layoutType = layoutType;
		// Sizes come from the display width in pixels at construction, so a built keyboard does
		// not follow later width changes; 1080 px gives 108 px keys until the layout says
		// otherwise.
		this.displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		this.defaultWidth = displayWidth / 10;
		this.defaultHeight = defaultWidth;
		// Loading runs last because it reads displayWidth and the default size just set.
		loadKeyboard(context.getResources());
	}

	/**
	 * Loads a popup layout, all of its rows.
	 */
	public MNKeyboardLayoutInflator(Context context, String layoutName, int modeId, int options, int layoutType) {
		// With modeName null, loadKeyboard keeps only rows that carry no mode: a row with any mode
		// fails the equals test and is skipped.
		this(context, layoutName, null, modeId, options, layoutType);
	}

	/**
	 * A popup keyboard of the given characters, one key each, laid out in rows of columns keys
	 * (-1: as many as fit the display less horizontalPadding), sized as the popup layout's keys.
	 */
	public MNKeyboardLayoutInflator(Context context, String layoutName, int modeId, CharSequence characters,
			int columns, int horizontalPadding, int options, int layoutType) {
		// The popup layout is loaded first only for its Keyboard defaults; its keys are then
		// cleared and replaced.
		this(context, layoutName, null, modeId, options, layoutType);
		keys.clear();
		totalWidth = 0;
		int x = 0;
		int y = 0;
		int column = 0;
		int maxColumns = columns == -1 ? Integer.MAX_VALUE : columns;
		// One shared Row gives every key the layout's default width, height and gap; Key(Row)
		// reads no XML.
		Row row = new Row(this);
		for (int i = 0; i < characters.length(); i++) {
			char c = characters.charAt(i);
			// Wraps when the column limit is hit or the next key would pass the display width less
			// the padding. With a 1080 px display, 108 px keys, no gap or padding and columns -1,
			// the eleventh character would start at x 1080; 1080 + 108 > 1080, so it starts a
			// second row, giving ten keys per row.
			if (column >= maxColumns || x + defaultWidth + horizontalPadding > displayWidth) {
				x = 0;
				y += defaultVerticalGap + defaultHeight;
				column = 0;
			}
			Key key = new Key(row);
			key.x = x;
			key.y = y;
			key.label = String.valueOf(c);
			// The code is the character's UTF-16 value, so 'a' sends 97.
			key.codes = new int[] { c };
			keys.add(key);
			column++;
			x += key.width + key.gap;
			totalWidth = Math.max(totalWidth, x);
		}
		// No trailing gap: the height is the last row's top plus one key height; empty characters
		// give one key height and no keys.
		totalHeight = y + defaultHeight;
	}

	public List<Key> getKeys() {
		return keys;
	}

	public int getShiftKeyIndex() {
		return shiftKeyIndex;
	}

	public boolean setShifted(boolean shiftState) {
		// Returns true only when the state actually changed.
		if (shifted != shiftState) {
			shifted = shiftState;
			return true;
		}
		return false;
	}

	public boolean isShifted() {
		return shifted;
	}

	public int getMinWidth() {
		return totalWidth;
	}

	public int getHeight() {
		return totalHeight;
	}

	public int getKeyHeight() {
		return defaultHeight;
	}

	public void setKeyHeight(int height) {
		defaultHeight = height;
	}

	public Row createRowFromXml(Resources res) {
		return new Row(res, this);
	}

	public Key createKeyFromXml(Resources res, Row parent, int x, int y) {
		return new Key(parent, x, y);
	}

	public final void loadKeyboard(Resources res) {
		// The layout is found by resource name in the app's own package; an unknown name gives id
		// 0 and throws before any parsing.
		int id = res.getIdentifier(layoutName, "xml", m_pContext.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("No keyboard layout named " + layoutName);
		}
		XmlResourceParser xml = res.getXml(id);
		// Set for the duration of the parse so createRowFromXml and createKeyFromXml, which read
		// attributes from it, see the current element.
		parser = xml;
		boolean inKey = false;
		boolean inRow = false;
		int x = 0;
		int y = 0;
		Key key = null;
		Row row = null;
		try {
			int event;
			while ((event = xml.next()) != XmlResourceParser.END_DOCUMENT) {
				if (event == XmlResourceParser.START_TAG) {
					String tag = xml.getName();
					if ("Keyboard".equals(tag)) {
						parseKeyboardAttributes(res);
					} else if ("Row".equals(tag)) {
						inRow = true;
						x = 0;
						row = createRowFromXml(res);
						// A row tagged with another mode is skipped whole and its Key elements are
						// never read; skipToEndOf consumes the row's end tag, so y does not
						// advance and the row takes no space.
						if (row.mode != null && !row.mode.equals(modeName)) {
							skipToEndOf("Row");
							inRow = false;
						}
					} else if ("Key".equals(tag)) {
						inKey = true;
						key = createKeyFromXml(res, row, x, y);
						keys.add(key);
						// Any key sending -1 becomes the shift key; when there are several, the
						// last one read wins.
						if (key.codes[0] == -1) {
							shiftKeyIndex = keys.size() - 1;
						}
					}
				} else if (event == XmlResourceParser.END_TAG) {
					// An end tag closes the innermost open element: a key's end advances x by its
					// gap and width, otherwise a row's end advances y by the row's gap and height.
					// Other end tags, such as the Keyboard's, arrive with both flags false and
					// change nothing.
					if (inKey) {
						inKey = false;
						// A key's x already includes its gap, so with gap 5 and width 100 the
						// first key is drawn at 5, the next starts at 105 and is drawn at 110.
						x += key.gap + key.width;
						totalWidth = Math.max(totalWidth, x);
					} else if (inRow) {
						inRow = false;
						y += row.verticalGap + row.defaultHeight;
					}
				}
			}
		} catch (Exception e) {
			// Parser errors and runtime failures alike, such as a codes list that is not numbers,
			// surface as IllegalStateException naming the layout.
			throw new IllegalStateException("Bad keyboard layout " + layoutName, e);
		} finally {
			// The parser is closed and cleared even on failure; afterwards Key(Row, x, y) finds no
			// parser and keeps its row's defaults.
			xml.close();
			parser = null;
		}
		// y holds every kept row's height plus its vertical gap; subtracting the keyboard's gap
		// drops the gap after the last row. Four rows of 100 with gap 10 give y 440 and a height
		// of 430.
		totalHeight = y - defaultVerticalGap;
	}

	/**
	 * Reads forward from the current parser position to the next end tag with this name, or to the
	 * end of the document; nested elements of the same name are not counted.
	 */
	public final void skipToEndOf(String tag) throws Exception {
		int event;
		while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
			if (event == XmlResourceParser.END_TAG && parser.getName().equals(tag)) {
				break;
			}
		}
	}

	public final void parseKeyboardAttributes(Resources res) {
		// Unset attributes fall back to a tenth of the display width, the height the constructor
		// set, and no gaps; the TypedArray is recycled once read.
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.MNKeyboard);
		defaultWidth = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_keyWidth, displayWidth, displayWidth / 10);
		defaultHeight = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_keyHeight, displayWidth, defaultHeight);
		defaultHorizontalGap = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_horizontalGap, displayWidth, 0);
		defaultVerticalGap = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_verticalGap, displayWidth, 0);
		a.recycle();
	}

	/**
	 * Reads an attribute as pixels, whether it is given as a dimension or as a fraction of base. A
	 * fraction uses base for both % and %p, so with base 1080 "10%p" gives 108. Absent attributes
	 * and other types, such as a plain integer, give defValue.
	 */
	public static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
		TypedValue value = a.peekValue(index);
		if (value == null) {
			return defValue;
		}
		if (value.type == TypedValue.TYPE_DIMENSION) {
			return a.getDimensionPixelOffset(index, defValue);
		} else if (value.type == TypedValue.TYPE_FRACTION) {
			// The fraction is rounded to the nearest pixel: 9% of 1080 is 97.2, giving 97.
			return Math.round(a.getFraction(index, base, base, defValue));
		}
		return defValue;
	}

	/**
	 * A row of keys: the size and gaps its keys take unless they give their own.
	 */
	public static class Row {
		public int defaultWidth;
		public int defaultHeight;
		public int defaultHorizontalGap;
		public int verticalGap;
		public int rowEdgeFlags;
		public String mode;
		public final MNKeyboardLayoutInflator parent;

		/**
		 * Takes the keyboard's current defaults, so a row built during the parse sees whatever the
		 * Keyboard element set.
		 */
		public Row(MNKeyboardLayoutInflator parent) {
			this.parent = parent;
			defaultWidth = parent.defaultWidth;
			defaultHeight = parent.defaultHeight;
			defaultHorizontalGap = parent.defaultHorizontalGap;
			verticalGap = parent.defaultVerticalGap;
		}

		public Row(Resources res, MNKeyboardLayoutInflator parent) {
			this(parent);
			// Each attribute overrides the inherited value only when present; the Row styleable
			// then supplies the edge flags and the mode, which is null when absent.
			TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parent.parser), R.styleable.MNKeyboard);
			defaultWidth = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_keyWidth, parent.displayWidth, defaultWidth);
			defaultHeight = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_keyHeight, parent.displayWidth, defaultHeight);
			defaultHorizontalGap = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_horizontalGap, parent.displayWidth, defaultHorizontalGap);
			verticalGap = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_verticalGap, parent.displayWidth, verticalGap);
			a.recycle();
			a = res.obtainAttributes(Xml.asAttributeSet(parent.parser), R.styleable.MNKeyboard_Row);
			rowEdgeFlags = a.getInt(R.styleable.MNKeyboard_Row_android_rowEdgeFlags, 0);
			mode = a.getString(R.styleable.MNKeyboard_Row_mode);
			a.recycle();
		}
	}

	/**
	 * A key: what it sends (codes, or text), what it shows, where it is and its state.
	 */
	public static class Key {
		/**
		 * Drawable states: sticky keys report checkable, with checked added while on, and pressed
		 * is added during a press. The shared static arrays are returned as they are.
		 */
		private static final int[] STATE_NORMAL_ON = { android.R.attr.state_checkable, android.R.attr.state_checked };
		private static final int[] STATE_PRESSED_ON = { android.R.attr.state_pressed, android.R.attr.state_checkable,
				android.R.attr.state_checked };
		private static final int[] STATE_NORMAL_OFF = { android.R.attr.state_checkable };
		private static final int[] STATE_PRESSED_OFF = { android.R.attr.state_pressed, android.R.attr.state_checkable };
		private static final int[] STATE_NORMAL = {};
		private static final int[] STATE_PRESSED = { android.R.attr.state_pressed };

		public int[] codes;
		public CharSequence label;
		public CharSequence text;
		public String hint;
		public Drawable icon;
		public Drawable iconPreview;
		public Drawable hintIcon;
		public int activeIconId;
		public CharSequence popupCharacters;
		public String popupName;
		public int x;
		public int y;
		public int width;
		public int height;
		public int gap;
		public int edgeFlags;
		public int keyBackgroundId;
		public boolean sticky;
		public boolean modifier;
		public boolean on;
		public boolean pressed;
		public boolean enabled = true;
		public boolean pressable = true;
		public boolean repeatable;
		public boolean shuffleable;
		public final MNKeyboardLayoutInflator keyboard;

		/**
		 * Base key with the row's size, gap and edge flags and the code 0, which the XML
		 * constructor may replace.
		 */
		public Key(Row parent) {
			keyboard = parent.parent;
			width = parent.defaultWidth;
			height = parent.defaultHeight;
			gap = parent.defaultHorizontalGap;
			edgeFlags = parent.rowEdgeFlags;
			codes = new int[] { 0 };
		}

		/**
		 * A key at x, y with the attributes of the Key element being read.
		 */
		public Key(Row parent, int x, int y) {
			this(parent);
			this.x = x;
			this.y = y;
			XmlResourceParser parser = keyboard.parser;
			// With no element being read, the key keeps its row's values and no gap is added to x.
			if (parser == null) {
				return;
			}
			Resources res = keyboard.m_pContext.getResources();
			TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.MNKeyboard);
			width = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_keyWidth, keyboard.displayWidth, width);
			height = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_keyHeight, keyboard.displayWidth, height);
			gap = getDimensionOrFraction(a, R.styleable.MNKeyboard_android_horizontalGap, keyboard.displayWidth, gap);
			a.recycle();
			// The gap is placed before the key: at running x 105 with gap 5, the key is drawn at
			// 110.
			this.x += gap;

			a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.MNKeyboard_Key);
			TypedValue codesValue = new TypedValue();
			a.getValue(R.styleable.MNKeyboard_Key_android_codes, codesValue);
			// A single integer codes value, decimal or hex, gives one code; a string is read as a
			// comma list; any other type leaves the code 0.
			if (codesValue.type == TypedValue.TYPE_INT_DEC || codesValue.type == TypedValue.TYPE_INT_HEX) {
				codes = new int[] { codesValue.data };
			} else if (codesValue.type == TypedValue.TYPE_STRING) {
				codes = parseCSV(codesValue.string.toString());
			}
			popupCharacters = a.getText(R.styleable.MNKeyboard_Key_android_popupCharacters);
			text = a.getText(R.styleable.MNKeyboard_Key_android_keyOutputText);
			label = a.getText(R.styleable.MNKeyboard_Key_android_keyLabel);
			icon = a.getDrawable(R.styleable.MNKeyboard_Key_android_keyIcon);
			iconPreview = a.getDrawable(R.styleable.MNKeyboard_Key_android_iconPreview);
			// Key edge flags are added to the row's; they never clear them.
			edgeFlags |= a.getInt(R.styleable.MNKeyboard_Key_android_keyEdgeFlags, 0);
			modifier = a.getBoolean(R.styleable.MNKeyboard_Key_android_isModifier, false);
			sticky = a.getBoolean(R.styleable.MNKeyboard_Key_android_isSticky, false);
			repeatable = a.getBoolean(R.styleable.MNKeyboard_Key_android_isRepeatable, false);
			hint = a.getString(R.styleable.MNKeyboard_Key_hint);
			hintIcon = a.getDrawable(R.styleable.MNKeyboard_Key_hintIcon);
			popupName = a.getString(R.styleable.MNKeyboard_Key_popup);
			keyBackgroundId = a.getInt(R.styleable.MNKeyboard_Key_keyBackgroundId, 0);
			shuffleable = a.getBoolean(R.styleable.MNKeyboard_Key_shuffleable, false);
			pressable = a.getBoolean(R.styleable.MNKeyboard_Key_pressable, true);
			a.recycle();
			if (icon != null) {
				// Bounds come from the icon's own size, placed at the origin.
				icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			}
			// A key with no code sends the first character of its label, so label "a" gives 97;
			// codes given explicitly as 0 are treated the same way.
			if (codes[0] == 0 && !TextUtils.isEmpty(label)) {
				codes = new int[] { label.charAt(0) };
			}
		}

		/**
		 * Splits on commas and trims each token, so "97, 98" gives 97 and 98. A string with no
		 * tokens gives the single code 0. A token that is not an integer throws
		 * NumberFormatException, which loadKeyboard rethrows as IllegalStateException.
		 */
		public static int[] parseCSV(String value) {
			StringTokenizer st = new StringTokenizer(value, ",");
			int[] values = new int[st.countTokens()];
			for (int i = 0; st.hasMoreTokens(); i++) {
				values[i] = Integer.parseInt(st.nextToken().trim());
			}
			return values.length > 0 ? values : new int[] { 0 };
		}

		/** The finger went down on the key. */
		public void press() {
			pressed = true;
		}

		/** The finger left the key; a sticky key released over itself toggles on. */
		public void setPressed(boolean inside) {
			// pressed is cleared whatever inside is; only a sticky key released inside changes on.
			pressed = false;
			if (sticky && inside) {
				on = !on;
			}
		}

		/** Whether the point is on the key; keys on an edge of the keyboard reach past it. */
		public boolean isInside(int x, int y) {
			// A key on the left edge at x 0 with width 100 accepts any x up to 100, so x -20
			// counts as inside; without the flag it would not. The other three edges extend the
			// same way.
			boolean leftEdge = (edgeFlags & EDGE_LEFT) > 0;
			boolean rightEdge = (edgeFlags & EDGE_RIGHT) > 0;
			boolean topEdge = (edgeFlags & EDGE_TOP) > 0;
			boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) > 0;
			return (x >= this.x || (leftEdge && x <= this.x + this.width))
					&& (x < this.x + this.width || (rightEdge && x >= this.x))
					&& (y >= this.y || (topEdge && y <= this.y + this.height))
					&& (y < this.y + this.height || (bottomEdge && y >= this.y));
		}

		/** The square of the distance from the key's centre to the point. */
		public int squaredDistanceFrom(int x, int y) {
			// Uses integer halves: a 100 by 50 key at 0,0 has its centre at 50,25, so from point
			// 10,5 the result is 40² + 20² = 2000.
			int xDist = this.x + width / 2 - x;
			int yDist = this.y + height / 2 - y;
			return xDist * xDist + yDist * yDist;
		}

		public int[] getCurrentDrawableState() {
			// on is checked before sticky, so a key that is on always shows checked; keys that are
			// neither on nor sticky use the plain states.
			if (on) {
				return pressed ? STATE_PRESSED_ON : STATE_NORMAL_ON;
			} else if (sticky) {
				return pressed ? STATE_PRESSED_OFF : STATE_NORMAL_OFF;
			}
			return pressed ? STATE_PRESSED : STATE_NORMAL;
		}
	}
}
