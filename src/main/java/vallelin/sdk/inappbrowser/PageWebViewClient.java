/*
 * Records each finished page's URL on the activity for the open-in-browser button. URL loads get
 * the default handling, so links open inside the WebView.
 */
package vallelin.sdk.inappbrowser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageWebViewClient extends WebViewClient {
	final WebViewActivity activity;
	
	PageWebViewClient(WebViewActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		activity.currentUrl = url;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
	    return super.shouldOverrideUrlLoading(view, url);
	}
}
