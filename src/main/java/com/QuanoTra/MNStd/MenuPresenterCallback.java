/*
 * Callbacks for closing menus, opening and selecting submenus, selecting items, flagging action
 * items and updating the menu view; the nested Callback interface declares nothing.
 */
package com.QuanoTra.MNStd;

public interface MenuPresenterCallback {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuBuilder subMenu, MenuItemData item);

    interface Callback {
    }

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    boolean onMenuItemSelected(MenuBuilder menu, MenuItemData item);

    boolean flagActionItems();

    void updateMenuView(boolean cleared);
}
