// Stand-in for ActionBarSherlock (com.actionbarsherlock.view.MenuInflater): the served 4.4.0 apklib
// does not build against support-v4 23.2.1. Inflates a menu resource into Android's menu behind
// the given menu.
package com.actionbarsherlock.view;

import android.content.Context;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;

public class MenuInflater {

    private final android.view.MenuInflater nativeInflater;

    public MenuInflater(Context context) {
        this.nativeInflater = new android.view.MenuInflater(context);
    }

    public void inflate(int menuRes, Menu menu) {
        nativeInflater.inflate(menuRes, ((MenuWrapper) menu).unwrap());
    }
}
