// Stand-in for ActionBarSherlock (com.actionbarsherlock.internal.view.menu.MenuItemWrapper): the
// served 4.4.0 apklib does not build against support-v4 23.2.1. Android's menu item seen as a
// Sherlock menu item.
package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.MenuItem;

public class MenuItemWrapper implements MenuItem {

    private final android.view.MenuItem nativeItem;

    public MenuItemWrapper(android.view.MenuItem nativeItem) {
        this.nativeItem = nativeItem;
    }

    @Override
    public int getItemId() {
        return nativeItem.getItemId();
    }
}
