/*
 * Click handler that closes the in-app browser by finishing the activity it was given.
 */
package vallelin.sdk.inappbrowser;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final WebViewActivity activity;
	
	CloseClickListener(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
