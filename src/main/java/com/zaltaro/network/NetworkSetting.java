/*
 * Holds endpoint and messaging constants plus helpers that talk to the backend over HTTP. Requests
 * go through sendRequest, which waits 500 ms, serializes a BaseData with Gson, encrypts it with
 * AES-CBC and Base64-encodes it. It then posts the result with a byte-sum checksum through the
 * shared client in TalvaRoApplication and passes the body to a NetworkResponseListener.
 * requestAMSToken posts a plain token request and saves any returned client_token in the default
 * SharedPreferences before notifying the listener. getShopFromJSONObj turns one shop JSON object
 * into a Shop, and errorHandle shows a localized error dialog from an error object.
 */
package com.zaltaro.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.talvaro.R;
import com.dravora.DialogHelper;
import com.dravora.LoadingView;
import com.solrovel.Shop;
import com.solrovel.networkpackage.BaseData;
import com.zaltaro.TalvaRoApplication;
import com.zaltaro.Settings;
import com.zaltaro.util.TalvaRoUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSetting {
	
	public static final int MY_SOCKET_TIMEOUT_MS = 10000;//mili sec
	
	public static final String AMS_DOMAIN = "http://192.168.1.31:8080/AndroidMessagingSystem/AMSServlet";
	
	public static final String MQTT_URI = "tcp://192.168.1.31:61613";
	public static final int MQTT_KEEP_ALIVE_INTERVAL = 120;
	public static final int MQTT_CONNECTION_TIMEOUT = 60;
	public static final boolean MQTT_IS_CLEAN_SESSION = false;
	public static final long MQTT_RETRY_INTERVAL = 5000;//mili sec
	public static final String[] MQTT_TOPICS = {
		"ams/topic/lbs",
		"ams/topic/softlimit",
		"ams/topic/broadcast"
		};
	
	private final static String Domain = "http://shop-api.example";
	private final static String Path = "/cms/index.php?r=api/";

	public final static String ProDomain = "http://shop-api.example";
	private final static String ProPath = "/cms/index.php?r=api/";

	public final static String urlSchemeWithProDomain = "shop-api.example";

	public static final String checkUpdatePath = ProDomain + "/cms";

	/**
	 * Each endpoint is ProDomain plus ProPath plus an action name, so the action follows the
	 * r=api/ query parameter; for example, getShopInfoURL ends in r=api/getShopInfo.
	 */
	public static final String getCatListURL1_rest = ProDomain + ProPath + "getCuisineList";
	public static final String getCatListURL1_shop = ProDomain + ProPath + "getShopCategoryList";
	
	public static final String getCatListURL2 = ProDomain + ProPath + "getDishList";
	public static final String searchShopURL = ProDomain + ProPath + "searchShopList";
	public static final String searchShopNearByURL = ProDomain + ProPath + "searchShopNearBy";
	public static final String getShopUnderCatURL = ProDomain + ProPath + "getShopListUnderCat";
	public static final String getShopInfoURL = ProDomain + ProPath + "getShopInfo";
	public static final String getKeywordURL = ProDomain + ProPath + "getKeyword";
	public static final String getReportLocationIntervalURL = ProDomain + ProPath + "getLocationInterval";
	public static final String getFavouriteListURL = ProDomain + ProPath + "getFavouriteList";
	
	public static final String checkUserTokenURL = ProDomain + ProPath + "checkUserToken";	
	public static final String loginURL = ProDomain + ProPath + "login";
	public static final String registrationURL = ProDomain + ProPath + "registration";	
	public static final String logoutURL = ProDomain + ProPath + "deleteDeviceToken";
	public static final String checkEmailURL = ProDomain + ProPath + "checkEmail";
	public static final String changeSimURL = ProDomain + ProPath + "changeSim";
	public static final String checkSim = ProDomain + ProPath + "checkSim";	
	public static final String getRegistrationSettingURL = ProDomain + ProPath + "getRegistrationSetting";	
	
	public static final String getAdvertisementListURL = ProDomain + ProPath + "getAdvertisementList";
	public static final String getAdvertisementListURLByShopCategoryId = ProDomain + ProPath + "getAdvertisementListByShopCategoryId";
	public static final String getAdvertisementListURLByCuisineId = ProDomain + ProPath + "getAdvertisementListByCuisineId";
	public static final String clickAdURL = ProDomain + ProPath + "clickAd";	
	public static final String clickShopURL = ProDomain + ProPath + "clickShop";
	
	public static final String getShopRegionListURL = ProDomain + ProPath + "getShopRegionList";
	public static final String reportLocationURL = ProDomain + ProPath + "reportLocation";
	
	public static final String sendDeviceTokenForPushURL = ProDomain + ProPath + "sendDeviceTokenForPush";
	
	public static final String socialNetworkShareLogURL = ProDomain + ProPath + "socialNetworkShareLog";
	
		
	public static final String getLBSPromotionInfoURL = ProDomain + ProPath + "getLBSPromotionInfo";
	public static final String getLBSPromotionListURL = ProDomain + ProPath + "getLBSPromotionList";
	
	/**
	 * These strings must stay a valid AES key size (16, 24 or 32 bytes) and a 16-byte IV, or
	 * cipher init throws and encryption returns an empty string.
	 */
	public static final String myKey = "1234567812345678";
	public static final String ivStr = "1234567812345678";//initialization vector
	public static final String encryptionName = "AES";
	/**
	 * NoPadding makes the cipher reject input that is not a whole number of blocks, which is why
	 * encryption pads with zeros itself.
	 */
	public static final String encryptionTransform = "AES/CBC/NoPadding";
	
	/**
	 * Returns null if a required key is missing before the Shop is built, and a partly filled Shop
	 * if a key is missing after that.
	 */
	public static Shop getShopFromJSONObj(JSONObject obj, boolean isSponsor)
	{

		Shop result = null;
		try {
			int shop_id = obj.getInt("shop_id");
			String thumbnail = obj.getString("icon");
			String longitudeStr = obj.getString("longitude");
			String latitudeStr = obj.getString("latitude");
			// A literal null text for a coordinate becomes 0, so parseFloat does not throw
			// NumberFormatException, which the JSONException catch would not handle.
			if(longitudeStr.equalsIgnoreCase("null"))
				longitudeStr ="0";
			if(latitudeStr.equalsIgnoreCase("null"))
				latitudeStr ="0";				
			float longitude = Float.parseFloat(longitudeStr);
			float latitude = Float.parseFloat(latitudeStr);
			// The JSON is_sponsor flag is optional and defaults to false; it is separate from the
			// isSponsor argument, which only decides whether banner is read.
			boolean is_sponsor = false;
			if(obj.has("is_sponsor"))
				is_sponsor = obj.getBoolean("is_sponsor");	
			result = new Shop(shop_id, is_sponsor, thumbnail, longitude, latitude);

			//json
			result.setJsonStr(obj.toString());

			//name & addr
			result.name[0] = obj.getString("name_en");
			result.name[1] = obj.getString("name_zhtw");
			result.name[2] = obj.getString("name_zhcn");
			result.address[0] = obj.getString("address_en");
			result.address[1] = obj.getString("address_zhtw");
			result.address[2] = obj.getString("address_zhcn");

			//cat

			int root_cat_id = obj.getInt("cat_id");	
			// The root category takes slot 0 and each clist_ids entry takes slot j+1, so ids [5,
			// 9] land in slots 1 and 2.
			result.setCat(root_cat_id, 0);
			JSONArray cats = obj.getJSONArray("clist_ids");
			if(isSponsor)
			{
				// If banner is missing here, the exception ends parsing before any sub-category is
				// set, and the partly filled Shop is still returned.
				result.banner = obj.getString("banner");
			}
			for (int j = 0; j < cats.length(); j++)
			{								
				int subCat_id = cats.getInt(j);								
				result.setCat(subCat_id, j+1);
			}

		} catch (JSONException e1) {
			// Parse errors are only logged, so the caller has to check for null or for missing
			// fields.
			e1.printStackTrace();
		}
		return result;

	}
	

	/**
	 * Any cipher exception is logged and makes the method return an empty string instead of
	 * throwing.
	 */
	@SuppressLint("TrulyRandom")
	public static String encryption(BaseData data)
	{		
		String encryptedString = "";
		Gson gson = new Gson();
		String json = gson.toJson(data);		
		SecretKeySpec key = new SecretKeySpec(myKey.getBytes(), encryptionName);
		IvParameterSpec ivSpec;
		try {
			ivSpec = new IvParameterSpec(ivStr.getBytes());
			Cipher cipherOut = Cipher.getInstance(encryptionTransform);
			cipherOut.init(Cipher.ENCRYPT_MODE, key , ivSpec);
			int blockSize = cipherOut.getBlockSize();
			byte[] dataBytes = json.getBytes();
			int plaintextLength = dataBytes.length;
			// zero-pad up to a whole number of blocks (NoPadding transform)
			if (plaintextLength % blockSize != 0) {
				// A 37-byte JSON with block size 16 gives 37 % 16 = 5, so 11 bytes are added for
				// 48; a 32-byte JSON stays at 32.
				plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
			}
			// A new array starts all zero, so after copying the JSON in, the extra tail bytes are
			// zeros.
			byte[] plaintext = new byte[plaintextLength];
			System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
			// Base64.DEFAULT wraps long output and ends with a newline, and those characters are
			// part of the string that sendRequest checksums and posts.
			encryptedString = Base64.encodeToString(cipherOut.doFinal(plaintext), Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return encryptedString;
	}
	
	// fake CRC: plain sum of the message bytes
    public static int calcChecksum(String message) {
        // Adds signed byte values, so any byte above 0x7F would subtract. Base64 text is ASCII, so
        // each character adds its code: "AB" gives 65 + 66 = 131. A null message throws
        // NullPointerException.
        byte[] byte_calc = message.getBytes();
        int checksum = 0;
        for (int byte_index = 0; byte_index < byte_calc.length; byte_index++) { 
            checksum = checksum + byte_calc[byte_index];
        }
        return checksum;
    }
	
	/**
	 * Ordinal 0 shows en, 1 shows zhtw and 2 shows zhcn. A null error, a missing key or bad JSON
	 * shows the generic error_data text, and any other ordinal shows no dialog.
	 */
	public static void errorHandle(Activity activity, JSONObject error)
	{
		if(error != null){
			try {
				// getString throws JSONException for a missing key rather than returning null, so
				// a missing entry goes to the catch and its generic dialog.
				if(Settings.getInstance().currentLanguage.ordinal() == 0 && error.getString("en") != null)
				{
				 	DialogHelper.showDialog(activity,
				 			activity.getString(R.string.error_data_fail),
				 			error.getString("en").toString(),
				 			activity.getString(R.string.ok), true);
				}
				else if(Settings.getInstance().currentLanguage.ordinal() == 1 && error.getString("zhtw") != null)
				{
				 	DialogHelper.showDialog(activity,
				 			activity.getString(R.string.error_data_fail),
				 			error.getString("zhtw").toString(),
				 			activity.getString(R.string.ok), true);					
				}
				else if(Settings.getInstance().currentLanguage.ordinal() == 2  && error.getString("zhcn") != null )
				{
				 	DialogHelper.showDialog(activity,
				 			activity.getString(R.string.error_data_fail),
				 			error.getString("zhcn").toString(),
				 			activity.getString(R.string.ok), true);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				DialogHelper.showDialog(activity,
						activity.getString(R.string.error_data_fail),
						activity.getString(R.string.error_data),
						activity.getString(R.string.ok), true);
			}
		}
		else
		{
			DialogHelper.showDialog(activity,
					activity.getString(R.string.error_data_fail),
					activity.getString(R.string.error_data),
		 			activity.getString(R.string.ok), true);
		}
	}
	
	/**
	 * Must run on a thread with a Looper, because new Handler() binds to the caller's looper. data
	 * is serialized only when the delayed task runs, so changes made to it during the 500 ms are
	 * sent.
	 */
	public static void sendRequest(final BaseData data, final String url, final Context context, final NetworkResponseListener listener)
	{
		
		// send after a 500 ms delay
		Handler handler = new Handler();
		Runnable delayrunnable = new Runnable() {
		   @Override
		   public void run() {
			   
			   
			   String encrypted = encryption(data);
			   
				// The checksum covers the Base64 text, not the JSON, and is sent in decimal as
				// parameter s.
				String s = "" + NetworkSetting.calcChecksum(encrypted);
				//----set-data---------
				RequestParams params = new RequestParams();
				params.put("data", encrypted);
				params.put("s", s);
				TalvaRoApplication.client.post( url, params, new AsyncHttpResponseHandler(){
			    	@Override
			    	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
		 				// Failures reach the listener only when context is an Activity. With no
		 				// body, the Throwable's string form is passed, which is "null" if error is
		 				// null.
		 				if(listener != null && context instanceof Activity){
		 					if( responseBody != null){
								String errorMsg = new String(responseBody);
								listener.error(errorMsg);
		 					}
		 					else{
								listener.error(String.valueOf(error));
		 					}
		 				}
						// The loading view is hidden on every failure, even with no listener, but
						// onSuccess never hides it.
						LoadingView.hideLoading();
			    	}
			    	@Override
			    	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    		if(listener != null){
			    			
			    			// A null success body is dropped without calling the listener.
			    			if( responseBody != null){
								String response = new String(responseBody);
								listener.response(response);
			    			}
			    	}

			    	}
				 });   
			   
		   }
		};
		handler.postDelayed(delayrunnable , 500);
		
	}	
	
	/**
	 * Posts request_type and user_id as plain, unencrypted form fields, with the same 500 ms delay
	 * and Looper requirement as sendRequest.
	 */
	public static void requestAMSToken(final String userId, final String url, final Context context, final NetworkResponseListener listener){

		
		// send after a 500 ms delay
		Handler handler = new Handler();
		Runnable delayrunnable = new Runnable() {
		   @Override
		   public void run() {
			//----set-data---------
			RequestParams params = new RequestParams();
			params.put("request_type", "request_token");
			params.put("user_id", userId);
			TalvaRoApplication.client.post( url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
					// Unlike sendRequest, a failure with no body never reaches the listener,
					// though the loading view is still hidden.
					if(listener != null && responseBody != null){
						listener.error(new String(responseBody));
					}
					LoadingView.hideLoading();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					// A null body becomes empty text, which fails JSON parsing and is reported as
					// error("").
					String response = responseBody != null ? new String(responseBody) : "";
					JSONObject result;
					try {
						result = new JSONObject(response);

						// A missing client_token also throws and ends in the catch below, which
						// passes the raw response to error.
						String token = result.getString("client_token");
						if( !TalvaRoUtil.isNullOrBlank(token) ){
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
							// commit writes synchronously, so the token is already stored when the
							// listener receives the response.
							sharedPreferences.edit().putString("client_token", token).commit();

							if(listener != null){
								listener.response(response);
							}
						}
						else if(listener != null){
							// A blank token is not stored, and the raw response goes to error
							// instead.
							listener.error(response);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						if(listener != null){
							listener.error(response);
						}
					}
				}
			});

		   }
		};
		handler.postDelayed(delayrunnable , 500);		
		
	}
	
}
