// Stand-in for ActionBarSherlock (com.actionbarsherlock.view.MenuItem): the served 4.4.0 apklib does
// not build against support-v4 23.2.1. An options menu item, backed by Android's own item.
package com.actionbarsherlock.view;

public interface MenuItem {

    int getItemId();
}
