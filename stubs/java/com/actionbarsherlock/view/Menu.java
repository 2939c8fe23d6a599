// Stand-in for ActionBarSherlock (com.actionbarsherlock.view.Menu): the served 4.4.0 apklib does not
// build against support-v4 23.2.1. The options menu, backed by Android's own menu.
package com.actionbarsherlock.view;

public interface Menu {

    MenuItem findItem(int id);

    int size();
}
