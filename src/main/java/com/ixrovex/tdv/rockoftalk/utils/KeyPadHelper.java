/*
 * Hides the soft keyboard for the given EditText's window and never shows it; a null context or
 * EditText is logged and ignored.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyPadHelper {
	private static final String TAG = "KeyPadHelper";

	public static void troggleKeyPad(Context context, EditText et) {
		if (context == null || et == null) {
			Log.e(TAG, "call Hide Input Method,but editText or context is null");
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
}
