/*
 * Opens a web page in an in-app WebView, optionally as an advertisement whose close view counts
 * down before it can be dismissed. onCreate reads the intent extras, calls navigateBack to
 * configure the WebView and load the page, then arranges the close view and action bar buttons
 * according to the ad credit and the useBackButton extra. For member-only pages, requests under
 * "/gimem/" on the opened page's host are answered by calling the member API, and after each page
 * load the user's id is pushed into the page's script. A JavaScript bridge named "android" lets
 * pages on that same host obtain signed request values from buildSignedPayload.
 */
package com.talvaro.main;

import okhttp3.Response;
import okhttp3.ResponseBody;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.helper.ActivityHolder;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.DeviceIdentity;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.SoftKeyboardResizer;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.helper.UserSession;
import com.talvaro.security.RequestSigner;
import com.talvaro.ui.advertisement.AdCloseView;

import okhttp3.FormBody;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class InternalBrowserActivity extends CustomActionBarActivity implements TextSupplier
{
	ProgressBar progressBar;
	WebView webView;
	String pageUrl;
	Handler handler;
	boolean memberOnly;
	Advertisement advertisement;
	AdCloseView closeButton;
	/**
	 * Default of 5000 ms, replaced by the ad_count_sec setting when an ad with credit is shown.
	 */
	private int adCountdownMs = 5000;
	/**
	 * Written by onPageStarted and read from the JavaScript bridge, whose methods run on a
	 * different thread from the UI, so the field is volatile.
	 */
	private volatile String currentPageUrl;

	/**
	 * useBackButton decides whether the back key and the action bar cancel button work, and
	 * isMemberOnly turns on request interception and user id injection; the advertisement is read
	 * back with getSerializableExtra.
	 */
	public static void openInternalBrowser(Activity activity, String url, Advertisement advertisement, boolean useBackButton, boolean isMemberOnly)
	{
		Intent intent = new Intent(activity, InternalBrowserActivity.class);
		intent.putExtra("advertisement", advertisement);
		intent.putExtra("useBackButton", useBackButton);
		intent.putExtra("isMemberOnly", isMemberOnly);
		intent.putExtra("url", url);

		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (isMemoryPreserved() == false)
		{
			restartApplication();
		}
		else
		{
			// Created on the main thread, so runnables posted to it from request interception run
			// on the UI thread.
			handler = new Handler();

			memberOnly = getIntent().getBooleanExtra("isMemberOnly", false);
			pageUrl = getIntent().getStringExtra("url");

			advertisement = (Advertisement) getIntent().getSerializableExtra("advertisement");

			setContentView(R.layout.internal_browser_activity);

			// Must follow setContentView, since navigateBack looks up the progress bar and
			// WebView, and follow reading pageUrl, which it loads.
			navigateBack();

			SoftKeyboardResizer.create(this);

			closeButton = getAdCloseView();

			// onShown applies the same arrangement as the no-ad branch below: with useBackButton
			// the close view is hidden and the cancel button calls onBackPressed, otherwise only
			// the back button is hidden.
			AdCloseView.CloseListener closeListener = new AdCloseView.CloseListener()
			{
				@Override public void onShown()
				{
					if (getIntent().getBooleanExtra("useBackButton", false))
					{
						closeButton.setVisibility(View.INVISIBLE);

						hideBackButton();

						setActionBarButtonListener(R.id.action_bar_update_personal_info_cancel, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								onBackPressed();
							}
						});
					}
					else
					{
						hideBackButton();
					}
				}

				// Records the close click, then asks the user to confirm; only the positive button
				// finishes the activity.
				@Override public void onClose()
				{
					AnalyticsTracker.getInstance(InternalBrowserActivity.this)
					                .newEvent()
					                .setAction("Click")
					                .setCategory("System")
					                .setLabel("btn_close")
					                .setLanguage(getLanguage())
							                    .setRegion(getRegionStore().getRegionCode())
							                    .setUser(getUserProfile())
							                    .setBranchItems(getAppState().getDataPlan())
					                .send();

					AlertDialog.Builder builder = new AlertDialog.Builder(InternalBrowserActivity.this);

					builder.setMessage(getString(R.string.quit_the_page));
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();


				}
			};

			if (advertisement != null && advertisement.credit > 0)
			{
				// The setting is in seconds, e.g. "8" gives 8000 ms; a missing or empty value
				// keeps 5000.
				if (getConfiguration("ad_count_sec") != null && getConfiguration("ad_count_sec").length() > 0)
				{
					adCountdownMs = Integer.parseInt(getConfiguration("ad_count_sec")) * 1000;
				}

				closeButton.setVisibility(View.VISIBLE);
				// reset then startCountdown begins the timer; onResume repeats both so the
				// countdown starts over when the user returns.
				closeButton.setup(adCountdownMs, true, closeListener);
				closeButton.reset();
				closeButton.startCountdown();
			}
			else
			{
				// Without an ad carrying credit there is no countdown (0 ms).
				closeButton.setup(0, true, closeListener);

				// With useBackButton the close view is hidden and the action bar cancel button
				// goes back; otherwise the close view stays visible as the exit.
				if (getIntent().getBooleanExtra("useBackButton", false))
				{
					closeButton.setVisibility(View.INVISIBLE);

					hideBackButton();

					setActionBarButtonListener(R.id.action_bar_update_personal_info_cancel, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							onBackPressed();
						}
					});
				}
				else
				{
					hideBackButton();

					closeButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override public void onBackPressed()
	{
		// Without the useBackButton extra the back key is ignored and the page can only be left
		// through the close view.
		if (getIntent().getBooleanExtra("useBackButton", false))
		{
			super.onBackPressed();
		}
	}

	@Override public void onResume()
	{
		// The screen name sent to analytics is "Internal Web" with the back button and "External
		// Web" without it.
		if (getIntent().getBooleanExtra("useBackButton", false))
		{
			AnalyticsTracker.getInstance(this)
					                    .newScreen(this)
					                    .setScreenName("Internal Web")
					                    .setUrl(pageUrl)
					                    .send();
		}
		else
		{
			AnalyticsTracker.getInstance(this)
					                    .newScreen(this)
					                    .setScreenName("External Web")
					                    .setUrl(pageUrl)
					                    .send();
		}

		// The countdown restarts only when ActivityHolder reports this activity as the current
		// one.
		if (advertisement != null && advertisement.credit > 0 && ActivityHolder.isCurrentActivity(this))
		{
			closeButton.reset();
			closeButton.startCountdown();
			closeButton.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	public void navigateBack()
	{
		if (pageUrl.startsWith("www."))
		{
			pageUrl = "http://" + pageUrl;
		}

		progressBar = (ProgressBar) findViewById(R.id.progressDialogView);
		progressBar.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.internalWebViewBrowser);
		// The cache and all web storage are cleared on each open, so pages start without data
		// stored on earlier visits.
		webView.clearCache(true);
		WebStorage.getInstance().deleteAllData();
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		// Pages reach JsBridge as window.android; its method checks the current page's host before
		// answering.
		webView.addJavascriptInterface(new JsBridge(), "android");
		webView.setInitialScale(100);

		webView.setWebViewClient(new WebViewClient()
		{
			// Only member-only pages are intercepted; a null result from interceptGimemRequest
			// falls through to the default handling.
			@TargetApi(21)
			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request)
			{
				logEvent("shouldInterceptRequest url:" + request.getUrl().toString());

				WebResourceResponse response = null;

				if (memberOnly)
				{
					response = interceptGimemRequest(request.getUrl());
					if (response != null)
					{
						return response;
					}
				}

				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView view, String url)
			{
				logEvent("shouldInterceptRequest url:" + url);

				WebResourceResponse response = null;

				if (memberOnly)
				{
					response = interceptGimemRequest(Uri.parse(url));
					if (response != null)
					{
						return response;
					}
				}

				return super.shouldInterceptRequest(view, url);
			}

			public void onPageStarted(final WebView webView, String url, Bitmap favicon)
			{
				// Recorded as each page starts so the bridge checks the host of the page now
				// shown, not only the first one opened.
				currentPageUrl = url;
				logEvent("onPageStarted: " + url);

				super.onPageStarted(webView, url, favicon);
			}

			public void onPageFinished(final WebView webView, final String url)
			{
				logEvent("onPageFinished: " + url);

				progressBar.setVisibility(View.GONE);

				if (memberOnly)
				{
					// Calls the page's own setValue function with the member id, or "-9999" when
					// nobody is logged in.
					webView.loadUrl("javascript:setValue('UserId', '" + (isLoggedIn() ? getUserProfile().mid + ""
							: "-9999") + "')");
				}

				super.onPageFinished(webView, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView webView, String url)
			{
				logEvent("shouldOverrideUrlLoading: " + url);

				// Contact links are tried first, then in-app routes; returning true stops the
				// WebView from loading the address itself.
				if (UrlSchemeRouter.openContactLink(InternalBrowserActivity.this, url))
				{
					return true;
				}
				else if (UrlSchemeRouter.routeUrl(InternalBrowserActivity.this, url))
				{
					return true;
				}
				else
				{
					return super.shouldOverrideUrlLoading(webView, url);
				}
			}
		});

		webView.loadUrl(pageUrl);
	}

	/**
	 * Compares hosts ignoring case against the host of pageUrl, the page first opened; a null host
	 * on either side gives false.
	 */
	private boolean isTrustedHost(Uri uri)
	{
		String host = Uri.parse(pageUrl).getHost();
		return host != null && host.equalsIgnoreCase(uri.getHost());
	}

	// Forwards web requests under "/gimem/" on the opened page's host to the member API and returns its response to the page
	private WebResourceResponse interceptGimemRequest(final Uri uri)
	{
		WebResourceResponse response = null;

		// Both conditions must hold: the path contains "/gimem/" and the host equals the opened
		// page's host; otherwise null is returned and the WebView loads the request normally.
		if (uri.getPath().contains("/gimem/") && isTrustedHost(uri))
		{
			logEvent("webRequestToAPIRequest from: " + uri.toString());

			// The API path is everything after the last "/gimem/", e.g. "/a/gimem/checkmemout"
			// gives "checkmemout", which is appended to the member API base on the server domain.
			int actualPathStartIndex = uri.getPath().lastIndexOf("/gimem/") + "/gimem/".length();
			String actualPath = uri.getPath().substring(actualPathStartIndex);

			FormBody.Builder params = new FormBody.Builder();

			// Each distinct query name becomes a form field with its first value, since
			// getQueryParameter returns only the first.
			for (String key : uri.getQueryParameterNames())
			{
				params.add(key, uri.getQueryParameter(key));
			}

			// For checkmemout the logged-in member id is added as appMemberId, or an empty value
			// when there is no user or the id is empty.
			if (actualPath.equals("checkmemout"))
			{
				if (UserSession.getInstance(InternalBrowserActivity.this).getUser() != null && UserSession.getInstance(
						InternalBrowserActivity.this).getUser().mid.length() > 0)
				{
					params.add("appMemberId", UserSession.getInstance(InternalBrowserActivity.this).getUser().mid + "");
				}
				else
				{
					params.add("appMemberId", "");
				}
			}

			// WebView calls shouldInterceptRequest off the UI thread, so the progress display is
			// posted to the handler before and after the blocking API call.
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					showProgress();
				}
			});

			Response apiResponse = NetworkHelper.executeBodyRequest(this, AppPreferences.getInstance(this)
			                                                                               .getServerDomain() + "/ISSMEM-API/mem/v1/" + actualPath, params, true);

			handler.post(new Runnable()
			{
				@Override public void run()
				{
					dismissProgress();
				}
			});

			// Any exception while reading the response leaves response null, so the WebView falls
			// back to loading the original request.
			try
			{
				InputStream stream = apiResponse.body().byteStream();
				Map<String, String> headers = new HashMap<>();

				for (String key : apiResponse.headers()
				                                                          .names())
				{
					headers.put(key, apiResponse.header(key));
				}

				String contentType = null;

				ResponseBody body = apiResponse.body();
				if (body != null && body.contentType() != null)
				{
					contentType = apiResponse.body()
					                                     .contentType()
							                                     .toString();
				}

				logEvent(contentType);

				// Status, reason and headers are passed only on API 21 and later, where that
				// WebResourceResponse constructor exists; older versions get just the content
				// type, UTF-8 and the stream.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					response = new WebResourceResponse(contentType, "UTF-8", apiResponse.code(), apiResponse.message(), headers, stream);
				}
				else
				{
					response = new WebResourceResponse(contentType, "UTF-8", stream);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return response;
	}

	// Builds the device id, signature and timestamp the page needs to sign its own API calls
	private JSONObject buildSignedPayload(String method, String url, String body)
	{
		// Returns resultCode 1 with dd (the URL-encoded device UUID), vk (the signature with
		// newlines removed) and ts (17 digits, year down to millisecond) when the method's inputs
		// are present, 0 when they are missing, an object with no keys for other methods such as
		// DELETE, and null on a JSON or encoding failure.
		JSONObject result = new JSONObject();
		
		if (method == null)
		{
			try
			{
				result.put("resultCode", 0);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else if (method.equals("GET"))
		{
			if (url == null)
			{
				try
				{
					result.put("resultCode", 0);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					return null;
				}
			}
			else
			{
				// One Date feeds both the signature and ts, so the two describe the same instant.
				Date timestamp = new Date();
				
				try
				{
					result.put("resultCode", 1);
					result.put("dd", URLEncoder.encode(DeviceIdentity.getUuid(this), "UTF-8") + "");
					// For GET only the url is signed, together with the timestamp and the stored
					// access token.
					result.put("vk", RequestSigner.getInstance()
					                                   .sign(url, timestamp, AppPreferences.getInstance(InternalBrowserActivity.this)
					                                                                     .getAccessToken())
							                                   .replaceAll("\n", "") + "");
					result.put("ts", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(timestamp) + "");
				}
				catch (JSONException | UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return null;
				}
			}
		}
		else if (method.equals("POST"))
		{
			if (body == null)
			{
				try
				{
					result.put("resultCode", 0);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					return null;
				}
			}
			else
			{
				Date timestamp = new Date();
				
				try
				{
					result.put("resultCode", 1);
					result.put("dd", URLEncoder.encode(DeviceIdentity.getUuid(this), "UTF-8") + "");
					// For POST only the body is signed.
					result.put("vk", RequestSigner.getInstance()
					                                   .sign(body, timestamp, AppPreferences.getInstance(InternalBrowserActivity.this)
					                                                                     .getAccessToken())
							                                   .replaceAll("\n", "") + "");
					result.put("ts", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(timestamp) + "");
				}
				catch (JSONException | UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return null;
				}
			}
		}
		else if (method.equals("PUT"))
		{
			if (url == null || body == null)
			{
				try
				{
					result.put("resultCode", 0);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					return null;
				}
			}
			else
			{
				Date timestamp = new Date();

				try
				{
					result.put("resultCode", 1);
					result.put("dd", URLEncoder.encode(DeviceIdentity.getUuid(this), "UTF-8") + "");
					// PUT needs both values and signs the url and body joined by a newline.
					result.put("vk", RequestSigner.getInstance()
							.sign(url + "\n" + body, timestamp, AppPreferences.getInstance(InternalBrowserActivity.this)
									.getAccessToken())
							.replaceAll("\n", "") + "");
					result.put("ts", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(timestamp) + "");
				}
				catch (JSONException | UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return null;
				}
			}
		}

		return result;
	}

	@Override public String getText()
	{
		return null;
	}

	/**
	 * Exposed to page scripts under the name "android"; gisppg returns the signed values as a JSON
	 * string, or null when the page now shown is not on the opened page's host or when
	 * buildSignedPayload fails.
	 */
	public class JsBridge
	{
		@JavascriptInterface
		public String gisppg(String method, String url, String body)
		{
			// Read once into a local so the null check and the host check see the same value.
			String current = currentPageUrl;
			if (current == null || !isTrustedHost(Uri.parse(current)))
			{
				return null;
			}
			JSONObject result = buildSignedPayload(method, url, body);
			return result != null ? result.toString() : null;
		}
	}
}
