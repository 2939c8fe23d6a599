/*
 * Callback invoked when a progress dialog is cancelled.
 */
package com.ixrovex.tdv.rockoftalk.utils;

public interface OnProgressDialogCancelListener {
    public void onProgressDialogCancel();
}
