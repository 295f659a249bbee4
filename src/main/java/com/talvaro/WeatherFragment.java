/*
 * Shows a weather web page in a WebView, picked by the app's current language, behind a cancelable
 * progress dialog. The dialog is dismissed when the page reaches full progress, when loading
 * fails, or when the view is destroyed.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.zaltaro.Settings;

@SuppressLint("SetJavaScriptEnabled")
public class WeatherFragment extends SherlockFragment{
	private ProgressDialog pd;
	/**
	 * Indexed by the current language's ordinal, so that ordinal must be below 3 or loadUrl's
	 * array lookup throws.
	 */
	private String[] weatherWebsite = {"http://t.weather.msn.com/local/hong-kong-hong-kong-sar/?wealocations=wc:CHXX0049", "http://weather.hk.msn.com", "http://m.weathercn.com?cid=01013101"};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainMenuActivity) getActivity()).setHeader(getString(R.string.useful_information_title1));
		WebView browser = (WebView) getView().findViewById(R.id.webView);
		browser.setWebViewClient(new MyBrowser());
		
		browser.getSettings().setLoadsImagesAutomatically(true);
		browser.getSettings().setJavaScriptEnabled(true);
		
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setUseWideViewPort(true);
		
		// The page is loaded before the dialog is created; pd is null until then, which is why the
		// progress callback checks for null.
		browser.loadUrl(weatherWebsite[Settings.getInstance().currentLanguage.ordinal()]);

		pd = ProgressDialog.show(getActivity(), getString(R.string.loading),
				getString(R.string.loading));
		pd.setCancelable(true);
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress reaches 100 when loading finishes; dismissing here closes the dialog
				// without any action from the user.
				if (progress >= 100 && pd != null) {
					pd.dismiss();
				}

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.weather_activity, null);
	}

	@Override
	public void onDestroyView() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		super.onDestroyView();
	}
	
	private class MyBrowser extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			if (pd != null) {
				pd.dismiss();
			}
		}

	}
}
