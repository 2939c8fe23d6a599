package com.ixrovex.tdv.rockoftalk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.R;

/**
 * Builds dialogs from the app's own layouts and styles.
 */
public class DialogUtils {

	/**
	 * create a progressing style Dialog
	 * 
	 * @param context
	 * @param loadingContent
	 *            text shown in the dialog, hidden if empty
	 * @param listener
	 *            notified when the dialog is cancelled
	 * @return the created dialog
	 */
	public static Dialog createProgressDialog(Context context,
			String loadingContent,
			final OnProgressDialogCancelListener listener) {
		/* set the progress view */
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_progressing, null);
		TextView textView = (TextView) v.findViewById(R.id.loading_text_view);
		// A null or empty text hides the label instead of showing blank space.
		if (!TextUtils.isEmpty(loadingContent)) {
			textView.setText(loadingContent);
		} else {
			textView.setVisibility(View.GONE);
		}

		/* create the Dialog */
		Dialog progressDialog = new Dialog(context, R.style.loading_dialog);
		progressDialog.setCancelable(true); // press back button to cancel
		progressDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Fires on back press or other cancellation, but not when dismiss() is called directly.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onProgressDialogCancel();
				}
			}
		});

		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The fixed 250 dp width is converted to pixels, while the height follows the content.
		int screenWidth = DensityUtils.dp_px(250);
		lp.width = screenWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		return progressDialog;
	}
}
