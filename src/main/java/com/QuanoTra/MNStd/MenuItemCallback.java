/*
 * Callback told of a menu item change with an int argument, and asked whether a condensed title is
 * preferred.
 */
package com.QuanoTra.MNStd;

public interface MenuItemCallback {
    void onMenuChanged(MenuItemData item, int integer);

    boolean prefersCondensedTitle();
}
