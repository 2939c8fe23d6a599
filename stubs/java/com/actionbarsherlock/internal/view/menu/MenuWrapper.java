// Stand-in for ActionBarSherlock (com.actionbarsherlock.internal.view.menu.MenuWrapper): the served
// 4.4.0 apklib does not build against support-v4 23.2.1. Android's menu seen as a Sherlock menu.
package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MenuWrapper implements Menu {

    private final android.view.Menu nativeMenu;

    public MenuWrapper(android.view.Menu nativeMenu) {
        this.nativeMenu = nativeMenu;
    }

    public android.view.Menu unwrap() {
        return nativeMenu;
    }

    @Override
    public MenuItem findItem(int id) {
        android.view.MenuItem item = nativeMenu.findItem(id);
        return item == null ? null : new MenuItemWrapper(item);
    }

    @Override
    public int size() {
        return nativeMenu.size();
    }
}
