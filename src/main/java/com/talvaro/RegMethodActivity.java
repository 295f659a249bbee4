/*
 * Lets a user begin registration by email, Sina Weibo, Facebook or Tencent QQ, and forwards the
 * identity gathered by each route to AccountInfoRegActivity as intent extras (email, password,
 * accountId, outhType and a display name). Most routes are asynchronous: they show the shared
 * progress dialog pd first, and SDK or network callbacks dismiss it later, with onResume as a
 * further catch-all. Facebook runs from facebookLogin through iSimFacebook into
 * SessionStatusCallback and a profile request. Tencent launches TencentOpenAPIActivity for a
 * result, and onActivityResult also routes request code 10100 to the Tencent SDK and
 * BaseUiListener. Weibo authorizes, reads the user profile and calls goCreateAccountPage, which
 * stores its values in fields so CheckEmailListener can read them after the server replies.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.solrovel.networkpackage.CheckEmailData;
import com.zaltaro.TalvaRoApplication;
import com.zaltaro.Settings;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.iSimFacebook;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegMethodActivity extends SherlockFragmentActivity{

	iSimFacebook facebook;
	SessionStatusCallback fbcallback = new SessionStatusCallback();
	/**
	 * Shared progress dialog; it stays null until a flow first shows it, so every dismissal checks
	 * for null before calling dismiss.
	 */
	ProgressDialog pd;
    Tencent mTencent;
    BaseUiListener loginListener = new BaseUiListener();
    
    /**
     * These four fields carry a pending registration across the asynchronous email check, because
     * CheckEmailListener builds its intent from them rather than from arguments.
     */
    private String email;
    private String password;
    private String accountId = "";
    private String outhType = "-1";   //-1:email ; 0:sina weibo ; 1:facebook ; 2:tencent;
    private String sinaName;

	/**
	 * Reacts to Facebook session changes by fetching the user's profile and opening the account
	 * form with that profile's id, email and name.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override   
		public void call(Session session, SessionState state, Exception exception) {
			// Opening, failed and closed states are ignored, so the profile request runs only for
			// other states, such as an opened session.
			if (state.equals(SessionState.OPENING) || state.equals(SessionState.CLOSED_LOGIN_FAILED) || state.equals(SessionState.CLOSED)) {
				return;
			}
			
			// This local dialog hides the field pd, so onResume cannot dismiss it and only the two
			// response handlers below do.
			final ProgressDialog pd = ProgressDialog.show(RegMethodActivity.this, getString(R.string.loading), getString(R.string.loading));
			pd.show(); 
			facebook.getUserProfile(new JsonHttpResponseHandler( ) {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					pd.dismiss();
					Toast.makeText(getApplicationContext(), getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				    super.onSuccess(statusCode, headers, response);
				    String snId = "";
				    String emailInfo = "";
				    String name = "";
				    pd.dismiss();
				    // Each key is read in its own try block, so a missing key leaves only that
				    // value as an empty string; for example, a profile without "email" still
				    // forwards its id and name.
				    try {
						snId = response.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    try {
						emailInfo = response.getString("email");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    
				    try {
						name = response.getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    
				    outhType = "1";
					Intent intent = new Intent(RegMethodActivity.this, AccountInfoRegActivity.class);
					intent.putExtra("email",emailInfo);
					intent.putExtra("password", "");
					intent.putExtra("accountId", snId);
					intent.putExtra("outhType", outhType);
					intent.putExtra("facebookName",name);
	   				startActivity(intent);
				}
			});
	    }
	}
	
	/**
	 * Lets the Facebook helper save its session data into the same bundle that onCreate later
	 * passes back to it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(facebook != null) {
			facebook.onSaveInstanceState(outState);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2002: result from TencentOpenAPIActivity; 10100: Tencent SDK login result
		if(requestCode == GlobalSettings.tencentRequestCode){
			if(resultCode == RESULT_OK){
				outhType = "2";
				Intent intent = new Intent(RegMethodActivity.this, AccountInfoRegActivity.class);
				intent.putExtra("email","");
				intent.putExtra("password", "");
				intent.putExtra("accountId", data.getStringExtra("tencent_openid"));
				intent.putExtra("outhType", outhType);
				intent.putExtra("tensengName","");
   				startActivity(intent);
			}
		}else{
			// Only result code 10101 hands the login data to the SDK, which reports to
			// loginListener; the dialog is dismissed whatever the result code.
			if(requestCode == 10100){
				if(resultCode == 10101){
					mTencent.handleLoginData(data, loginListener);
				}
				if(pd != null){
					pd.dismiss();
				}
			}else{
				// Every other request code goes to the Facebook helper so it can finish its login
				// flow.
				if (facebook != null) {
					facebook.onActivityResult(requestCode, resultCode, data);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows the dialog, then posts the address to the server's email check; CheckEmailListener
	 * handles the reply and dismisses the dialog.
	 */
	private void checkEmail(String email){
		pd = ProgressDialog.show(RegMethodActivity.this, getString(R.string.loading), getString(R.string.loading));
		CheckEmailData logData = new CheckEmailData(email);
		NetworkSetting.sendRequest(logData, "https://apps1.service.example/cms/index.php?r=api/checkEmail", this, new CheckEmailListener());
		
	}
	
	 /**
	  * On a success reply it opens the account form with the stored fields; on a failure reply it
	  * shows the server's message in the current language; parse errors and network errors each
	  * map to an errorDialog type.
	  */
	 public class CheckEmailListener implements NetworkResponseListener {
	    	
			@Override
			public void response(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					boolean success = jsonObj.getBoolean("success");
					if (success) {
						if(pd != null){
							pd.dismiss();
						}
						Intent intent = new Intent(RegMethodActivity.this, AccountInfoRegActivity.class);
						intent.putExtra("email", email);
        				intent.putExtra("password", password);
						intent.putExtra("accountId", accountId);
						intent.putExtra("outhType", -1);
						intent.putExtra("sinaName", sinaName);
        				startActivity(intent);
        				
        				
					}else{
						
						if(pd != null){
							pd.dismiss();
						}
				        // getJSONObject throws when "errorMessage" is missing or not an object,
				        // which lands in the catch block and shows the data error dialog.
				        JSONObject error = jsonObj.getJSONObject("errorMessage");
			            if(error != null){
			            	// Language ordinal 0 reads "en", 1 reads "zhtw" and 2 reads "zhcn";
			            	// any other ordinal shows no dialog. The server text is used as both
			            	// title and message.
			            	if(Settings.getInstance().currentLanguage.ordinal() == 0 && error.getString("en") != null){
								popErrorMsg(error.getString("en").toString(), error.getString("en").toString(), true);
	    	            	}else if(Settings.getInstance().currentLanguage.ordinal() == 1 && error.getString("zhtw") != null){
								popErrorMsg(error.getString("zhtw").toString(), error.getString("zhtw").toString(), true);
	    	            	} else if(Settings.getInstance().currentLanguage.ordinal() == 2 && error.getString("zhcn") != null){
								popErrorMsg(error.getString("zhcn").toString(), error.getString("zhcn").toString(), true);
	    	            	}
							
						}else{
							errorDialog(1, 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(pd != null){
						pd.dismiss();
					}
					errorDialog(1, 0);
				}
			}

			@Override
			public void error(String error) {
				if(pd != null){
					pd.dismiss();
				}
				errorDialog(0, 0);
			}
	    }
	
	/**
	 * Type 1 picks the data-error strings and any other type picks the network-error strings.
	 */
	private void errorDialog(int type, int stage) {
		String dialogTitle;
		String dialogMsg;
		if (type == 1) {
			dialogTitle = getString(R.string.error_data_fail);
			dialogMsg = getString(R.string.error_data);
		} else {
			dialogTitle = getString(R.string.error_network_title);
			dialogMsg = getString(R.string.error_network_msg);
		}
		
		popErrorMsg(dialogTitle, dialogMsg, true);

	}
	
	/**
	 * Sets outhType to "0" for Weibo; a non-empty email goes to the server check first, while an
	 * empty one opens the form at once. The Weibo flow passes an empty email, so it takes the
	 * direct path.
	 */
	private void goCreateAccountPage(String email, String password,String sina_id,String sinaName){
      	 
  	  	    this.email = email;
  	        this.password = password;
     		this.accountId = sina_id;
     		outhType = "0";
     		
     		if(email.length() > 0){
				checkEmail(email);
			}else{
			      Intent intent = new Intent(RegMethodActivity.this, AccountInfoRegActivity.class);
      			  intent.putExtra("email", email);
      			  intent.putExtra("password", password);
	    		  intent.putExtra("accountId", sina_id);
	    		  intent.putExtra("sinaName",sinaName);
	    		  intent.putExtra("outhType", outhType);
      		      startActivity(intent);
			}
      	
	}
	    
	@Override   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   
		
		setContentView(R.layout.reg_method_activity);
		SherlockBaseActivity.showAd = false;
        
        Settings.setActionBar(getSupportActionBar(), getString(R.string.registration_text6), false, true, 0);
        
        // The helper is created here, with the saved state, for facebookLogin, onActivityResult
        // and onSaveInstanceState to delegate to.
        facebook = new iSimFacebook(this, fbcallback, savedInstanceState);
        // This instance serves both the 10100 result in onActivityResult and the user-info lookup
        // in BaseUiListener.
        mTencent = Tencent.createInstance("TENCENT_APP_ID", getApplicationContext());

	}

	public void facebookLogin(View v) {
		if(facebook != null) {
			facebook.login();
		}

	}
	
	/**
	 * The dialog is not dismissed in the tencentRequestCode branch of onActivityResult; onResume
	 * clears it when this activity returns to the foreground.
	 */
	public void tensengRegistrationBtn(View v){
		pd = ProgressDialog.show(RegMethodActivity.this, getString(R.string.loading), getString(R.string.loading));
			Intent intent = new Intent(this,TencentOpenAPIActivity.class);
			startActivityForResult(intent, GlobalSettings.tencentRequestCode);
	}
	
	/**
	 * After an SDK login it fetches the QQ user info. On success it logs out of Tencent and opens
	 * the form with the open id as accountId and the nickname as tensengName; cancel and error
	 * only dismiss the dialog.
	 */
	private class BaseUiListener implements IUiListener {
	       
        @Override
        public void onComplete(Object response) {
		         doComplete((JSONObject)response);
		}
		protected void doComplete(JSONObject values) {
			if (null != values){
	            // Despite its name, this holds the QQ open id, which is sent as the accountId.
	            final String accessToken = mTencent.getQQToken().getOpenId();
	            UserInfo info = new UserInfo(RegMethodActivity.this, mTencent.getQQToken());
	            info.getUserInfo(new IUiListener() {
	
	                @Override
	                public void onCancel() {
	                	if(pd != null){
	                		pd.dismiss();
	                	}
	                }
	
	                @Override
	                public void onComplete(Object response) {
	                    JSONObject obj = (JSONObject)response;
	                    Log.e("","obj = "+obj);
	                    try {
	                    	
	                    		if(pd != null){
	                    			pd.dismiss();
	                    		}
							    // obj.get throws JSONException when "nickname" is absent, so the
							    // catch shows the data error dialog and the form is not opened.
							    String nickName = obj.get("nickname").toString();
	                    				mTencent.logout(RegMethodActivity.this);
	                    				outhType = "2";
	                    				Intent intent = new Intent(RegMethodActivity.this, AccountInfoRegActivity.class);
	                    				intent.putExtra("email","");
	                    				intent.putExtra("password", "");
	                    				intent.putExtra("accountId", accessToken);
	                    				intent.putExtra("outhType", outhType);
	                    				intent.putExtra("tensengName",nickName);
	                    				startActivity(intent);
	                    	
							} catch (JSONException e) {
								e.printStackTrace();
								errorDialog(1, 0);
							}
	                }
	
					@Override
					public void onError(UiError e) {
						if(pd != null){
                			pd.dismiss();
                		}
					}
	            });
	       }
		}
	   	@Override
	   	public void onError(UiError e) {
		        	Log.e("onError:", "code:" + e.errorCode + ", msg:"
		                   + e.errorMessage + ", detail:" + e.errorDetail);
                	
                	if(pd != null){
            			pd.dismiss();
            		}
	              
			}
			@Override
			public void onCancel() {
				Log.e("onCancel", "");
				if(pd != null){
        			pd.dismiss();
        		}
			}

	}
	
	/**
	 * The email route opens the form with only outhType "-1"; the user enters the email and
	 * password there.
	 */
	public void registerByEmail(View v)
	{
		 Intent intent = new Intent(RegMethodActivity.this, AccountInfoRegActivity.class);
		 intent.putExtra("outhType", "-1");
   		 startActivity(intent);	
   		 
	}
	
	public void registerByWeibo(View v)
	{
		 // The last argument is the comma-joined list of requested Weibo permission scopes.
		 final WeiboAuth mWeiboAuth = new WeiboAuth(this, "WEIBO_APP_KEY",
		  "https://api.weibo.com/oauth2/default.html",
		  "email"+","+
		  "direct_messages_read"+","+
		  "direct_messages_write"+","+
		  "friendships_groups_read"+","+
		  "friendships_groups_write"+","+
		  "statuses_to_me_read"+","+
		  "follow_app_official_microblog"+","+
		  "invitation_write");
	
		 mWeiboAuth.anthorize( new WeiboAuthListener() {
				
			@Override
			public void onWeiboException(WeiboException arg0) {
			}
			
			@Override
			@SuppressLint("NewApi")
			public void onComplete(Bundle values) {
				final Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				// An invalid or unparsable token ends the flow silently, and no dialog is shown in
				// that case.
				if(mAccessToken.isSessionValid()){
					pd = ProgressDialog.show(RegMethodActivity.this, getString(R.string.loading), getString(R.string.loading));
					String userId = mAccessToken.getUid();
					Log.e("","userID = "+mAccessToken.getUid());
					String token = mAccessToken.getToken();
					// Asks the Weibo users/show endpoint for the profile of this uid; the reply's
					// "name" becomes sinaName.
					String url = "https://api.weibo.com/2/users/show.json?"+"uid="+userId+"&access_token="+token;	
					TalvaRoApplication.client.get(url,new AsyncHttpResponseHandler() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if(pd != null){
	        	    			pd.dismiss();
	        	    		}
						}
						         
			            @Override
			            public void onStart() {
			                // called before request is started
			                super.onStart();
			            }
		
			            @Override
			            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			              	// new String(byte[]) decodes the body with the platform default
			              	// charset.
			              	String response = new String(responseBody);
			            	
			              	if(pd != null){
		        			 	   pd.dismiss();
		        			}
			              	
			            	JSONObject array;
	    	         		try {
	    	         			
	    	         				array = new JSONObject(response);
	    	         				sinaName = array.getString("name");
	    	         				// Empty email and password make goCreateAccountPage skip the
	    	         				// server email check and open the form directly.
	    	         				goCreateAccountPage("","", mAccessToken.getUid(),sinaName);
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
		} );
	
	}
	
	/**
	 * Shows a dialog with a single confirm button that only dismisses it.
	 */
	private void popErrorMsg(String dialogTitle, String dialogMsg, boolean oneBtn) {
		new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogMsg).setPositiveButton(
		getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
		}).show();
	}
	
	/**
	 * The action-bar home button closes this screen; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				ret = true;
				break;
				
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears a dialog left open while another activity (the Tencent screen, for example) was
		// in front, so it is not still spinning when the user comes back.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
