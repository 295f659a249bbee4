/*
 * Shows a contact page in a WebView: the online page for the current language when a mobile or
 * Wi-Fi network is connected, and a bundled asset copy otherwise. A progress dialog covers loading
 * until the WebChromeClient reports full progress, and onDestroy dismisses it if it is still
 * showing. Below the page, four TextViews carry tappable tel: links built from string resources. A
 * further text gets one clickable range that opens a web page, and the action bar's Up item
 * finishes the activity.
 */
package com.talvaro;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zaltaro.Settings;

public class CustomerServiceActivity extends SherlockFragmentActivity {
	WebView csWebView;
	/**
	 * Indexed by the language ordinal, like csHtml, so both arrays need an entry for every
	 * language Settings can report; three entries cover ordinals 0 to 2.
	 */
	String csURL[] = { 
			"http://apps1.company.example/mobile/en/contact_us.html",
			"http://apps1.company.example/mobile/zh/contact_us.html",
			"http://apps1.company.example/mobile/ch/contact_us.html" };
	
	/**
	 * Asset file names, prefixed with the android_asset path when loaded offline.
	 */
	String csHtml[] = { 
			"contact_us_en.html",
			"contact_us_zh.html",
			"contact_us_ch.html" };
	ProgressDialog pd;
	TextView txtTel1, txtTel2, txtTel3,txtTel4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static flag on SherlockBaseActivity, so setting it here changes it for any code that
		// reads it later, not only for this screen.
		SherlockBaseActivity.showAd = false;
		setContentView(R.layout.customer_service_activity);
		Settings.setActionBar(
				getSupportActionBar(),
				getString(R.string.instruction_text4),
				false,
				true, R.drawable.header_logo_isim);

		csWebView = (WebView) findViewById(R.id.csWebView);
		csWebView.getSettings().setLoadsImagesAutomatically(true);
		csWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		csWebView.getSettings().setLoadWithOverviewMode(true);
		csWebView.getSettings().setUseWideViewPort(true);
		csWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Clears the WebView cache at the start of every page load, so each load fetches
				// the page again instead of showing a cached copy.
				view.clearCache(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// open web, mail and phone links in external apps
				if (url != null
						&& (url.startsWith("http://") || url
								.startsWith("mailto:")
								|| url.startsWith("tel:"))) {
					try {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// no app available for this link
					}
					return true;
				} else {
					return false;
				}
			}
		});
		// Shown before any load starts, and cancelable so the user can dismiss it if the page
		// never finishes.
		pd = ProgressDialog.show(this, getString(R.string.loading),
				getString(R.string.loading));
		pd.setCancelable(true);

		csWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// Dismissed at 100 percent; the null check matters because onDestroy sets pd to
				// null while the WebView may still report progress.
				if (progress >= 100 && pd != null) {
					pd.dismiss();
				}
			}
		});
		boolean connected = false;
		
		try {
			// Only mobile and Wi-Fi are checked, mobile first. Any other network type, a missing
			// ConnectivityManager or an exception counts as offline, which selects the bundled
			// page.
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connec != null) {
				NetworkInfo info = connec
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				} else {
					info = connec
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
					} else {
						connected = false;
					}
				}
			} else {
				connected = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			connected = false;
		}
		// load the online page when connected, else the bundled copy
		if (connected) {
			// The ordinal picks the page; for example, ordinal 1 loads the second URL when online,
			// or contact_us_zh.html from assets when offline.
			csWebView.loadUrl(csURL[Settings.getInstance().currentLanguage.ordinal()]);
		} else {
			csWebView.loadUrl("file:///android_asset/"+csHtml[Settings.getInstance().currentLanguage.ordinal()]);
		}
		

		// Each phone link puts one string resource into the tel: href and another as the visible
		// text. LinkMovementMethod is needed for taps to reach the link's span, which starts its
		// own view intent rather than going through the WebView client above.
		txtTel1 = (TextView) findViewById(R.id.txtTel1);
		String phoneNums1 = "<a href='tel:"
				+ getString(R.string.customer_service_text4_2) + "'>"
				+ getString(R.string.customer_service_text4_3) + "</a>";
		txtTel1.setText(Html.fromHtml(phoneNums1));
		txtTel1.setMovementMethod(LinkMovementMethod.getInstance());

		txtTel2 = (TextView) findViewById(R.id.txtTel2);
		String phoneNums2 = "<a href='tel:"
				+ getString(R.string.customer_service_text8_2) + "'>"
				+ getString(R.string.customer_service_text8_3) + "</a>";
		txtTel2.setText(Html.fromHtml(phoneNums2));
		txtTel2.setMovementMethod(LinkMovementMethod.getInstance());

		// txtTel3 dials the same number resource as txtTel2 but shows different text.
		txtTel3 = (TextView) findViewById(R.id.txtTel3);
		String phoneNums3 = "<a href='tel:"
				+ getString(R.string.customer_service_text8_2) + "'>"
				+ getString(R.string.customer_service_text12_3) + "</a>";
		txtTel3.setText(Html.fromHtml(phoneNums3));
		txtTel3.setMovementMethod(LinkMovementMethod.getInstance());

		// The fourth number is in a view with the id phone rather than a txtTel id.
		txtTel4 = (TextView) findViewById(R.id.phone);
		String phoneNums4 = "<a href='tel:"
				+ getString(R.string.customer_service_text_hotel3_2) + "'>"
				+ getString(R.string.customer_service_text_hotel3_1) + "</a>";
		txtTel4.setText(Html.fromHtml(phoneNums4));
		txtTel4.setMovementMethod(LinkMovementMethod.getInstance());

		String longString = getString(R.string.customer_service_text23);
		int start = 0, end = 0;
		// position of the link text within the localized string
		if(Settings.getInstance().currentLanguage.ordinal() < 1){
			// Offsets are character positions in customer_service_text23 for each language, with
			// end exclusive: ordinal 0 spans characters 42 to 60, and every other language spans
			// characters 9 to 11. If a translation is shorter than end, setSpan throws
			// IndexOutOfBoundsException.
			start = 42;
		    end = 61;
		}
		else{

			start = 9;
		    end = 12;	
		}
		
		 SpannableStringBuilder SS = new SpannableStringBuilder();

		    SS.append(longString);
		    // The ClickableSpan opens the distributions page in a browser when its range is
		    // tapped; SPAN_EXCLUSIVE_EXCLUSIVE keeps the range from growing if text is inserted at
		    // its edges.
		    SS.setSpan(new ClickableSpan(){

		        @Override
		        public void onClick(View widget) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/ch/distributions.php"));
					startActivity(browserIntent);
		        }}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		    TextView tv = (TextView) findViewById(R.id.text);
		    tv.setText(SS);
		    // Without LinkMovementMethod the span would be drawn but would ignore taps.
		    tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-visible dialog before the window goes away, and clears pd so that late
		// progress callbacks skip it.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home item closes this screen; other items go to the default handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
