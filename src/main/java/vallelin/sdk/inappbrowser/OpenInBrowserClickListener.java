/*
 * Click handler that passes the page to an external viewer with ACTION_VIEW and then closes the
 * in-app browser. It uses the last finished page's URL, or the starting URL if no page has
 * finished yet.
 */
package vallelin.sdk.inappbrowser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenInBrowserClickListener implements View.OnClickListener {
	final WebViewActivity activity;
	OpenInBrowserClickListener(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse(activity.currentUrl != null ? activity.currentUrl : activity.url)));
		activity.finish();		
	}	
}
