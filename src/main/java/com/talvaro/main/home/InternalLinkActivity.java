/*
 * Shows a web page inside the app. onCreate reads the "actionBarTitle" and "url" extras from the
 * launching intent, and navigateBack sets up the WebView client and loads that URL. Each link tap
 * is offered to UrlSchemeRouter first, as a contact link and then as an app route, and only falls
 * back to default WebView handling when neither accepts it. The back key walks back through the
 * WebView history before closing the screen.
 */
package com.talvaro.main.home;

import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UrlSchemeRouter;

public class InternalLinkActivity extends CustomActionBarActivity implements TextSupplier {

    /**
     * Load HTML page on webView
     */

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this check fails the layout is never set and webView stays null, and onBackPressed
        // guards against that case.
        if(!isMemoryPreserved()) {
            // restart Application and give a chance to recover
            restartApplication();
        } else {
            setContentView(R.layout.internal_link_activity);
            webView = (WebView) findViewById(R.id.internallink_webview);
            String actionBarTitle = getIntent().getStringExtra("actionBarTitle");
            setActionBarTitle(actionBarTitle);
            navigateBack();

        }
    }

    /**
     * Has to run after webView is assigned in onCreate. It enables JavaScript, installs the client
     * below, and then loads the "url" extra supplied by whoever started this activity.
     */
    public void navigateBack() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                // Clears the WebView cache, disk files included, as each page starts loading, so
                // every page in this screen is fetched again.
                view.clearCache(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app has handled the URL and it must not
                // load it. Contact links are checked before general routes, and the default
                // behaviour applies only when both router calls decline.
                logEvent("shouldOverrideUrlLoading: " + url);
                if (UrlSchemeRouter.openContactLink(InternalLinkActivity.this, url)) {
                    return true;
                }if (UrlSchemeRouter.routeUrl(InternalLinkActivity.this, url))
                    return true;
                else
                    return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                return response;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // With history available, one back press returns to the previous page. Otherwise the
        // activity closes as usual.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume () {
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Internal Link")
                .send();
        super.onResume();
    }

    @Override
    public String getText() {
        return null;
    }
}
