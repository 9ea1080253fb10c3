/*
 * A plain data holder whose getters return its public fields, with shared static labels for naming
 * shortcut keys and a new MenuBuilder for each item. Items start visible and enabled, not
 * checkable, unchecked and without a shortcut.
 */
package com.QuanoTra.MNStd;

/**
 * A menu item's data: its menu, check state and shortcut, and the words shown for special
 * shortcut keys.
 */
public class MenuItemData {
    /**
     * These labels are static and not final, so changing one changes it for every item.
     */
    public static String shortcutPrefix = "Menu+";
    public static String deleteLabel = "delete";
    public static String enterLabel = "enter";
    public static String spaceLabel = "space";

    public MenuBuilder menu = new MenuBuilder();
    public CharSequence title;
    public CharSequence titleCondensed;
    public android.graphics.drawable.Drawable icon;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean checkable;
    public boolean checked;
    public boolean exclusiveCheckable;
    public char shortcut;

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed one is set, so it returns null only when
        // both are null.
        return titleCondensed != null ? titleCondensed : title;
    }

    public android.graphics.drawable.Drawable getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExclusiveCheckable() {
        return exclusiveCheckable;
    }

    public char getShortcut() {
        return shortcut;
    }

    public boolean shouldShowShortcut() {
        // The char 0 stands for no shortcut.
        return shortcut != 0;
    }
}
