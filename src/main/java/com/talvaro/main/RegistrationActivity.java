/*
 * Registers a new account, either from an email form or through a Facebook, Sina Weibo or QQ
 * sign-in, then posts the details to the server and opens the home page. The form path runs
 * through confirmAction, which checks its fields, the birth date from the dialog built in
 * setDatePicker, the terms tick box and a captcha solved in an embedded WebView before calling
 * regActionToServer. Each social path stores a platform user id in socialNetworkPlatformID, then
 * calls the same method with its own type string. All paths share the progress dialog pd, and
 * their callbacks dismiss it.
 */
package com.talvaro.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.talvaro.R;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.helper.iSimFacebook;
import com.talvaro.model.receivefromserver.TalvaRoUser;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets loadWebView turn on JavaScript for the captcha page without a lint warning.
 */
@SuppressLint("SetJavaScriptEnabled")
public class RegistrationActivity extends Activity {
	
	/**
	 * Created in initData; this activity hands it its saved state and any activity results whose
	 * request code is not the QQ one.
	 */
	iSimFacebook facebook;
	/**
	 * Each social login sets this before calling regActionToServer. It is sent as registrationId
	 * for non-email types and stays an empty string on the email path.
	 */
	String socialNetworkPlatformID;
	/**
	 * Null until a registration or a Facebook profile fetch starts, so every callback checks for
	 * null before dismissing it.
	 */
	ProgressDialog pd;
	SessionStatusCallback fbcallback=new SessionStatusCallback();
	Tencent mTencent;
	BaseUiListener loginListener = new BaseUiListener();
	/**
	 * mYear, mMonth and mDay hold the picked birth date, with zero-based months as in Calendar;
	 * the current fields keep today's date for the age check in confirmAction.
	 */
	int mYear, mMonth, mDay, currentYear, currentMonth, currentDay;
	DatePickerDialog datePickerDialog;
	/**
	 * verified turns true once the captcha page loads its verify resource. dateVerified turns true
	 * after the under-18 warning and is cleared whenever a new date is picked.
	 */
	boolean verified, dateVerified;
	WebView mCaptchaWebView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initData and setDatePicker both look up views by
        // id.
        setContentView(R.layout.registration_activity);
        
        // Runs before setDatePicker so the Facebook wrapper gets the saved state as soon as the
        // activity is created.
        initData(savedInstanceState);
        loginAccountText();
        setDatePicker();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes outState to the Facebook wrapper so it can store its own data before the activity
        // is destroyed.
        if(facebook!=null)
        	facebook.onSaveInstanceState(outState);
    }
    
    /**
     * Builds the birth-date dialog, the terms text with two clickable ranges, and the two tick
     * buttons, which toggle their selected state.
     */
    public void setDatePicker(){
    	 Calendar c = Calendar.getInstance();
         mYear = c.get(Calendar.YEAR);
         // Today's date is copied apart from mYear, mMonth and mDay because onDateSet overwrites
         // those with the picked date.
         currentYear = mYear;
         mMonth = c.get(Calendar.MONTH);
         currentMonth = mMonth;
         mDay = c.get(Calendar.DAY_OF_MONTH);
         currentDay = mDay;
    	
    	datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					((TextView)findViewById(R.id.account_date_of_birth)).setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
					// A new date clears the one-time warning, so confirmAction checks the age
					// again.
					dateVerified = false;
				}
			}, mYear, mMonth, mDay);
    	// Preselect a date 18 years ago; future dates cannot be picked
    	datePickerDialog.updateDate(currentYear - 18, mMonth, mDay);
    	datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        
    	((TextView)findViewById(R.id.account_date_of_birth)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePickerDialog.show();
			}
		});
    	
    	String termsAndCondition = "";

    	// Character ranges of the clickable terms and privacy parts in the combined text
    	int termsColor1Start, termsColor1End, privacyStart, privacyEnd;
    	// Languages below 1 join the parts with spaces and a literal " and "; any other language
    	// joins string resources directly. The fixed offsets must stay inside the combined text,
    	// or setSpan throws IndexOutOfBoundsException.
    	if(HelperFunction.getLanguage() < 1){
    		termsAndCondition = getString(R.string.terms_and_conditions1) + " " + getString(R.string.terms_and_conditions) + " and " + getString(R.string.privacy_policy);
    		termsColor1Start = 22;
    		termsColor1End = 49;
    		privacyStart = 54;
    		privacyEnd = 78;
    	}else{
    		termsAndCondition = getString(R.string.terms_and_conditions1) + getString(R.string.terms_and_conditions) + getString(R.string.and) + getString(R.string.privacy_policy);
    		termsColor1Start = 7;
    		termsColor1End = 14;
    		privacyStart = 15;
    		privacyEnd = 19;
    	}

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(termsAndCondition);
        sb.setSpan(new ClickableSpan() {
                @Override public void onClick(View widget) {
                    // Opens the terms and conditions page
                	Intent intent=new Intent(RegistrationActivity.this, AboutUsWebViewBrowserActivity.class);		
		    		// The page folder depends on the language: 0, 1 and any other value each map
		    		// to a different path segment.
		    		intent.putExtra("url", "http://apps2.registration-host.example/mobile/" + (HelperFunction.getLanguage() == 0 ? "en" : (HelperFunction.getLanguage() == 1 ? "zh" : "cn")) + "/t&c.html");		
		    		intent.putExtra("title", getString(R.string.terms_and_conditions));
		    		startActivity(intent);
                }
            }, termsColor1Start, termsColor1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) {
                // Opens the privacy policy page
            	Intent intent=new Intent(RegistrationActivity.this, AboutUsWebViewBrowserActivity.class);		
	    		intent.putExtra("url", "http://apps2.registration-host.example/mobile/" + (HelperFunction.getLanguage() == 0 ? "en" : (HelperFunction.getLanguage() == 1 ? "zh" : "cn")) + "/privacy.html");		
	    		intent.putExtra("title", getString(R.string.privacy_policy));
	    		startActivity(intent);
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        TextView tv = (TextView) findViewById(R.id.text);
        tv.setText(sb);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
        // handlers.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        
        ((Button)findViewById(R.id.tickBtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Button)v).setSelected(!((Button)v).isSelected());
			}
		});
        
        ((Button)findViewById(R.id.tickBtn2)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Button)v).setSelected(!((Button)v).isSelected());
			}
		});
    }
    
    /**
     * Runs the checks in a fixed order and shows only the first failing message: email present and
     * valid, password length 6 to 12, password and confirmation present and equal, a date
     * containing a hyphen, age, terms ticked, captcha solved.
     */
    public void confirmAction(View v){
    	if(((EditText)findViewById(R.id.userText)).getText() != null && !((EditText)findViewById(R.id.userText)).getText().toString().equals("")){
    		// Length is checked before emptiness, so an empty password gets the too-short message.
    		if(!HelperFunction.isEmailValid(((EditText)findViewById(R.id.userText)).getText().toString()))
    			Toast.makeText(this, getString(R.string.invalidEmail), Toast.LENGTH_SHORT).show();
    		else if(((EditText)findViewById(R.id.account_reg_pw)).getText().toString().length() < 6 || ((EditText)findViewById(R.id.account_reg_pw)).getText().toString().length() > 12)
    			Toast.makeText(this, getString(R.string.error_password_too_short), Toast.LENGTH_SHORT).show();
    		else if(((EditText)findViewById(R.id.account_reg_pw)).getText() != null && !((EditText)findViewById(R.id.account_reg_pw)).getText().toString().equals(""))
    			if(((EditText)findViewById(R.id.account_reg_pw_confirm)).getText() != null && !((EditText)findViewById(R.id.account_reg_pw_confirm)).getText().toString().equals("")){
    				// Compares the confirmation with the password by exact string equality.
    				if(!((EditText)findViewById(R.id.account_reg_pw_confirm)).getText().toString().equals(((EditText)findViewById(R.id.account_reg_pw)).getText().toString()))
    					Toast.makeText(this, getString(R.string.inputPasswordConfirmNotSame), Toast.LENGTH_SHORT).show();
    				else
    					if(((TextView)findViewById(R.id.account_date_of_birth)).getText() != null && !((TextView)findViewById(R.id.account_date_of_birth)).getText().toString().equals("") && ((TextView)findViewById(R.id.account_date_of_birth)).getText().toString().contains("-")){
    						// Passes when the user is at least 18, or after the under-18 warning was already shown once
    						if((currentYear - mYear >= 18 && (currentYear - mYear != 18 || currentMonth - mMonth >= 0) && (currentYear - mYear != 18 || currentMonth - mMonth != 0 || currentDay - mDay >= 0)) || dateVerified){
    							// tickBtn acts as the required terms checkbox through its selected
    							// state; tickBtn2 is optional and only read later in
    							// regActionToServer.
    							if(!((Button)findViewById(R.id.tickBtn)).isSelected())
    								Toast.makeText(this, getString(R.string.terms_and_conditions2).replaceAll("-", ""), Toast.LENGTH_SHORT).show();
    							else if(!verified)
    								Toast.makeText(this, getString(R.string.captcha_required), Toast.LENGTH_SHORT).show();
    	    					else{
    	    						// The dialog stays up until a callback in regActionToServer
    	    						// dismisses it.
    	    						pd=ProgressDialog.show(this,getString(R.string.loading),getString(R.string.loading));
    	    						String email=((EditText)findViewById(R.id.userText)).getText().toString();
    	    						String password=((EditText)findViewById(R.id.account_reg_pw)).getText().toString();
    	    						String dataOfBirth=((TextView)findViewById(R.id.account_date_of_birth)).getText().toString();
    	    					
    	    						// Passes an empty name, and regActionToServer leaves empty
    	    						// names out of the request.
    	    						regActionToServer("",email,password,dataOfBirth, "email");
    	    					}
    						}else{
    							// Reached when the age test fails. If the year gap is exactly 18,
    							// currentMonth is 4 and mMonth is 5, then 4 - 5 is below zero and
    							// the warning shows. With equal months, currentDay 10 and mDay 10,
    							// the day test gives 0 and passes, so turning 18 today counts.
    							Toast.makeText(this, getString(R.string.below18textWarning), Toast.LENGTH_SHORT).show();
	    						// The next tap on confirm skips the age test, unless a new date is
	    						// picked first.
	    						dateVerified = true;
    						}
    					}
    					else
    						Toast.makeText(this, getString(R.string.inputDateOfBirth), Toast.LENGTH_SHORT).show();
    			}else
    				Toast.makeText(this, getString(R.string.inputPasswordConfirm), Toast.LENGTH_SHORT).show();
    		else
    			Toast.makeText(this, getString(R.string.inputPassword), Toast.LENGTH_SHORT).show();
    	}else
    		Toast.makeText(this, getString(R.string.inputEmail), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ login request and result codes
        if(requestCode == 10100) {
            if(resultCode == 10101) {
                // Hands the returned data to loginListener, whose doComplete starts the tencent
                // registration.
                mTencent.handleLoginData(data, loginListener);
            }
            // Dismissed whether the QQ login succeeded, failed or was cancelled.
            if(pd != null)
				pd.dismiss();
        } else {
        	// Request codes other than the QQ one go to the Facebook wrapper.
        	if(facebook!=null)
            	facebook.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Reacts to Facebook session changes. It skips the opening and closed states, and any other
     * state fetches the user's profile and registers with it.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if(!(state.equals(SessionState.OPENING)||state.equals(SessionState.CLOSED_LOGIN_FAILED)||state.equals(SessionState.CLOSED))){
				// Facebook login can start before any form submission, so the dialog may need to
				// be created here.
				if(pd==null)
					pd=ProgressDialog.show(RegistrationActivity.this, getString(R.string.loading), getString(R.string.loading));
				pd.show();
				facebook.getUserProfile(new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				        super.onSuccess(statusCode,headers, response);
				        
				         	try {
				         		String snId=response.getString("id");
								String name=response.getString("name");
								if(GlobalSettings.debugMsg)
									Log.e("", "response = " + response);
								// The id is stored before registering because regActionToServer
								// sends it as registrationId. The dialog stays up until the
								// registration callback.
								socialNetworkPlatformID = snId;
		    					regActionToServer(name, "", "", "", "facebook");
							} catch (JSONException e) {
								
								e.printStackTrace();
								if(pd != null)
									pd.dismiss();
								// A profile response without id or name dismisses the dialog and
								// shows the same error as a failed request.
								Toast.makeText(getApplicationContext(), getString(R.string.error_fb_getuser_info), Toast.LENGTH_SHORT).show();
							}
				    }

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						if(pd != null)
							pd.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.error_fb_getuser_info), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

    }
    
    /**
     * Resets the platform id, creates the Facebook wrapper and the QQ client, then loads the
     * captcha page.
     */
    public void initData(Bundle savedInstanceState){
    	
    	socialNetworkPlatformID="";
    	
    	facebook=new iSimFacebook(this, fbcallback, savedInstanceState);
    	
    	// qqLogin and BaseUiListener use mTencent, so this must run before any QQ action.
    	mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    	// The QQ button is hidden when the device cannot use QQ single sign-on.
    	if(!mTencent.isSupportSSOLogin(this))
    		((Button)findViewById(R.id.qqIcon)).setVisibility(View.GONE);
    	
    	loadWebView();
    }
    
    /**
     * Sets up the captcha WebView and a client that toggles the loading spinner. The client also
     * watches loaded resource URLs to resize the captcha area, set verified, and send policy links
     * to another activity.
     */
    public void loadWebView(){
    	mCaptchaWebView = ((WebView)findViewById(R.id.mCaptchaView));
		mCaptchaWebView.getSettings().setLoadsImagesAutomatically(true);
		mCaptchaWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mCaptchaWebView.getSettings().setUseWideViewPort(false);
    	mCaptchaWebView.getSettings().setJavaScriptEnabled(true);
		
		mCaptchaWebView.loadUrl("http://www.registration-host.example/mobile/reCaptcha.html");

		mCaptchaWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Clears the WebView cache, including disk files, each time a page starts loading.
				view.clearCache(true);
				((ProgressBar)findViewById(R.id.progressDialogView)).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				((ProgressBar)findViewById(R.id.progressDialogView)).setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			// Resizes the captcha area as the challenge reloads or is solved, and opens policy links in the internal browser
			@Override
			public void onLoadResource(WebView view, String url) {
				// URL substrings are tested in order and the first match wins. A reload makes the
				// area 300 dp tall, and a verify marks the captcha solved and shrinks it to 100
				// dp.
				if(url.contains("/api2/reload")){
					// The layout changes go through runOnUiThread so they are applied on the UI
					// thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							RelativeLayout webViewLty = (RelativeLayout) findViewById(R.id.mCaptchaViewLty);
							// Height in pixels is 300 times screenDPI; with screenDPI 2.0 that
							// gives 600 px.
							webViewLty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (300 * TalvaRoApplication.screenDPI)));
						}
					});
					super.onLoadResource(view, url);
				} else if(url != null && url.contains("/api2/userverify")){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// This flag is the only thing that lets confirmAction pass the captcha
							// step. Nothing here sets it back to false.
							verified = true;
							RelativeLayout webViewLty = (RelativeLayout) findViewById(R.id.mCaptchaViewLty);
							webViewLty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * TalvaRoApplication.screenDPI)));
						}
					});
					super.onLoadResource(view, url);
				}else
				if(url.contains("/policies/privacy")){

					// Policy links open in InternalBrowserActivity, with the WebView's current
					// page title as the header.
					Intent intent = new Intent(RegistrationActivity.this, InternalBrowserActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("actionBarHeader", view.getTitle());
					
					startActivity(intent);
					// Loads the captcha page again so the WebView goes back to the challenge
					// instead of staying on the policy page.
					mCaptchaWebView.loadUrl("http://www.registration-host.example/mobile/reCaptcha.html");
				} else if(url.contains("/policies/terms")){
					Intent intent = new Intent(RegistrationActivity.this, InternalBrowserActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("actionBarHeader", view.getTitle());
					startActivity(intent);
					mCaptchaWebView.loadUrl("http://www.registration-host.example/mobile/reCaptcha.html");
				}
			}
			
		});
    }
    
    public void loginAccountText(){
    }
    
    /**
     * Authorizes with Sina Weibo for the listed scopes. With a valid token it fetches the user's
     * profile by uid and token and registers with the returned name.
     */
    public void sinaLogin(View v){
    	
    	WeiboAuth mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog,invitation_write");
		mWeiboAuth.anthorize(new WeiboAuthListener()
		{

			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				
				// An invalid token ends the flow silently, and cancel or errors do nothing either.
				if (mAccessToken.isSessionValid())
				{
					
		        	socialNetworkPlatformID=mAccessToken.getUid();

		        	String access_token=mAccessToken.getToken();
		        	String url="https://api.weibo.com/2/users/show.json?uid=" + socialNetworkPlatformID + "&access_token=" + access_token;
		        	
		        	AsyncHttpClient client = new AsyncHttpClient();
		        	client.get(url, new AsyncHttpResponseHandler() {
		        		 
		        	    @Override
		        	    public void onFailure(int statusCode, Header[] headers,
		        	            byte[] responseBody, Throwable error) {
		        	    	if(pd != null)
		        				pd.dismiss();

		        	    }
		        	 
		        	    @Override
		        	    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        	    	// Decodes the body with the platform default charset before parsing it
		        	    	// as JSON.
		        	    	String response = new String(responseBody);
		        	        if(pd != null)
		        				pd.dismiss();
		        	        
		        	        try {
		        	        	
		        	        	String name=new JSONObject(response).getString("name");
		        	        	// A JSON error only prints the stack trace, so no registration
		        	        	// starts and no message is shown.
		        	        	regActionToServer(name, "", "", "", "sina");
								
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
		        	    }
		        	});

				}
			}
			
			@Override
			public void onCancel() {
			}

			@Override
			public void onWeiboException(WeiboException e) {
			}
		});
    	
    }
    
    /**
     * The QQ result comes back through onActivityResult, which hands it to loginListener.
     */
    public void qqLogin(View v){
    	
    	mTencent.login(this, "all", loginListener);
    }
    
    public void facebookLogin(View v){
    	
		if(facebook!=null)
	    	facebook.login();
    }
    
    /**
     * Builds the registration parameters and posts them encrypted. On success it stores the
     * returned user globally, logs analytics and opens the home page in a fresh task; on failure
     * it shows the server's message.
     */
    public void regActionToServer(String name,String email,String password,String dataOfBirth, String type){
    	RequestParams rp=new RequestParams();
    	final String nameFinal;
    	
    	// Empty names and the text "null" are left out. Other names are URL-encoded as UTF-8, so
    	// "Ann Lee" is sent as "Ann+Lee".
    	if(name != null && !name.equals("") && !name.equals("null")){
    		try {
				name = URLEncoder.encode(name, "UTF-8");
				Log.e("", "name = " + name);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
    		rp.put("name",name);
    	}
    	// nameFinal keeps the encoded name so the anonymous handler can pass it to addFlurry.
    	nameFinal = name;
    	
    	rp.put("email",email);
    	rp.put("password", password);
    	rp.put("dateOfBirth", dataOfBirth);
    	// Gender is always sent as "M".
    	rp.put("gender", "M");
    	boolean receiveNews = ((Button)findViewById(R.id.tickBtn2)).isSelected();
    	rp.put("isReceiveNews",receiveNews);
    	rp.put("registrationType", type);
    	
    	// The social id is added only for non-email types; on the email path it is empty anyway.
    	if(!type.equals("email"))
    		rp.put("registrationId",socialNetworkPlatformID);
    	
    	NetworkConnect.postWithEncryption(rp, "/client/register", new ConnectionResponseHandler() {
				@Override
				public void onSuccess(Object obj) {
					if(pd != null)
						pd.dismiss();
					
					// The result is cast to TalvaRoUser and stored before addFlurry runs, because
					// addFlurry reads its userId.
					TalvaRoUser user=(TalvaRoUser)obj;
					TalvaRoApplication.user = user;
					
					addFlurry(nameFinal, email, type, socialNetworkPlatformID, dataOfBirth);
					
					Intent intent=new Intent(RegistrationActivity.this, HomePageActivity.class);
					// Clearing the task keeps Back from returning to registration after a
					// successful signup.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("fromRegistration", true);
					startActivity(intent);
					
				}
				
				@Override
				public void onFailure(String errorTitle, String errorMsg) {
					if(pd != null)
						pd.dismiss();
					
					Toast.makeText(RegistrationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					
				}
			}, name + "/" + email + "/" + password + "/" + dataOfBirth + "/" + "M" + "/" + receiveNews +"/" + type + "/" + socialNetworkPlatformID);
			    	
    }
    
    /**
     * Logs a Registration analytics event with the signup fields and the Android release. The
     * userID entry is added only when a user is stored and its id is positive.
     */
    public void addFlurry(String name,String email,String registrationType,String registrationId, String dateOfBirth){
		Map<String,String> mapData= new HashMap<String,String>();
		mapData.put("name", name);
		mapData.put("email", email);
		mapData.put("registrationType", registrationType);
		mapData.put("registrationId", registrationId);
		mapData.put("dateOfBirth", dateOfBirth);
		mapData.put("OS Version", "Android " + Build.VERSION.RELEASE);
		
		if(TalvaRoApplication.user != null){
			if( TalvaRoApplication.user.userId > 0)
				mapData.put("userID",TalvaRoApplication.user.userId+"");
		}
		
		FlurryAgent.logEvent("Registration",mapData);
	}
    
    public void cancelAction(View v){
    	finish();
    }
    
    public void datePickerAction(View v){
    	
    }
    
    /**
     * QQ login callbacks. Completion registers with the QQ open id, and errors or cancel only
     * dismiss the dialog.
     */
    private class BaseUiListener implements IUiListener {
		 
        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject, so any other type would throw
            // ClassCastException.
            doComplete((JSONObject)response);
        }
 
        protected void doComplete(JSONObject values) {
        	if(values!=null){
        		// Despite the variable name, this holds the QQ open id, which becomes the
        		// registrationId.
        		String accessToken = mTencent.getQQToken().getOpenId();
        		if(GlobalSettings.debugMsg)
        			Log.e("", "accessToken = " + accessToken);
        		socialNetworkPlatformID = accessToken;
        		// Sends empty name, email, password and date, so only the type and the open id
        		// identify the user.
        		regActionToServer("", "", "", "", "tencent");
        	}
        	
        }
 
        @Override
        public void onError(UiError e) {
        	if(pd != null)
				pd.dismiss();
        }
 
        @Override
        public void onCancel() {
        	if(pd != null)
				pd.dismiss();
        }
 
    }

}
