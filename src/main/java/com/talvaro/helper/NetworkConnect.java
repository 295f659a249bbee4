/*
 * Sends the app's HTTP requests to one configured server and turns each JSON reply into model
 * objects for a ConnectionResponseHandler callback. Callers use get and post directly, or
 * getWithEncryption and postWithEncryption, which first make sure a recent session token is stored
 * and fetch one from the session endpoint when it is not. Before any request goes out, addHeader
 * signs it with device id, passphrase and timestamp headers. The token request itself is the one
 * exception and carries none of these. Every reply passes through the handler built by
 * getResponseHandler, which checks resultCode and picks a parser by matching substrings of the
 * relative URL. The static loadingSessionToken flag and the token values kept in InternalMemory
 * and GlobalSettings are shared by all callers, so concurrent encrypted calls wait for a single
 * token fetch.
 */
package com.talvaro.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.talvaro.R;
import com.talvaro.issppg.Generator;
import com.talvaro.model.receivefromserver.AppUpdate;
import com.talvaro.model.receivefromserver.AreaDTO;
import com.talvaro.model.receivefromserver.BlogPost;
import com.talvaro.model.receivefromserver.BloggerCharacter;
import com.talvaro.model.receivefromserver.Branch;
import com.talvaro.model.receivefromserver.BranchAdvertisement;
import com.talvaro.model.receivefromserver.BranchImage;
import com.talvaro.model.receivefromserver.BranchWithPage;
import com.talvaro.model.receivefromserver.Category;
import com.talvaro.model.receivefromserver.CategoryAPI;
import com.talvaro.model.receivefromserver.Configuration;
import com.talvaro.model.receivefromserver.DataUsageInfo;
import com.talvaro.model.receivefromserver.DistrictDTO;
import com.talvaro.model.receivefromserver.FourSquare;
import com.talvaro.model.receivefromserver.TalvaRoUser;
import com.talvaro.model.receivefromserver.HighlightPromotion;
import com.talvaro.model.receivefromserver.HighlightPromotionAPI;
import com.talvaro.model.receivefromserver.ICCIDData;
import com.talvaro.model.receivefromserver.LBSPromotion;
import com.talvaro.model.receivefromserver.RollingAdvertisementList;
import com.talvaro.model.receivefromserver.TagDTOList;
import com.talvaro.model.receivefromserver.VirtualCharacterList;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and each request gets its own AsyncHttpClient, so headers never leak
 * between requests. The only state carried across calls is loadingSessionToken plus the token, its
 * save time and passphaseToken, which live outside this class.
 */
public class NetworkConnect {
	/**
	 * Set while a session token request is in flight. Other encrypted calls that see it retry
	 * every 3 seconds instead of starting a second fetch. The success and failure callbacks of the
	 * token request both clear it, so it stays set only if neither of them runs.
	 */
	public static boolean loadingSessionToken = false;

	/**
	 * Plain string concatenation with no separator added, so the relative path must carry its own
	 * leading slash, as every path built in this class does.
	 */
	public static String getAbsolutePath(String url) {
		return GlobalSettings.server_base_url + url;
	}

	/**
	 * Requests the absolute URL but gives the relative url to getResponseHandler, because reply
	 * routing matches on path substrings such as "/client/login".
	 */
	public static void get(String url,
			ConnectionResponseHandler responseHandler, String sessioTokenData) {
		getFromNormalURL(getAbsolutePath(url),
				getResponseHandler(responseHandler, url));
	}

	/**
	 * Same split as get: the absolute URL goes to the network and the relative url goes to the
	 * reply router.
	 */
	public static void post(String url, RequestParams rp,
			ConnectionResponseHandler responseHandler, String sessioTokenData) {
		postFromNormalURL(getAbsolutePath(url), rp,
				getResponseHandler(responseHandler, url));
	}

	/**
	 * The text that addHeader signs is rp.toString(), taken immediately before the request is
	 * sent, so the parameters must be complete before this call.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void postFromNormalURL(String url, RequestParams rp,
			AsyncHttpResponseHandler responseHandler) {
		// A fresh client per call keeps this request's signing headers from being reused by
		// another request.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		setClientUserAgent(client);
		if (GlobalSettings.debugMsg) {
			Log.e("", "url = " + url);
			Log.e("", "rp = " + rp);
		}
		// Headers have to be added before client.post, because loopj builds the request from the
		// client's headers at the moment post is called.
		addHeader(url, client, rp.toString());
		client.post(url, rp, responseHandler);
	}

	/**
	 * GET counterpart of postFromNormalURL. It passes null as postData, so addHeader signs the
	 * relative URL instead of a body.
	 */
	public static void getFromNormalURL(String url,
			AsyncHttpResponseHandler responseHandler) {
		if (GlobalSettings.debugMsg) {
			Log.e("", "url = " + url);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		setClientUserAgent(client);
		addHeader(url, client, null);
		client.get(url, responseHandler);
	}

	/**
	 * Adds the signing headers to this client. The session token URL is exempt from all of them,
	 * since that request is the one that supplies the passphrase token. Every other request gets a
	 * timestamp header. The device_id header is added only when getUUID returns a non-empty value,
	 * and the passphrase header only once GlobalSettings.passphaseToken holds a token.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void addHeader(String url, AsyncHttpClient client,String postData) {
		if (!url.contains("/session/getSessionToken")) {
			// getUUID is read up to three times here. The value is URL-encoded as UTF-8 before it
			// becomes the header value.
			if (HelperFunction.getUUID() != null
					&& !HelperFunction.getUUID().equals("")) {
				try {
					client.addHeader("device_id", ""
							+ URLEncoder.encode(HelperFunction.getUUID(),
									"UTF-8"));
					if (GlobalSettings.debugMsg)
						Log.e("Device ID", ""
								+ URLEncoder.encode(HelperFunction.getUUID(),
										"UTF-8"));

				} catch (UnsupportedEncodingException e) {
					// Java guarantees UTF-8 support, so this catch is not reached in practice. If
					// it were, the request would go out without a device_id header.
					e.printStackTrace();
				}
			}
			// One Date feeds both the passphrase and the timestamp header, so both describe the
			// same instant. A second Date could differ from the first by a millisecond or more.
			Date date = new Date();

			String passphaseValue;
			// Before the first token fetch this is null, and requests go out with no passphrase
			// header at all.
			if(GlobalSettings.passphaseToken!=null)
			{
				// sign the post body, or the relative url for GET requests
				String temp = "";
				// For a POST the signed text is the parameter string. For a GET, replaceAll
				// removes the base URL, treating it as a regular expression, so the signed text is
				// the relative path with any query it carries.
				if(postData !=null)
					temp = postData;
				else
					temp = url.replaceAll(GlobalSettings.server_base_url,  "");
				// Generator receives the shared date, the signed text and the token. Its result is
				// sent with line breaks stripped, because a header value must stay on one line.
				passphaseValue = Generator
						.getInstance()
						.getPasspharse(
								date,
								temp,
								GlobalSettings.passphaseToken);
				client.addHeader("passphrase",
						passphaseValue.replaceAll("\n", ""));
				
				if (GlobalSettings.debugMsg)
					Log.e("Passphase", "["+passphaseValue.replaceAll("\n", "")+"]");
			}
			// The timestamp has 17 digits: four for the year, two each for month, day, hour,
			// minute and second, then three for milliseconds. All of them are in the device's
			// default time zone.
			client.addHeader("timestamp", ""
					+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date));
			if (GlobalSettings.debugMsg)
				Log.e("Time stamp",
						"["+new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date)+"]");

		}
	}

	/**
	 * Posts only once a fresh session token is known, and handles three cases. If the stored token
	 * is stale and no fetch is running, this call fetches one, saves it with the current time,
	 * copies it into GlobalSettings.passphaseToken and then posts. If a fetch is already running,
	 * the call retries itself after 3 seconds. Otherwise it posts at once. A failed fetch shows a
	 * toast and passes title and message on to the caller's onFailure.
	 */
	public static void postWithEncryption(final RequestParams params,
			final String url, final ConnectionResponseHandler responseHandler,
			final String sessioTokenData) {
		// The flag is set right away so that calls arriving during the fetch take the retry
		// branch.
		if (!checkSessionTokenTime() && !loadingSessionToken) {
			loadingSessionToken = true;
			// The token path embeds the device UUID and the platform name. addHeader recognises
			// this path and sends the request without signing headers.
			String configURL = "/session/getSessionToken/"
					+ HelperFunction.getUUID() + "/android";
			get(configURL, new ConnectionResponseHandler() {

				@Override
				public void onSuccess(Object st) {
					if (GlobalSettings.debugMsg)
					{
						Log.e("", "get session token success");
					}
					// For this URL the shared reply handler returns the result string, so the cast
					// matches what onSuccess receives.
					String sessionToken = (String)st;
					// The token, its save time and passphaseToken are all set before post is
					// called, because addHeader reads passphaseToken while building the request.
					InternalMemory.saveData(
							GlobalSettings.sessionTokenTag,
							sessionToken);

							InternalMemory.saveData(
									GlobalSettings.sessionTokenTimeTag,
									System.currentTimeMillis());
							GlobalSettings.passphaseToken = sessionToken;
							post(url, params, responseHandler,
									sessioTokenData);
							// The flag is cleared after post returns. post only queues the
							// asynchronous request, so waiting callers move on at their next
							// 3-second retry.
							loadingSessionToken = false;
				}

				@Override
				public void onFailure(String title, String msg) {
					// The toast shows only msg, while the caller still receives both title and
					// msg.
					Toast.makeText(TalvaRoApplication.context, msg,
							Toast.LENGTH_SHORT).show();
					loadingSessionToken = false;
					responseHandler.onFailure(title, msg);

				}
			}, sessioTokenData);
			
		} else if (loadingSessionToken) {
			// another request is fetching the session token, try again later
			new Handler().postDelayed(new Runnable() {

				// The Handler was created on the calling thread's Looper, so this retry path needs
				// a caller thread that has a Looper, such as the main thread. Each run checks the
				// token time and the flag again, so one call can wait through several 3-second
				// rounds before it posts.
				@Override
				public void run() {
					Log.e("", "retrying...");
					postWithEncryption(params, url, responseHandler,
							sessioTokenData);
				}
			}, 3000);
		} else {

			// The token is still within its lifetime, so the request is sent straight away with
			// headers built from the current passphaseToken.
			post(url, params, responseHandler, sessioTokenData);
		}

	}

	/**
	 * GET counterpart of postWithEncryption, with the same three cases and the same 3-second
	 * retry. On a successful token fetch this callback clears the flag first and then stores the
	 * token. The POST path instead clears it after sending.
	 */
	public static void getWithEncryption(final String url,
			final ConnectionResponseHandler responseHandler) {
		if (!checkSessionTokenTime() && !loadingSessionToken) {
			loadingSessionToken = true;
			// Same unsigned token path as in postWithEncryption, so both entry points share one
			// token and one save time.
			String configURL = "/session/getSessionToken/"
					+ HelperFunction.getUUID() + "/android";
			get(configURL,
					new ConnectionResponseHandler() {

						@Override
						public void onSuccess(Object st) {
							if (GlobalSettings.debugMsg)
							{
								Log.e("", "get session token success");
							}
							
							loadingSessionToken = false;
							String sessionToken = (String)st;
							
							// Both the token and its save time are written here.
							// checkSessionTokenTime reads only the time, and addHeader reads only
							// passphaseToken.
							InternalMemory.saveData(GlobalSettings.sessionTokenTag,sessionToken);
							InternalMemory.saveData(GlobalSettings.sessionTokenTimeTag,System.currentTimeMillis());
							GlobalSettings.passphaseToken = sessionToken;

							get(url, responseHandler, "");
						}

						@Override
						public void onFailure(String title, String msg) {

							// Clearing the flag on failure lets the next call or the pending
							// retries start a new fetch instead of waiting forever.
							loadingSessionToken = false;
							Toast.makeText(TalvaRoApplication.context, msg,
									Toast.LENGTH_SHORT).show();
							responseHandler.onFailure(title, msg);

						}
					}, "");

		} else if (loadingSessionToken) {
			// another request is fetching the session token, try again later
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.e("", "retrying...");
					// The retry calls getWithEncryption again, so it can itself start a fetch if
					// the previous one failed and cleared the flag.
					getWithEncryption(url, responseHandler);

				}
			}, 3000);
		} else {
			get(url, responseHandler, "");
		}
	}

	/**
	 * Returns true while the stored save time is recent enough. For example, a token saved
	 * 5,000,000 ms ago is valid and logs 400,000 ms remaining, while one saved 5,500,000 ms ago is
	 * not. A stored time of 0, written after an invalid passphrase reply, makes the gap equal to
	 * the whole current epoch time, so it reads as expired. A negative stored value returns false
	 * without any time check.
	 */
	public static boolean checkSessionTokenTime() {
		boolean isValid = false;

		// session token is valid for 90 minutes
		long expiryTime = 5400000L;
		// getLongData is read twice. This first read only screens out negative values.
		if (InternalMemory.getLongData(GlobalSettings.sessionTokenTimeTag) >= 0) {
			long openTime = System.currentTimeMillis();
			long lastTime = InternalMemory
					.getLongData(GlobalSettings.sessionTokenTimeTag);

			// A gap of exactly 5,400,000 ms still counts as valid, since only a larger gap expires
			// the token.
			if ((openTime - lastTime) > expiryTime) {

				if (GlobalSettings.debugMsg) {
					Log.e("time", "false");
				}
			} else {

				if (GlobalSettings.debugMsg) {
					Log.e("time", "time remains: "
							+ (expiryTime
									- (openTime - lastTime)));
				}

				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Wraps a ConnectionResponseHandler in a loopj handler that decodes the reply. url is the
	 * relative path, and the success branch tests it with contains in the order written, so the
	 * first matching path picks the parser. A new endpoint whose path contains an earlier one has
	 * to be placed before that one. Transport failures and unreadable bodies reach the caller as
	 * onFailure with a localised generic message.
	 */
	public static AsyncHttpResponseHandler getResponseHandler(
			final ConnectionResponseHandler responseHandler, final String url) {
		return new AsyncHttpResponseHandler() {

			// loopj calls this for connection errors and non-2xx statuses. Status code, headers
			// and body are only logged in debug builds, and the caller gets the network error
			// string as both title and message.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

				if (GlobalSettings.debugMsg) {
					Log.e("connection error msg", "connection error msg = "
							+ error.getCause());

					// Only the first non-null of headers, body and error is logged.
					if (headers != null)
						Log.e("", "arg1 = " + headers);
					else if (responseBody != null)
						Log.e("", "arg2 = " + new String(responseBody));
					else if (error != null)
						Log.e("", "arg3 = " + error);
				}

				// Callers cannot tell a timeout from a server error status, because both produce
				// the same localised text.
				responseHandler.onFailure(TalvaRoApplication.context
						.getString(R.string.error_network_msg),
						TalvaRoApplication.context
								.getString(R.string.error_network_msg));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body is reported like malformed data, with the data error string.
				if (responseBody != null) {
					// Decodes with the platform default charset, which is UTF-8 on Android.
					String response = new String(responseBody);

					JSONObject obj;
					try {

						// If the body is not JSON or lacks resultCode or responseMessage, the
						// JSONException is printed and the caller gets onFailure with the data
						// error message. The same applies to a JSONException thrown inside any
						// branch below.
						obj = new JSONObject(response);
						// getInt and getString throw when the key is missing, which sends the
						// reply to the JSONException handler below.
						int resultCode = obj.getInt("resultCode");
						String resultMessage = obj
								.getString("responseMessage");

						// Success needs both resultCode 1 and the exact message "Success". A code
						// of 1 with any other message falls to the final else and is reported as a
						// failure carrying that message.
						if (resultCode == 1 && resultMessage.equals("Success")) {
								// Hands back the raw result string. The encrypted-call callbacks
								// cast it to String and store it as the token.
								if (url.contains("/session/getSessionToken")) {
									String result = obj
											.getString("result");
									
									String sessionToken = null;
									sessionToken = result;
									responseHandler.onSuccess(sessionToken);

								} else if (url
										.contains("/merchant/getCategoryList")) {
									// parseCategoryData returns null when any required field is
									// missing, and that null is still passed to onSuccess.
									CategoryAPI data = parseCategoryData(obj,
											responseHandler);
									responseHandler.onSuccess(data);
								} else if (url
										.contains("/configuration/getGeneralInformation")) {

									// parseConfigurationData also returns null when a required
									// list is missing, and the null goes to onSuccess. A missing
									// result object, by contrast, throws here and becomes
									// onFailure.
									JSONObject resultData = obj
											.getJSONObject("result");
									Configuration config = parseConfigurationData(resultData);

									responseHandler
											.onSuccess(config);
								} else if (url
										.contains("/highlightPromotion/getHighlightPromotion")) {
									HighlightPromotionAPI highlightPromotionAPI = parseHighlightPromotionData(
											obj, responseHandler);
									responseHandler
											.onSuccess(highlightPromotionAPI);
								} else if (url.contains("/client/login")) {
									// The whole reply text, not just the result object, is saved
									// under userTag before parsing. The register branch does the
									// same.
									InternalMemory.saveData(
											GlobalSettings.userTag,
											response);
									TalvaRoUser user = parseUserData(obj);
									responseHandler.onSuccess(user);
								} else if (url.contains("/client/register")) {

									InternalMemory.saveData(
											GlobalSettings.userTag,
											response);
									TalvaRoUser user = parseUserData(obj);
									responseHandler.onSuccess(user);
								} else if (url
										.contains("/simCard/getDataUsage")) {
									// The SIM card is read from result.simCardDTO by its own
									// parser. The sponsor advertisement is optional and stays null
									// when advertisementDTO is missing or JSON null.
									ICCIDData simCardDTO = parseSimCardDTOData(
											obj, responseHandler);
									BranchAdvertisement sponsorAdv = null;

									JSONObject dataObj = obj
											.getJSONObject("result");
									if (!dataObj.isNull("advertisementDTO")) {
										sponsorAdv = getSingleAdvertisement(dataObj
												.getJSONObject("advertisementDTO"));
									}
									DataUsageInfo info = new DataUsageInfo(
											sponsorAdv, simCardDTO);
									responseHandler.onSuccess(info);
								} else if (url
										.contains("/merchant/getBranchListByTagMasterId")
										|| url.contains("/merchant/getBranchListByTagMasterIdWithGeo")) {

									// This path requires page.total. A missing page object throws,
									// and the caller gets onFailure. The WithGeo path also
									// contains the shorter path, so the first test alone already
									// matches it.
									JSONObject pageObj = obj
											.getJSONObject("page");
									// A page object without total also throws and reaches the
									// caller as onFailure.
									int totalPage = pageObj.getInt("total");
									ArrayList<Branch> branches = parseBranchListByTagMasterId(obj);
									BranchWithPage data = new BranchWithPage(
											branches, totalPage);
									responseHandler.onSuccess(data);

								} else if (url
										.contains("/merchant/search")) {
									// The search path treats page as optional and reports -1 total
									// pages when page or page.total is missing, unlike the tag
									// list path.
									int totalPage = -1;
									if(obj.has("page"))
									{
										JSONObject pageObj = obj.getJSONObject("page");
										if(pageObj.has("total"))totalPage = pageObj.getInt("total");
									}
									ArrayList<Branch> branches = parseBranchListByTagMasterId(obj);
									BranchWithPage data = new BranchWithPage(
											branches, totalPage);
									responseHandler.onSuccess(data);

								} else if (url
										.contains("/merchant/getNearbyBranchList")) {
									
									// The nearby list uses the same optional page rule as search,
									// so -1 means the server sent no page total.
									int totalPage = -1;
									if(obj.has("page"))
									{
										JSONObject pageObj = obj.getJSONObject("page");
										if(pageObj.has("total"))totalPage = pageObj.getInt("total");
									}
									ArrayList<Branch> branches = parseBranchListByTagMasterId(obj);
									BranchWithPage data = new BranchWithPage(
											branches, totalPage);
									responseHandler.onSuccess(data);

								} else if (url
										.contains("/client/getFavouriteList")) {
									// A favourite list reply with code 3 and "No record is found"
									// is turned into onSuccess(null) in the code 3 branch instead
									// of reaching here.
									ArrayList<Object> resultData = parseMyFavouriteData(obj
											.getJSONArray("result"));

									responseHandler.onSuccess(resultData);
								} else if (url
										.contains("/advertisement/getAdvertisementListByType")) {
									// Each list entry goes through getSingleAdvertisement, so the
									// list may hold null entries for ads whose fields failed to
									// parse.
									ArrayList<BranchAdvertisement> branchAdvertisement = parseBranchAdvertisementByTagMasterId(
											obj, responseHandler);
									responseHandler
											.onSuccess(branchAdvertisement);

								} else if (url.contains("/simCard/recharge")) {

									// A successful recharge carries no payload, so the caller
									// receives null.
									responseHandler.onSuccess(null);
								} else if (url
										.contains("/merchant/getBranchDetail")) {
									JSONObject data = obj
											.getJSONObject("result");
									// parseSingleBranchAction returns null when a field has the
									// wrong type, and that null is passed on as the success value.
									Branch branch = parseSingleBranchAction(data);

									responseHandler.onSuccess(branch);
								} else if (url
										.contains("/blog/getBlogPostListByVirtualCharacter")) {
									// The virtual character and blogger post lists share
									// parseBlogData, which keeps the posts parsed before any bad
									// entry.
									ArrayList<BlogPost> blogPostDTOList = parseBlogData(obj
											.getJSONArray("result"));
									responseHandler.onSuccess(blogPostDTOList);
								} else if (url
										.contains("/blog/getBlogPostDetail")) {
									// A single post never comes back null, because
									// parseEachBlogData always builds an object.
									BlogPost blogPostDTOList = parseEachBlogData(obj
											.getJSONObject("result"));
									responseHandler.onSuccess(blogPostDTOList);
								} else if (url
										.contains("/blog/getBlogPostListByBlogger")) {
									ArrayList<BlogPost> blogPostDTOList = parseBlogData(obj
											.getJSONArray("result"));
									responseHandler.onSuccess(blogPostDTOList);
								} else if (url
										.contains("/highlightPromotion/getFourSquare")) {
									// The result must be an array. Entries after the first
									// unreadable one are dropped.
									ArrayList<FourSquare> data = parseFourSquare(obj
											.getJSONArray("result"));
									responseHandler.onSuccess(data);
								} else if (url.contains("/client/addFavourite")) {
									// addFavourite passes the raw reply text to the caller, while
									// removeFavourite passes null.
									responseHandler.onSuccess(response);

								} else if (url
										.contains("/client/removeFavourite")) {
									responseHandler.onSuccess(null);

								} else if (url
										.contains("/advertisement/getRollingAdvertisementList")) {
									// Rolling ads keep server order and stop at the first
									// unreadable entry.
									ArrayList<RollingAdvertisementList> rollingAd = parseRollingAdvertisement(obj
											.getJSONArray("result"));
									responseHandler.onSuccess(rollingAd);

								} else if (url
										.contains("/promotion/getLBSPromotionList")) {
									// LBS promotions follow the same stop-at-first-error list
									// rule.
									ArrayList<LBSPromotion> datas = parseLBSPromotionData(obj
											.getJSONArray("result"));
									responseHandler.onSuccess(datas);
								} else if (url
										.contains("/blog/getBloggerInfo")) {
									// parseBloggerCharacter returns null on a type error, and that
									// null is delivered as the success value.
									JSONObject resultData = obj
											.getJSONObject("result");
									responseHandler
											.onSuccess(parseBloggerCharacter(resultData));
								} else if (url
										.contains("/client/bundleIccid")) {
									// The result object is both parsed into ICCIDData and saved as
									// JSON text under iccidTag, so the stored copy keeps the
									// server's exact fields.
									JSONObject jsonObj = obj.getJSONObject("result");
									ICCIDData data = parseICCIDData(jsonObj);

									InternalMemory.saveData(
											GlobalSettings.iccidTag,
											jsonObj.toString());
									
									responseHandler.onSuccess(data);
								}else if (url
										.contains("/advertisement/addAdvertisementImpression")) {

									responseHandler.onSuccess(null);
								}
								else if (url
										.contains("/client/checkAuthGet")) {

									
									Log.e("", "auth get = "+obj.toString());
								}
								else if (url
										.contains("/client/checkAuthPost")) {

									
									Log.e("", "auth post = "+obj.toString());
								}

						} else if (resultCode == 3) {
							// resultCode == 3 has special processing
							if (url.contains("/client/getFavouriteList")
									&& resultMessage
											.equals("No record is found")) {
								// Code 3 means something different for each endpoint. An empty
								// favourite list becomes a success with null. A duplicate add or
								// remove becomes onFailure with the localised favouriteAdded or
								// favouriteRemoved text. The bundle, register, login and
								// blogger-post list paths show the server message.
								responseHandler.onSuccess(null);
							} else if (url.contains("/client/addFavourite")) {
								responseHandler
										.onFailure(
												TalvaRoApplication.context
														.getString(R.string.favouriteAdded),
												TalvaRoApplication.context
														.getString(R.string.favouriteAdded));
							} else if (url
									.contains("/client/removeFavourite")) {
								responseHandler
										.onFailure(
												TalvaRoApplication.context
														.getString(R.string.favouriteRemoved),
												TalvaRoApplication.context
														.getString(R.string.favouriteRemoved));
							} else if (url.contains("/client/bundleIccid"))
									 {
									// The server's message is shown as both title and message for
									// a rejected bundle request.
									responseHandler
											.onFailure(resultMessage,resultMessage);
									 }
								else if (url.contains("/client/register") || url.contains("/client/login")) {
									// Register and login failures with code 3 show the server's
									// explanation unchanged.
									responseHandler
											.onFailure(resultMessage, resultMessage);
								}else if ( url
										.contains("/blog/getBlogPostListByVirtualCharacter")) {
									responseHandler.onFailure(resultMessage, resultMessage);

								}

						} else {
							// This is the same responseMessage already read above, and it becomes
							// both title and message.
							String errorMsg = obj.getString("responseMessage");
							// Code 2 with "Invalid passphrase" stores a token time of 0, so
							// checkSessionTokenTime returns false and the next encrypted call
							// fetches a new token. Plain get and post calls never refresh the
							// token on their own.
							if (errorMsg.equals("Invalid passphrase")
									&& resultCode == 2) {
								// force a new session token on the next request
								InternalMemory.saveData(
										GlobalSettings.sessionTokenTimeTag, 0L);
							}
							responseHandler.onFailure(errorMsg, errorMsg);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						responseHandler
								.onFailure(
										TalvaRoApplication.context
												.getString(R.string.error_data_msg),
										TalvaRoApplication.context
												.getString(R.string.error_data_msg));
					}
				} else {
					// Reached when the body is null. The caller sees the same text as for
					// malformed JSON.
					responseHandler
							.onFailure(
									TalvaRoApplication.context
											.getString(R.string.error_data_msg),
									TalvaRoApplication.context
											.getString(R.string.error_data_msg));
				}
			}
		};
	}

	/**
	 * Builds an ICCIDData from optional keys. A missing key leaves its default: an empty string
	 * for text, -1 for numbers and false for isActive. A key that is present but has the wrong
	 * type throws, and null is returned instead of a partly filled object.
	 */
	public static ICCIDData parseICCIDData(JSONObject obj) {
		ICCIDData data = null;
		try {
			String iccid = "";
			String phoneNumber = "";
			int credit = -1;
			String activationDate = "";
			boolean isActive = false;
			int minute = -1;
			int dataVal = -1;
			String expiryDate = "";
			if(obj.has("iccid"))iccid = obj.getString("iccid");
			if(obj.has("phoneNumber"))phoneNumber = obj.getString("phoneNumber");
			if(obj.has("credit"))credit = obj.getInt("credit");
			if(obj.has("activationDate"))activationDate = obj.getString("activationDate");
			if(obj.has("isActive"))isActive = obj.getBoolean("isActive");
			if(obj.has("data"))dataVal = obj.getInt("data");
			if(obj.has("minute"))minute = obj.getInt("minute");
			if(obj.has("expiryDate"))expiryDate = obj.getString("expiryDate");
			// The constructor takes minute before data, the reverse of the order in which the keys
			// are read.
			data = new ICCIDData(iccid,
					phoneNumber, credit,
					activationDate, isActive,
					minute, dataVal,
					expiryDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Uses the same optional-key pattern, but favouriteCount and blogPostCount default to 0 rather
	 * than -1. A type error is swallowed without logging, and null is returned.
	 */
	public static BloggerCharacter parseBloggerCharacter(JSONObject obj) {
		BloggerCharacter character = null;
		int virtualCharacterMasterId = -1;
		int displayOrder = -1;
		String icon = "";
		String name = "";
		String description = "";
		boolean active = false;
		int favouriteCount = 0;
		int blogPostCount = 0;
		String title = "";
		try {

			if (obj.has("virtualCharacterMasterId"))virtualCharacterMasterId = obj
					.getInt("virtualCharacterMasterId");
			if (obj.has("displayOrder"))displayOrder = obj
					.getInt("displayOrder");
			if (obj.has("icon"))icon = obj.getString("icon");

			if (obj.has("name"))name = obj.getString("name");
			if (obj.has("title"))title = obj.getString("title");
			if (obj.has("description"))description = obj
					.getString("description");
			if (obj.has("active"))active = obj.getBoolean("active");
			if (obj.has("favouriteCount"))favouriteCount = obj
					.getInt("favouriteCount");
			if (obj.has("blogPostCount"))blogPostCount = obj
					.getInt("blogPostCount");

			// title is read fifth but passed last to the constructor.
			character = new BloggerCharacter(virtualCharacterMasterId,
					displayOrder, icon, name, description, active,
					favouriteCount, blogPostCount, title);

		} catch (JSONException e) {
			
		}
		return character;
	}

	/**
	 * Parses the array entries in order. A JSONException stops the loop and returns the entries
	 * built so far, so a bad third entry yields a two-element list.
	 */
	public static ArrayList<FourSquare> parseFourSquare(JSONArray arrays) {
		ArrayList<FourSquare> squareArray = new ArrayList<FourSquare>();
		try {

			for (int i = 0; i < arrays.length(); i++) {
				JSONObject obj = arrays.getJSONObject(i);
				int fourSquareId = -1;
				String icon = "";
				String popUpImage= "";
				String url= "";
				int displayOrder = -1;
				// Each field is optional, with -1 as the default id and display order.
				if (obj.has("fourSquareId"))fourSquareId = obj.getInt("fourSquareId");
				if (obj.has("icon"))icon = obj.getString("icon");
				if (obj.has("popUpImage"))popUpImage = obj.getString("popUpImage");
				if (obj.has("url"))url = obj.getString("url");
				if (obj.has("displayOrder"))displayOrder = obj
						.getInt("displayOrder");

				FourSquare fourSquare = new FourSquare(fourSquareId,
						icon, popUpImage, url, displayOrder);
				squareArray.add(fourSquare);
			}

		} catch (JSONException e) {
		}

		return squareArray;
	}

	/**
	 * Follows the same stop-at-first-error rule as parseFourSquare. distance, longitude and
	 * latitude default to 0 here, so a missing position cannot be told apart from 0,0 by value
	 * alone.
	 */
	public static ArrayList<LBSPromotion> parseLBSPromotionData(
			JSONArray arrays) {
		ArrayList<LBSPromotion> lbsPromotionData = new ArrayList<LBSPromotion>();
		try {

			for (int i = 0; i < arrays.length(); i++) {
				JSONObject obj = arrays.getJSONObject(i);
				String publishedAt= "";
				int promotionId = -1;
				double distance = 0;
				String shortDescription = "";
				int branchId = -1;
				String createdAt="";
				String longDescription ="";
				boolean active =false;
				String image= "";
				double longitude =0;
				double latitude =0;
				String endAt = "";
				String banner = "";
				
				// Date-like fields are kept as the server's strings without any parsing.
				if (obj.has("publishedAt"))publishedAt = obj.getString("publishedAt");
				if (obj.has("promotionId"))promotionId = obj.getInt("promotionId");
				if (obj.has("distance"))distance = obj.getDouble("distance");
				if (obj.has("shortDescription"))shortDescription = obj
						.getString("shortDescription");

				if (obj.has("branchId"))branchId = obj.getInt("branchId");
				if (obj.has("createdAt"))createdAt = obj.getString("createdAt");
				if (obj.has("longDescription"))longDescription = obj
						.getString("longDescription");
				if (obj.has("active"))active = obj.getBoolean("active");
				if (obj.has("image"))image = obj.getString("image");
				if (obj.has("longitude"))longitude = obj.getDouble("longitude");
				if (obj.has("latitude"))latitude = obj.getDouble("latitude");
				if (obj.has("endAt"))endAt = obj.getString("endAt");
				if (obj.has("banner"))banner = obj.getString("banner");
				LBSPromotion data = new LBSPromotion(publishedAt, promotionId,
						distance, shortDescription, branchId, createdAt,
						longDescription, active, image, longitude, latitude,
						endAt, banner);

				lbsPromotionData.add(data);
			}

		} catch (JSONException e) {
		}

		return lbsPromotionData;
	}

	/**
	 * Follows the same pattern: optional keys with defaults, server order kept, and a partial list
	 * returned after the first unreadable entry.
	 */
	public static ArrayList<RollingAdvertisementList> parseRollingAdvertisement(
			JSONArray objArray) {
		ArrayList<RollingAdvertisementList> rollingAd = new ArrayList<RollingAdvertisementList>();
		try {

			for (int i = 0; i < objArray.length(); i++) {
				JSONObject obj = objArray.getJSONObject(i);
				int rollingAdvertisementId = -1;
				String image = "";
				int credit = -1;
				int advertisementOrder = -1;
				boolean isActive = false;
				String publishAt = "";
				String endAt = "";
				String createdAt = "";
				String popUpImage = "";

				// The numeric fields default to -1 and isActive to false when absent.
				if (obj.has("rollingAdvertisementId"))rollingAdvertisementId = obj
						.getInt("rollingAdvertisementId");
				if (obj.has("image"))image = obj.getString("image");
				if (obj.has("credit"))credit = obj.getInt("credit");
				if (obj.has("advertisementOrder"))advertisementOrder = obj
						.getInt("advertisementOrder");
				if (obj.has("isActive"))isActive = obj.getBoolean("isActive");
				if (obj.has("publishAt"))publishAt = obj.getString("publishAt");
				if (obj.has("endAt"))endAt = obj.getString("endAt");
				if (obj.has("createdAt"))createdAt = obj.getString("createdAt");
				if (obj.has("popUpImage"))popUpImage = obj.getString("popUpImage");

				RollingAdvertisementList data = new RollingAdvertisementList(
						rollingAdvertisementId, image, credit,
						advertisementOrder, isActive, publishAt, endAt,
						createdAt, popUpImage);

				rollingAd.add(data);
			}

		} catch (JSONException e) {
		}

		return rollingAd;
	}

	/**
	 * Requires configurationList and districtDTOList. If either is missing, or any district or
	 * area lacks its id, name or areaDTOList, the whole result is null. Configuration entries are
	 * matched by configurationKey, unknown keys are ignored, and a repeated key keeps the last
	 * value. appUpdate is optional.
	 */
	public static Configuration parseConfigurationData(JSONObject objData) {
		Configuration configuration = null;
		try {
			JSONArray resultArray = objData
					.getJSONArray("configurationList");

			JSONArray districtDTOListArray = objData
					.getJSONArray("districtDTOList");
			JSONObject appUpdateArray = null;
			if (objData.has("appUpdate")) {
				 appUpdateArray = objData
						.getJSONObject("appUpdate");
				Log.e("", "appUpdateArray = "+appUpdateArray.toString());

			}
			
			
			// These defaults are used when the list has no entry for a key. The three theme values
			// are non-empty and every other setting defaults to an empty string.
			String menu_theme = "ffffff";
			String category_theme = "aac20c";
			String detail_theme = "aac20c";
			String has_floating_button = "";
			String tip_image_en = "";
			String tip_image_zhtw = "";
			String tip_image_zhcn = "";
			String latest_promotion_message = "";
			String profile_panel_1 = "";
			String profile_panel_2 = "";
			String profile_panel_3 = "";
			String hot_searching_keyword = "";

			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject eachObj = resultArray.getJSONObject(i);

				// Every branch reads configurationKey again. An entry missing configurationKey or
				// configurationValue throws and discards the whole configuration.
				if (eachObj.getString("configurationKey").equals("menu_theme")) {

					menu_theme = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"category_theme")) {

					category_theme = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"detail_theme")) {

					detail_theme = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"has_floating_button")) {

					has_floating_button = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"tip_image_en")) {

					tip_image_en = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"tip_image_zhtw")) {

					tip_image_zhtw = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"tip_image_zhcn")) {

					tip_image_zhcn = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"latest_promotion_message")) {

					latest_promotion_message = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"profile_panel_1")) {

					profile_panel_1 = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"profile_panel_2")) {

					profile_panel_2 = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"profile_panel_3")) {

					profile_panel_3 = eachObj.getString("configurationValue");

				} else if (eachObj.getString("configurationKey").equals(
						"hot_searching_keyword")) {

					hot_searching_keyword = eachObj.getString("configurationValue");

				}
			}//END OF FOR

			ArrayList<DistrictDTO> districtArray = new ArrayList<DistrictDTO>();
			// Districts keep server order, and each one holds its areas in server order. Every
			// field here is required.
			for (int i = 0; i < districtDTOListArray.length(); i++) {
				JSONObject eachObj = districtDTOListArray.getJSONObject(i);
				int districtMasterId = eachObj.getInt("districtMasterId");
				String name = eachObj.getString("name");
				ArrayList<AreaDTO> areaDTO = new ArrayList<AreaDTO>();
				JSONArray areaArray = eachObj.getJSONArray("areaDTOList");
				for (int j = 0; j < areaArray.length(); j++) {
					JSONObject eachArrayObj = areaArray.getJSONObject(j);
					int areaMasterId = eachArrayObj.getInt("areaMasterId");
					String nameTag = eachArrayObj.getString("name");
					AreaDTO data = new AreaDTO(nameTag, areaMasterId);
					areaDTO.add(data);
				}

				DistrictDTO eachDTO = new DistrictDTO(name,districtMasterId,areaDTO);

				districtArray.add(eachDTO);
			}//END OF FOR DISTRICT
			boolean sync = false;
			String method = "";
			String using_version = "";
			String new_version = "";
			String message = "";
			String link = "";
			// Without an appUpdate object every update field keeps its default: sync false and
			// empty strings.
			if(appUpdateArray!=null)
			{
				if(appUpdateArray.has("sync"))sync = appUpdateArray.getBoolean("sync");
				if(appUpdateArray.has("method"))method = appUpdateArray.getString("method");
				if(appUpdateArray.has("using_version"))using_version = appUpdateArray.getString("using_version");
				if(appUpdateArray.has("new_version"))new_version = appUpdateArray.getString("new_version");
				if(appUpdateArray.has("message"))message = appUpdateArray.getString("message");
				if(appUpdateArray.has("link"))link = appUpdateArray.getString("link");
			}
			// AppUpdate is built even when appUpdate is absent, so a successful parse always
			// carries a non-null update object.
			AppUpdate appUpdateData = new AppUpdate(sync,method,using_version,new_version,message,link);
			
			configuration = new Configuration(menu_theme, category_theme, detail_theme, has_floating_button, tip_image_en, tip_image_zhtw, tip_image_zhcn, latest_promotion_message, profile_panel_1, profile_panel_2, profile_panel_3, hot_searching_keyword, districtArray,appUpdateData);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return configuration;
	}

	/**
	 * Reads result.simCardDTO. If result or simCardDTO is missing, the JSONException leads to a
	 * null return. The fields inside are optional, with the same defaults as parseICCIDData.
	 */
	public static ICCIDData parseSimCardDTOData(
			JSONObject objData,
			ConnectionResponseHandler responseHandler) {
		ICCIDData simCardDTO = null;
		try {
			JSONObject simCardDTOJson = objData.getJSONObject("result")
					.getJSONObject("simCardDTO");
			String iccid = "";
			String phoneNumber = "";
			int credit = -1;
			String activationDate = "";
			boolean isActive = false;
			int data = -1;
			int minute = -1;
			String expiryDate = "";

			if (simCardDTOJson != null) {
				if(simCardDTOJson.has("iccid"))iccid = simCardDTOJson.getString("iccid");
				if(simCardDTOJson.has("phoneNumber"))phoneNumber = simCardDTOJson
						.getString("phoneNumber");
				if(simCardDTOJson.has("credit"))credit = simCardDTOJson.getInt("credit");
				if(simCardDTOJson.has("activationDate"))activationDate = simCardDTOJson
						.getString("activationDate");
				if(simCardDTOJson.has("data"))data = simCardDTOJson.getInt("data");
				if(simCardDTOJson.has("minute"))minute = simCardDTOJson.getInt("minute");
				if(simCardDTOJson.has("isActive"))isActive = simCardDTOJson.getBoolean("isActive");
				if(simCardDTOJson.has("expiryDate"))expiryDate = simCardDTOJson
						.getString("expiryDate");
			}
			// minute is passed before data, matching the argument order in parseICCIDData.
			simCardDTO = new ICCIDData(
					iccid, phoneNumber,
					credit, activationDate,
					isActive, minute, data,
					expiryDate);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return simCardDTO;
	}

	/**
	 * Unlike the optional-key parsers, every field here is required. Any missing category, tag or
	 * virtual character field throws, and the method returns null, discarding the lists built so
	 * far. Category displayOrder is kept as a string, while the virtual character displayOrder is
	 * read as an int.
	 */
	public static CategoryAPI parseCategoryData(JSONObject obj,
			ConnectionResponseHandler responseHandler) {
		CategoryAPI categoryAPI = null;
		ArrayList<Category> categories = new ArrayList<Category>();
		ArrayList<VirtualCharacterList> virtualCharacters = new ArrayList<VirtualCharacterList>();
		try {

			JSONObject dataObj = obj.getJSONObject("result");
			JSONArray categoryDTOListResult = dataObj
					.getJSONArray("categoryDTOList");
			JSONArray virtualCharacterDTOListResult = dataObj
					.getJSONArray("virtualCharacterDTOList");

			for (int i = 0; i < categoryDTOListResult.length(); i++) {
				JSONObject eachObject = categoryDTOListResult.getJSONObject(i);
				String displayOrder = eachObject.getString("displayOrder");
				String icon = eachObject.getString("icon");
				String iconSelected = eachObject.getString("iconSelected");
				int categoryMasterId = eachObject.getInt("categoryMasterId");
				String name = eachObject.getString("name");

				ArrayList<TagDTOList> tagDTOList = new ArrayList<TagDTOList>();
				JSONArray array = eachObject.getJSONArray("tagDTOList");

				// An empty tagDTOList leaves the category with an empty tag list rather than
				// failing.
				if (array != null && array.length() > 0) {
					for (int j = 0; j < array.length(); j++) {

						JSONObject tagObj = array.getJSONObject(j);
						int tagOrder = tagObj.getInt("tagOrder");
						int tagMasterId = tagObj.getInt("tagMasterId");
						String nameString = tagObj.getString("name");

						TagDTOList eachTagDTOList = new TagDTOList(tagOrder,
								tagMasterId, nameString);
						tagDTOList.add(eachTagDTOList);
					}
				}

				Category category = new Category(displayOrder, icon,
						iconSelected, categoryMasterId, name, tagDTOList);
				categories.add(category);
			}

			// Virtual characters are read only after every category parses, so a bad category also
			// drops all characters.
			for (int i = 0; i < virtualCharacterDTOListResult.length(); i++) {
				JSONObject eachObject = virtualCharacterDTOListResult
						.getJSONObject(i);

				int virtualCharacterMasterId = eachObject
						.getInt("virtualCharacterMasterId");
				String icon = eachObject.getString("icon");
				String iconFocused = eachObject.getString("iconFocused");
				int displayOrder = eachObject.getInt("displayOrder");
				boolean isActive = eachObject.getBoolean("isActive");
				String name = eachObject.getString("name");

				VirtualCharacterList data = new VirtualCharacterList(
						virtualCharacterMasterId, icon, iconFocused,
						displayOrder, isActive, name);

				virtualCharacters.add(data);
			}

			categoryAPI = new CategoryAPI(categories, virtualCharacters);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return categoryAPI;
	}

	/**
	 * Never returns null. Every field starts at a default and is overwritten only when present,
	 * and a type error stops reading but still builds the post from what was read so far. For
	 * example, if credit is a non-numeric string, blogPostId, bloggerId and phoneNumber are set,
	 * while credit and every field after it keep their defaults.
	 */
	public static BlogPost parseEachBlogData(JSONObject obj) {

		int blogPostId = -1;
		int bloggerId = -1;
		String phoneNumber = "";
		int credit = -1;
		String publishAt = "";
		String endAt = "";
		String createdAt = "";
		String title = "";
		String description1 = "";
		String description2 = "";
		String description3 = "";
		String description4 = "";
		String description5 = "";
		String address = "";
		String video = "";
		String image1 = "";
		String image2 = "";
		String image3 = "";
		String image4 = "";
		String image5 = "";
		boolean active = false;
		int favouriteCount = -1;
		int favouriteId = -1;
		String bloggerName = "";
		String bloggerIcon = "";

		try {
			if (obj.has("blogPostId"))blogPostId = obj.getInt("blogPostId");
			if (obj.has("bloggerId"))bloggerId = obj.getInt("bloggerId");
			if (obj.has("phoneNumber"))phoneNumber = obj.getString("phoneNumber");
			if (obj.has("credit"))credit = obj.getInt("credit");
			if (obj.has("publishAt"))publishAt = obj.getString("publishAt");
			if (obj.has("endAt"))endAt = obj.getString("endAt");
			if (obj.has("createdAt"))
				createdAt = obj.getString("createdAt");
			if (obj.has("title"))title = obj.getString("title");
			if (obj.has("description1"))
				description1 = obj.getString("description1");
			if (obj.has("description2"))
				description2 = obj.getString("description2");
			if (obj.has("description3"))
				description3 = obj.getString("description3");
			if (obj.has("description4"))
				description4 = obj.getString("description4");
			if (obj.has("description5"))
				description5 = obj.getString("description5");
			if (obj.has("address"))address = obj.getString("address");
			if (obj.has("video"))video = obj.getString("video");
			if (obj.has("image1"))image1 = obj.getString("image1");
			if (obj.has("image2"))image2 = obj.getString("image2");
			if (obj.has("image3"))image3 = obj.getString("image3");
			if (obj.has("image4"))image4 = obj.getString("image4");
			if (obj.has("image5"))image5 = obj.getString("image5");
			if (obj.has("active"))active = obj.getBoolean("active");
			if (obj.has("favouriteCount"))
				favouriteCount = obj.getInt("favouriteCount");
			if (obj.has("favouriteId"))favouriteId = obj.getInt("favouriteId");
			if (obj.has("bloggerName"))bloggerName = obj.getString("bloggerName");
			if (obj.has("bloggerIcon"))
				bloggerIcon = obj.getString("bloggerIcon");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		BlogPost blogPost = new BlogPost(blogPostId, bloggerId, phoneNumber,
				credit, publishAt, endAt, createdAt, title, description1,
				description2, description3, description4, description5,
				address, video, image1, image2, image3, image4, image5,
				active, favouriteCount, favouriteId, bloggerName, bloggerIcon);
		return blogPost;
	}

	/**
	 * Delegates each entry to parseEachBlogData. Only an entry that is not an object throws, which
	 * stops the loop with the posts built so far.
	 */
	public static ArrayList<BlogPost> parseBlogData(
			JSONArray blogPostDTOListResult) {
		ArrayList<BlogPost> blogPostDTOList = new ArrayList<BlogPost>();

		try {
			for (int i = 0; i < blogPostDTOListResult.length(); i++) {

				JSONObject obj = blogPostDTOListResult.getJSONObject(i);
				blogPostDTOList.add(parseEachBlogData(obj));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return blogPostDTOList;
	}

	/**
	 * Needs a result object holding both highlightPromotionDTOList and blogPostDTOList. If either
	 * is missing, the method returns null. Highlight entries use optional keys, and blog posts go
	 * through parseBlogData.
	 */
	public static HighlightPromotionAPI parseHighlightPromotionData(
			JSONObject objData,
			ConnectionResponseHandler responseHandler) {
		HighlightPromotionAPI highlightPromotionAPI = null;
		ArrayList<HighlightPromotion> highlightPromotionDTOList = new ArrayList<HighlightPromotion>();
		ArrayList<BlogPost> blogPostDTOList = new ArrayList<BlogPost>();
		try {
			JSONObject dataObj = objData.getJSONObject("result");
			JSONArray highlightPromotionDTOListResult = dataObj
					.getJSONArray("highlightPromotionDTOList");
			JSONArray blogPostDTOListResult = dataObj
					.getJSONArray("blogPostDTOList");

			for (int i = 0; i < highlightPromotionDTOListResult.length(); i++) {

				JSONObject obj = highlightPromotionDTOListResult
						.getJSONObject(i);
				int highlightPromotionId = -1;
				String image = "";
				String popUpImage = "";
				String internalUrl = "";
				int displayOrder = -1;
				int credit = -1;
				String createdAt = "";
				String title = "";
				boolean active = false;

				if (obj.has("highlightPromotionId"))highlightPromotionId = obj
						.getInt("highlightPromotionId");
				if (obj.has("image"))image = obj.getString("image");
				if (obj.has("popUpImage"))popUpImage = obj.getString("popUpImage");
				if (obj.has("internalUrl"))internalUrl = obj.getString("internalUrl");
				if (obj.has("displayOrder"))displayOrder = obj
						.getInt("displayOrder");
				if (obj.has("credit"))credit = obj.getInt("credit");
				if (obj.has("createdAt"))createdAt = obj.getString("createdAt");
				if (obj.has("title"))title = obj.getString("title");
				if (obj.has("active"))active = obj.getBoolean("active");

				HighlightPromotion eachHighlightPromotion = new HighlightPromotion(
						highlightPromotionId, image, popUpImage, internalUrl,
						displayOrder, credit, createdAt, title, active);

				highlightPromotionDTOList.add(eachHighlightPromotion);

			}
			// Blog posts are parsed after all highlights, and parseBlogData handles its own
			// errors, so only the highlight loop can make this method return null.
			blogPostDTOList = parseBlogData(blogPostDTOListResult);
			highlightPromotionAPI = new HighlightPromotionAPI(
					highlightPromotionDTOList, blogPostDTOList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return highlightPromotionAPI;
	}

	/**
	 * Reads the user from data.result and always returns a TalvaRoUser. If result is missing, or a
	 * field has the wrong type, the fields not yet read keep their defaults: -1 for userId, false
	 * for the flags and empty strings otherwise. isReceiveNews is read as a string, not a boolean.
	 */
	public static TalvaRoUser parseUserData(JSONObject data) {
		String name = "";
		String phoneNumber = "";
		String email = "";
		int userId = -1;
		String registrationType = "";
		String registrationId = "";
		String thirdPartyToken = "";
		String dateOfBirth = "";
		String gender = "";
		String isReceiveNews = "";
		boolean isActive = false;
		boolean isFirstLogin = false;

		try {
			JSONObject obj = data.getJSONObject("result");

			// Fields are read in this order, so an error stops at the first bad key and leaves
			// every later field at its default.
			if (obj.has("userId"))userId = obj.getInt("userId");
			if (obj.has("phoneNumber"))phoneNumber = obj.getString("phoneNumber");
			if (obj.has("name"))name = obj.getString("name");
			if (obj.has("registrationId"))
				registrationId = obj.getString("registrationId");
			if (obj.has("registrationType"))
				registrationType = obj.getString("registrationType");
			if (obj.has("thirdPartyToken"))
				thirdPartyToken = obj.getString("thirdPartyToken");
			if (obj.has("email"))
				email = obj.getString("email");
			if (obj.has("dateOfBirth"))
				dateOfBirth = obj
						.getString("dateOfBirth");
			if (obj.has("gender"))
				gender = obj.getString("gender");
			if (obj.has("isReceiveNews"))
				isReceiveNews = obj.getString("isReceiveNews");
			if (obj.has("isActive"))isActive = obj.getBoolean("isActive");
			if (obj.has("isFirstLogin"))
				isFirstLogin = obj
						.getBoolean("isFirstLogin");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new TalvaRoUser(name, phoneNumber, email, userId,
				registrationType, registrationId, thirdPartyToken, dateOfBirth,
				gender, isReceiveNews, isActive, isFirstLogin);
	}

	/**
	 * Builds a mixed list of Branch and BlogPost objects in server order, based on favouriteType:
	 * 1 gives a Branch, 2 a BlogPost, and any other type is skipped. Each item gets the entry's
	 * favouriteId, replacing any favouriteId read from favouriteObject. A branch that fails to
	 * parse is left out, and a JSONException on any entry ends the loop with the items gathered so
	 * far.
	 */
	public static ArrayList<Object> parseMyFavouriteData(JSONArray obj) {

		ArrayList<Object> data = new ArrayList<Object>();
		try {
			for (int i = 0; i < obj.length(); i++) {
				JSONObject eachObj = obj.getJSONObject(i);

				// favouriteType and favouriteObject are required on every entry. Without them the
				// loop ends early.
				if (eachObj.getInt("favouriteType") == 1) // branch
				{
					Branch eachData = parseSingleBranchAction(eachObj
							.getJSONObject("favouriteObject"));
					if (eachData != null) {
						eachData.favouriteId = eachObj.getInt("favouriteId");

						data.add(eachData);
					}

				} else if (eachObj.getInt("favouriteType") == 2) // blog post
				{
					BlogPost eachData = parseEachBlogData(eachObj
							.getJSONObject("favouriteObject"));
					// parseEachBlogData never returns null, so no null check is needed here,
					// unlike the branch case.
					eachData.favouriteId = eachObj.getInt("favouriteId");
					data.add(eachData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return data;

	}

	/**
	 * Shared by the tag list, search and nearby paths. A missing result array gives an empty list.
	 * An entry whose fields fail to parse is added as null, so callers may meet null elements.
	 */
	public static ArrayList<Branch> parseBranchListByTagMasterId(JSONObject obj) {
		ArrayList<Branch> branches = new ArrayList<Branch>();
		try {
			JSONArray result = obj.getJSONArray("result");

			for (int i = 0; i < result.length(); i++) {
				JSONObject eachObject = result.getJSONObject(i);
				branches.add(parseSingleBranchAction(eachObject));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return branches;
	}

	/**
	 * Parses a branch from optional keys, with latitude, longitude and distance defaulting to -1.
	 * branchImagePackList may be absent or JSON null, which gives no images. Inside that list,
	 * each item needs both image and thumbnailImage, and a missing one makes the whole branch
	 * null.
	 */
	public static Branch parseSingleBranchAction(JSONObject eachObject) {
		Branch branch = null;
		try {
			int branchId = -1;
			String phoneNumber = "";
			String shareImage = "";
			String video = "";
			String videoPreview = "";
			double latitude = -1;
			double longitude = -1;
			int credit = -1;
			String name = "";
			String info1 = "";
			String info2 = "";
			String info3 = "";
			String address = "";
			String openingHour = "";
			int favouriteCount = -1;
			int favouriteId = -1;
			boolean sponsor = false;
			double distance = -1;

			if (eachObject.has("branchId"))branchId = eachObject.getInt("branchId");
			if (eachObject.has("phoneNumber"))phoneNumber = eachObject
					.getString("phoneNumber");
			if (eachObject.has("shareImage"))shareImage = eachObject
					.getString("shareImage");
			if (eachObject.has("video"))video = eachObject.getString("video");
			if (eachObject.has("videoPreview"))
				videoPreview = eachObject.getString("videoPreview");
			if (eachObject.has("latitude"))latitude = eachObject.getDouble("latitude");
			if (eachObject.has("longitude"))longitude = eachObject
					.getDouble("longitude");
			if (eachObject.has("credit"))credit = eachObject.getInt("credit");
			if (eachObject.has("name"))name = eachObject.getString("name");
			if (eachObject.has("info1"))info1 = eachObject.getString("info1");
			if (eachObject.has("info2"))info2 = eachObject.getString("info2");
			if (eachObject.has("info3"))info3 = eachObject.getString("info3");
			if (eachObject.has("address"))address = eachObject.getString("address");
			if (eachObject.has("openingHour"))
				openingHour = eachObject.getString("openingHour");

			if (eachObject.has("favouriteCount"))favouriteCount = eachObject
					.getInt("favouriteCount");
			if (eachObject.has("favouriteId"))
				favouriteId = eachObject
						.getInt("favouriteId");
			if (eachObject.has("sponsor"))sponsor = eachObject.getBoolean("sponsor");
			if (eachObject.has("distance"))distance = eachObject.getDouble("distance");

			ArrayList<BranchImage> branchesImage = new ArrayList<BranchImage>();
			// isNull is checked as well as has, because getJSONArray throws on a JSON null value.
			if (eachObject.has("branchImagePackList") && !eachObject.isNull("branchImagePackList")) {
				JSONArray arrayList = eachObject
						.getJSONArray("branchImagePackList");

				if (arrayList != null) {
					for (int j = 0; j < arrayList.length(); j++) {
						JSONObject eachImageData = arrayList.getJSONObject(j);

						// Images keep server order, and every image entry must have both keys.
						String image = eachImageData.getString("image");
						boolean thumbnailImage = eachImageData
								.getBoolean("thumbnailImage");
						
						BranchImage imageObj = new BranchImage(image,
								"", thumbnailImage);
						
						branchesImage.add(imageObj);

					}
				}
			}
			

			branch = new Branch(branchId, phoneNumber, shareImage, video,
					videoPreview, latitude, longitude, credit, name, info1,
					info2, info3, address, openingHour, branchesImage,
					favouriteCount, favouriteId, sponsor, distance);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return branch;
	}

	/**
	 * Optional-key parser used for single sponsor ads and for ad lists. It returns null only when
	 * a key is present with the wrong type.
	 */
	public static BranchAdvertisement getSingleAdvertisement(JSONObject obj) {

		BranchAdvertisement advertisement = null;
		int advertisementId = -1;
		String banner = "";
		String image = "";
		int credit = -1;
		String link = "";
		boolean isActive = false;
		String publishAt = "";
		String endAt = "";
		String createdAt = "";
		String advertisementTitle = "";

		try {
			
			if (obj.has("advertisementId"))
				advertisementId = obj
						.getInt("advertisementId");
			if (obj.has("banner"))
				banner = obj.getString("banner");
			if (obj.has("image"))
				image = obj.getString("image");
			if (obj.has("credit"))
				credit = obj.getInt("credit");
			if (obj.has("link"))
				link = obj.getString("link");
			if (obj.has("isActive"))
				isActive = obj.getBoolean("isActive");
			if (obj.has("publishAt"))
				publishAt = obj
						.getString("publishAt");
			if (obj.has("endAt"))
				endAt = obj.getString("endAt");
			if (obj.has("createdAt"))
				createdAt = obj.getString("createdAt");
			if (obj.has("advertisementTitle"))
				advertisementTitle = obj.getString("advertisementTitle");

			advertisement = new BranchAdvertisement(
					advertisementId, banner, image,
					credit, link, isActive,
					publishAt, endAt, createdAt,
					advertisementTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return advertisement;
	}

	/**
	 * Turns result into advertisements in server order, keeping any null entries returned by
	 * getSingleAdvertisement. A missing result array, or an entry that is not an object, stops the
	 * loop with the list built so far.
	 */
	public static ArrayList<BranchAdvertisement> parseBranchAdvertisementByTagMasterId(
			JSONObject object,
			ConnectionResponseHandler responseHandler) {
		ArrayList<BranchAdvertisement> branches = new ArrayList<BranchAdvertisement>();
		try {
			JSONArray result = object.getJSONArray("result");

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.getJSONObject(i);

				BranchAdvertisement eachBranch = getSingleAdvertisement(obj);

				branches.add(eachBranch);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return branches;
	}

	/**
	 * Gives the client the WebView user agent when one can be found, and otherwise leaves loopj's
	 * own agent in place. It then installs the platform SSL socket factory with strict hostname
	 * checking. Any exception in that step is ignored, and the client keeps the factory it already
	 * had.
	 */
	public static void setClientUserAgent(AsyncHttpClient client) {

		String userAgent = getDefaultUserAgentString(TalvaRoApplication.context);

		if (userAgent != null) {
			// A null agent is skipped so that loopj's default header stays in place.
			client.setUserAgent(userAgent);
		}
		try {
			// getSocketFactory returns the platform's default factory, and the strict hostname
			// verifier is set on it before it is handed to the client.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

			client.setSSLSocketFactory(sf);

		} catch (Exception e) {

		}
	}

	/**
	 * From API 17 this uses the public WebSettings.getDefaultUserAgent. On older versions it calls
	 * the hidden WebSettings(Context, WebView) constructor by reflection with a null WebView. If
	 * either path throws, it builds a WebView and reads that agent, and it returns null when this
	 * also fails.
	 */
	@SuppressLint("NewApi")
	public static String getDefaultUserAgentString(Context context) {
		String defaultUserAgent;
		try {
			// JELLY_BEAN_MR1 is API level 17, the first level with the static getDefaultUserAgent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				defaultUserAgent = WebSettings.getDefaultUserAgent(context);
			} else {
				// older platforms have no public API for the default user agent
				Constructor<WebSettings> constructor = WebSettings.class
						.getDeclaredConstructor(Context.class, WebView.class);
				constructor.setAccessible(true);
				try {
					WebSettings settings = constructor.newInstance(context,
							null);
					defaultUserAgent = settings.getUserAgentString();
				} finally {
					// The finally block resets the accessible flag on this Constructor object
					// whether or not newInstance throws.
					constructor.setAccessible(false);
				}
			}
		} catch (Exception e) {
			try {
				// This fallback runs for any exception from the paths above, including a missing
				// hidden constructor on a given platform version.
				defaultUserAgent = new WebView(context).getSettings().getUserAgentString();
			} catch (Exception e1) {
				defaultUserAgent = null;
			}
		}
		return defaultUserAgent;
	}

}
