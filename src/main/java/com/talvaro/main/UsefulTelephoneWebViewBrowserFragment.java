/*
 * A fragment that shows a web page whose URL comes from its "url" argument. The page loads in a
 * JavaScript-enabled WebView with a progress bar that hides once loading finishes.
 * onActivityCreated loads the page and then casts the host to HomePageActivity to set its action
 * bar skin, so this fragment must sit inside that activity. mailto: and tel: links are handed to
 * other apps through ACTION_VIEW instead of loading in the WebView.
 */
package com.talvaro.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talvaro.R;

@SuppressLint("SetJavaScriptEnabled")
public class UsefulTelephoneWebViewBrowserFragment extends Fragment {
    String actionBarTitle;
    ProgressBar progressBar;
    WebView internalWebBrowser;
    String titleUrl;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setWebViewContent();
        ((HomePageActivity)getActivity()).setActionBarSkin(false, 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.about_us_webview_browser_activity, null);
    }

    public void setWebViewContent(){
        // Without arguments titleUrl keeps its current value, which is null on first use, and that
        // value goes to loadUrl.
        if(getArguments()!=null)
            titleUrl = getArguments().getString("url");

        progressBar = (ProgressBar)getView().findViewById(R.id.progressDialogView);
        progressBar.setVisibility(View.VISIBLE);

        internalWebBrowser = (WebView) getView().findViewById(R.id.aboutUsWebViewBrowser);
        internalWebBrowser.getSettings().setJavaScriptEnabled(true);
        internalWebBrowser.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // clearCache(true) runs at the start of every page load, including disk files, so
                // pages are not served from the WebView cache.
                view.clearCache(true);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverride;
                // mail and phone links are handed to other apps
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app available for this link
                    }
                    // Returning true stops the WebView from loading the link itself, even when no
                    // app could handle it.
                    shouldOverride = true;
                } else {
                    // All other URLs get the default WebViewClient handling.
                    shouldOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return shouldOverride;

            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Passes every request through unchanged.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only setWebViewContent makes the bar visible, so after the first finished page
                // it stays hidden while later links load.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        internalWebBrowser.loadUrl(titleUrl);
    }

}
