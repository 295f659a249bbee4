/*
 * Shows one web page inside the app. The caller passes "url" and "title" extras, and the action
 * bar becomes a custom view with a back button and that title. A WebView with JavaScript on loads
 * the URL and shows a spinner until the page finishes, while mail and phone links go to other
 * apps.
 */
package com.talvaro.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvaro.R;

@SuppressLint("SetJavaScriptEnabled")
public class AboutUsWebViewBrowserActivity extends Activity {

	String actionBarTitle ;
	ProgressBar progressBar;
	WebView internalWebBrowser;
	String titleUrl ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be set before either helper runs, since both look up views in it.
		setContentView(R.layout.about_us_webview_browser_activity);
		setActionBar();
		setWebViewContent();
	}
	
	public void setActionBar(){
		View bg = View.inflate(this,R.layout.action_bar_bg, null);
		// getActionBar() returns null when the theme has no action bar, and the next line would
		// then throw.
		ActionBar action = getActionBar();
		
		action.setCustomView(bg);
		action.setDisplayShowCustomEnabled(true);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayHomeAsUpEnabled(false);
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayShowTitleEnabled(false);
		
		((View)findViewById(R.id.circularBarLty)).setVisibility(View.GONE);
		LinearLayout menuLty = (LinearLayout)bg.findViewById(R.id.menuLty);
		LinearLayout backBtn = (LinearLayout)bg.findViewById(R.id.backBtn);
	
		menuLty.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView actionBarTitle = (TextView)bg.findViewById(R.id.actionBarTitle);
		if(getIntent()!=null){
			actionBarTitle.setText(getIntent().getStringExtra("title"));
		}
		
		View bgColor = bg.findViewById(R.id.actionBarBgColor);
		bgColor.setBackgroundColor(Color.parseColor("#aac20c"));
		
		View newsLty = bg.findViewById(R.id.newsBtn);
		newsLty.setVisibility(View.GONE);
		
		// The progress bar in the action bar view is shown, while the menu and news button are
		// hidden.
		ProgressBar dataUsageProgressBar = (ProgressBar) bg.findViewById(R.id.dataUsageBtn);
		dataUsageProgressBar.setVisibility(View.VISIBLE);
				
	}
	
	
	public void setWebViewContent(){
		titleUrl = getIntent().getStringExtra("url");
		progressBar = (ProgressBar) findViewById(R.id.progressDialogView);
		progressBar.setVisibility(View.VISIBLE);
		internalWebBrowser = (WebView) findViewById(R.id.aboutUsWebViewBrowser);
		internalWebBrowser.getSettings().setJavaScriptEnabled(true);
		
		internalWebBrowser.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// clearCache(true) also deletes disk files, so every page, including links
				// followed inside the view, is fetched fresh.
				view.clearCache(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean returnValue ;
				// hand mail and phone links to external apps
				if(url.startsWith("mailto:")||url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app available for this link
					}
					returnValue = true;
				}
				else
					returnValue = super.shouldOverrideUrlLoading(view, url);
				
				return returnValue;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner is hidden on the first finished page and is not shown again for
				// later navigations.
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
		
			}
			
		});
		
		// Loading starts only after the client is set, so the first page's events reach it.
		internalWebBrowser.loadUrl(titleUrl);
	}
	
}
