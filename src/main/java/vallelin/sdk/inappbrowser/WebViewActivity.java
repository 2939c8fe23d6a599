/*
 * Full-screen in-app browser that opens a URL passed in its intent extras. onCreate builds the
 * whole view tree in code: a top bar with a back button on the left and an open-in-browser button
 * on the right, a thin divider, and then a WebView with JavaScript enabled. PageWebViewClient
 * keeps currentUrl up to date as pages finish, and OpenInBrowserClickListener reads currentUrl, or
 * url before any page has finished. If no URL is given, the activity reports an error and
 * finishes.
 */
package vallelin.sdk.inappbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import vallelin.sdk.XappAds;

public class WebViewActivity extends Activity {
    /**
     * Extra key under which callers put the URL to open; onCreate reads it once.
     */
    public static String navigationUrlKey = "NAVIGATION_URL";
    String url;
    String currentUrl;
    
    WebView webView;
    
    private int buttonSize;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {                
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which runs later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // 40 dp converted to pixels; both button drawables derive their geometry from this value.
        buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
        		40.0f, XappAds.getInstance().getApplicationContext().getResources().getDisplayMetrics());
        
        final LinearLayout webContainer = new LinearLayout(this);
        webContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
        		LinearLayout.LayoutParams.MATCH_PARENT));
        webContainer.setOrientation(LinearLayout.VERTICAL);
        
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new PageWebViewClient(this));
        // As the only weighted child of the vertical container, the WebView gets whatever height
        // the top bar and divider leave.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
        
        ImageButton backBtn = new ImageButton(this);
        // Twice as wide as tall, so the back drawable has room for the app icon beside the
        // chevron.
        RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams(buttonSize * 2, buttonSize);
        backLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtn.setLayoutParams(backLayout);
        backBtn.setBackgroundDrawable(new BackButtonDrawable(buttonSize));
        backBtn.setOnClickListener(new CloseClickListener(this));

        ImageButton openBtn = new ImageButton(this);
        RelativeLayout.LayoutParams openLayout = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        openLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        openBtn.setLayoutParams(openLayout);
        openBtn.setBackgroundDrawable(new ShareIconDrawable(buttonSize));
        openBtn.setOnClickListener(new OpenInBrowserClickListener(this));
        
        RelativeLayout topView = new RelativeLayout(this);
        topView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
        		RelativeLayout.LayoutParams.WRAP_CONTENT));
        topView.addView(backBtn);
        topView.addView(openBtn);
        
        View lineView = new View(this);
        lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        lineView.setBackgroundResource(android.R.color.background_dark);
        
        webContainer.addView(topView);
        webContainer.addView(lineView);
        webContainer.addView(webView);
        
        Bundle bundle = getIntent().getExtras();
        setContentView(webContainer);
        // A missing extras bundle and a missing key both leave url null and take the error path.
        url = bundle != null ? bundle.getString(navigationUrlKey) : null;
        if (url != null) {
        	webView.loadUrl(url);
        } else {
            vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED, "Failed to load url as the provided url was null");
            finish();
        }
    }
}
