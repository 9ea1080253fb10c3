/*
 * Builds one row of a list menu from a MenuItemData. onMenuChanged stores the item and drives
 * setTitle, setCheckable, updateShortcut and setIcon, which show or hide child views. The radio
 * button, check box and icon view are inflated only when first needed, through one cached
 * LayoutInflater. The constructor reads the text appearance and icon flag from the application's
 * MenuView styleable and picks a row background by dark or light theme. onFinishInflate then
 * applies these and finds the title and shortcut views, which the setters rely on, so inflation
 * must finish before an item is bound.
 */
package com.QuanoTra.MNStd.AB;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.QuanoTra.MNStd.MNHelpers;
import com.QuanoTra.MNStd.MenuItemData;
import com.QuanoTra.MNStd.MenuItemCallback;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * List row for a menu item: title, shortcut, icon and check mark.
 */
public class MNListMenuItemViewAB extends LinearLayout implements MenuItemCallback {
	/**
	 * Set by onMenuChanged; setCheckable, setChecked, updateShortcut and setIcon all read it, so
	 * an item must be bound before they run.
	 */
	public MenuItemData itemData;
	
	public Context context;
	public Drawable background;
	/**
	 * Style resource id for the title, or -1 when the styleable gives none; onFinishInflate
	 * applies it only when it is not -1.
	 */
	public int textAppearance;
	public Context themeContext;
	/**
	 * Set from styleable index 6 or by setForceShowIcon; when true, setIcon keeps an icon view
	 * even for items without an icon.
	 */
	public boolean showIcon;
	public boolean forceShowIcon;
	
    public ImageView iconView;
    public RadioButton radioButton;
    public CheckBox checkBox;
    public TextView titleView;
    public TextView shortcutView;
    
    public LayoutInflater inflater;

	public MNListMenuItemViewAB(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * Only reads attributes and resources here; child views do not exist yet, so their lookup
	 * waits for onFinishInflate.
	 */
	public MNListMenuItemViewAB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		this.textAppearance = -1;
		this.showIcon = false;
		
		// The MenuView styleable is looked up in the application's R class by reflection
		int[] numbers = null;
		// The R class is searched in the application's package, so the styleable must be declared
		// by the app.
		String pkgName = context.getApplicationContext().getPackageName();
		try {
			Class fc;
			try { fc = Class.forName(pkgName + ".R"); }
			catch (ClassNotFoundException e) { e.printStackTrace(); fc = null; }
			// If R was not found, fc is null, this call throws and the empty catch below swallows
			// it, leaving numbers null so no styled attributes are read.
			Class[] classes = fc.getClasses();
			Class styleClass = null;
			for (Class candidate : classes) {
				if ("styleable".equals(candidate.getSimpleName())) {
					styleClass = candidate;
					break;
				}
			}
			if (styleClass != null) {
				Field field = styleClass.getDeclaredField("MenuView");
				if (field != null) {
					Object object = field.get(styleClass);
					if (object instanceof int[]) {
						// Copied element by element into a plain int array that
						// obtainStyledAttributes accepts.
						numbers = new int[Array.getLength(object)];
						for (int i = 0; i < Array.getLength(object); i++) {
							numbers[i] = Array.getInt(object,i);
						}
					}
				}
			}
		} catch (Throwable e) { }
		
		if (numbers != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, numbers, 
					defStyle, 0);
			// Attributes are picked by their index in the styleable
			int index = a.getIndexCount();
			// Walks the set attributes from last to first; only styleable indexes 0, 4 and 6 are
			// read.
			while (index > 0) {
				index--;
				// getIndex returns the position within the styleable array, so 0, 4 and 6 select
				// the MenuView entries at those positions.
				if (a.getIndex(index) == 0) {
					textAppearance = a.getResourceId(a.getIndex(index), -1);
				} else if (a.getIndex(index) == 4) {
					background = a.getDrawable(a.getIndex(index));
				} else if (a.getIndex(index) == 6) {
					showIcon = a.getBoolean(a.getIndex(index), false);
				}
			}
	        // Recycled after all values are copied out; the TypedArray must not be used past this
	        // point.
	        a.recycle();
		}
		
		// The theme drawable chosen here replaces any background read from index 4 above.
		if (MNHelpers.ThemeHelper.isDarkTheme(context)) {
			background = context.getResources().getDrawable(
					MNHelpers.ResourceHelper.getResourceId(this.context, "drawable", 
							"item_background_holo_dark"));
		} else {
			background = context.getResources().getDrawable(
					MNHelpers.ResourceHelper.getResourceId(this.context, "drawable", 
							"item_background_holo_light"));
		}
		
		themeContext = context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundDrawable(background);
		// The layout's children exist only after inflation finishes, so these id lookups cannot
		// move to the constructor.
		titleView = (TextView) findViewById(MNHelpers.ResourceHelper.
				getResourceId(this.context, "id", "title"));
		if (textAppearance != -1) {
			titleView.setTextAppearance(themeContext, textAppearance);
		}
		shortcutView = (TextView) findViewById(MNHelpers.ResourceHelper.
				getResourceId(this.context, "id", "shortcut"));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Make the icon as wide as the row is high.
		if (iconView != null && showIcon) {
			ViewGroup.LayoutParams vgl = getLayoutParams();
			LinearLayout.LayoutParams llp =
					(LinearLayout.LayoutParams) iconView.getLayoutParams();
			// Only a positive fixed row height is copied, and only into an icon width not already
			// set: a 48px row with icon width 0 gives a 48px-wide icon, while MATCH_PARENT and
			// WRAP_CONTENT are negative and skipped.
			if (vgl.height > 0 && llp.width <= 0) {
				llp.width = vgl.height;
			}
		}
		// Layout params are changed first so this measure pass already uses the new icon width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/* Get title condensation configuration. returns false always. */
	@Override
	public boolean prefersCondensedTitle() {
		return false;
	}

	@Override
	public void onMenuChanged(MenuItemData menuItemData, int menuTypeFlags) {
		this.itemData = menuItemData;
		setVisibility(menuItemData.isVisible() ? View.VISIBLE : View.GONE);
		// prefersCondensedTitle returns false here, so the full title is always shown.
		setTitle(prefersCondensedTitle() ? menuItemData.getTitleCondensed() : menuItemData.title);

		// Runs after itemData is assigned because setCheckable reads it.
		setCheckable(menuItemData.isCheckable());
		final boolean showShortcut = menuItemData.shouldShowShortcut();
        final char shortcutKey = menuItemData.getShortcut();
        // updateShortcut checks the item's flag again, so the label shows only when both checks
        // are true.
        updateShortcut(showShortcut);

		setIcon(menuItemData.getIcon());

		setEnabled(menuItemData.isEnabled());
	}

	public MenuItemData getItemData() {
		return itemData;
	}

	public void setForceShowIcon(boolean forceShow) {
		// Also sets showIcon, so forcing overrides the styleable value and setIcon keeps the icon
		// slot.
		forceShowIcon = showIcon = forceShow;
	}

	public void setTitle(CharSequence title) {
		if (title != null) {
			titleView.setText(title);

			if (titleView.getVisibility() != VISIBLE) titleView.setVisibility(VISIBLE);
		} else {
			if (titleView.getVisibility() != GONE) titleView.setVisibility(GONE);
		}
	}

	public void setCheckable(boolean checkable) {
		// A plain item that has never had a button needs nothing hidden, so no button is inflated
		// for it.
		if (!checkable && radioButton == null && checkBox == null) {
			return;
		}

		// Depending on whether its exclusive check or not, the checkbox or
		// radio button will be the one in use (and the other will be otherCompoundButton)
		final CompoundButton compoundButton;
		final CompoundButton otherCompoundButton;

        // Needs itemData set, as onMenuChanged does before calling this.
        if (itemData.isExclusiveCheckable()) {
            if (radioButton == null) {
                addRadioButton();
            }
            compoundButton = radioButton;
            otherCompoundButton = checkBox;
        } else {
            if (checkBox == null) {
                addCheckBox();
            }
            compoundButton = checkBox;
            otherCompoundButton = radioButton;
        }

		if (checkable) {
			compoundButton.setChecked(itemData.isChecked());

			// Always VISIBLE here, since this branch runs only when checkable is true.
			final int newVisibility = checkable ? VISIBLE : GONE;
			if (compoundButton.getVisibility() != newVisibility) {
				compoundButton.setVisibility(newVisibility);
			}

			// Make sure the other compound button isn't visible
			if (otherCompoundButton != null) {
				if (otherCompoundButton.getVisibility() != GONE) {
					otherCompoundButton.setVisibility(GONE);
				}
			}
		} else {
			if (checkBox != null) checkBox.setVisibility(View.GONE);
			if (radioButton != null) radioButton.setVisibility(View.GONE);
		}
	}

	public void setChecked(boolean checked) {
		final CompoundButton compoundButton;

		// Inflates the needed button on demand, like setCheckable, but leaves the visibility of
		// both buttons unchanged.
		if (itemData.isExclusiveCheckable()) {
			if (radioButton == null) {
				addRadioButton();
			}
			compoundButton = radioButton;
		} else {
			if (checkBox == null) {
				addCheckBox();
			}
			compoundButton = checkBox;
		}

		compoundButton.setChecked(checked);
	}

	public final void addRadioButton() {
		radioButton = (RadioButton) getInflater().inflate(
				MNHelpers.ResourceHelper.getResourceId(context, "layout", "list_menu_item_radio"), 
				this, false);
		// Inflated without attaching, then added, so the button is appended after the existing
		// children.
		addView(radioButton);
	}

	public final void addCheckBox() {
		checkBox = (CheckBox) getInflater().inflate(
				MNHelpers.ResourceHelper.getResourceId(context, "layout", "list_menu_item_checkbox"), 
				this, false);
		addView(checkBox);
	}

	/* Shows or hides the shortcut label and fills in its text. */
	public void updateShortcut(boolean showShortcut) {
		// Example: with both flags true, '\n' gives shortcutPrefix plus enterLabel, 'a' gives the
		// prefix plus "a", and '\0' shows an empty label.
		final int newVisibility = (showShortcut && 
				itemData.shouldShowShortcut()) ? VISIBLE : GONE;
		if (newVisibility == VISIBLE) {
			char shortcut = itemData.getShortcut();
			String label;
			if (shortcut == '\0') {
				label = "";
			} else {
				StringBuilder builder = new StringBuilder(MenuItemData.shortcutPrefix);
				switch (shortcut) {
					case '\b':
						builder.append(MenuItemData.deleteLabel);
						break;
					case '\n':
						builder.append(MenuItemData.enterLabel);
						break;
					case ' ':
						builder.append(MenuItemData.spaceLabel);
						break;
					default:
						builder.append(shortcut);
						break;
				}
				label = builder.toString();
			}
			shortcutView.setText(label);
		}
		if (shortcutView.getVisibility() != newVisibility) {
			shortcutView.setVisibility(newVisibility);
		}
	}

	/** Shows the icon, creating the icon view when needed. */
	public void setIcon(Drawable icon) {
		final boolean showIcon;
		showIcon = itemData.menu.optionalIconsVisible || this.forceShowIcon;
		// Example: optional icons off and not forced, but showIcon true from the styleable, so the
		// method goes on; the icon view is then created and shown empty because the local flag is
		// false.
		if (!showIcon && !this.showIcon) {
			return;
		}
		// Only create the icon view if the data for it is present
		if (iconView == null && icon == null && !this.showIcon) {
			return;
		}
		if (iconView == null) {
			iconView = (ImageView) getInflater().inflate(
					MNHelpers.ResourceHelper.getResourceId(context, "layout", "list_menu_item_icon"), 
					this, false);

			// Index 0 places the icon before the title and any check control.
			addView(iconView, 0);
		}
		if (icon != null || this.showIcon) {
			iconView.setImageDrawable(showIcon ? icon : null);

			if (iconView.getVisibility() != VISIBLE) {
				iconView.setVisibility(VISIBLE);
			}
		} else {
			iconView.setVisibility(GONE);
		}
	}

	private LayoutInflater getInflater() {
		// Created once from context and shared by all three inflating methods.
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		return inflater;
	}

}
