/*
 * Lets the user read an ICCID by scanning a QR code or typing it, checks the value with the
 * server, and then binds it to the logged-in user. A scan runs scanFunction, then
 * onActivityResult, then checkICCID, whose CheckiSimListener copies the checked value into the
 * iSimICCID field. The renew button then runs updateICCID, whose ChangeiSimListener stores the new
 * ICCID in Settings and refreshes the labels. The shared fields pd and currentiSimICCID carry the
 * progress dialog and the value in flight between each request and its listener. On start, a token
 * check fills the expiry-date label.
 */
package com.talvaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dravora.LoadingView;
import com.solrovel.networkpackage.ChangeSimData;
import com.solrovel.networkpackage.CheckISIMData;
import com.solrovel.networkpackage.CheckUserTokenData;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.zaltaro.util.TalvaRoUtil;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRCodeFragment extends SherlockFragment {
	/**
	 * Progress dialog shown while a scan or a request is pending. It stays null until the first
	 * scan or renew, and the listeners and popErrorMsg dismiss it.
	 */
	ProgressDialog pd;
	
	/**
	 * ICCID sent in the latest check or change request. The listeners read it back when the server
	 * reports success, so a second request sent before the first answer replaces it.
	 */
	private String currentiSimICCID = "";
	
	/**
	 * Records the ICCID before sending so that CheckiSimListener can put this same value into the
	 * input field once the server accepts it.
	 */
	public void checkICCID(String ICCID) {
		currentiSimICCID = ICCID;
		CheckISIMData data = new CheckISIMData(ICCID);
		NetworkSetting.sendRequest(data, "https://api.service.example/cms/index.php?r=api/checkSim", getActivity(), new CheckiSimListener());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A stored value that is the literal text "null", in any letter case, is shown as an empty
		// label.
		if (Settings.getInstance().getICCID().equalsIgnoreCase("null"))
			((TextView)getView().findViewById(R.id.iccid)).setText("");
		else
			((TextView)getView().findViewById(R.id.iccid)).setText(Settings.getInstance().getICCID());
		((Button) getView().findViewById(R.id.scanFunction)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanFunction(null);
			}
		});

		((Button) getView().findViewById(R.id.renewBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateICCID();
			}
		});
		((MainMenuActivity)getActivity()).setHeader(getString(R.string.left_menu_title4));
		
		((ImageView) getView().findViewById(R.id.questionIconImageView)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.isim_iccid))
				.setMessage(getString(R.string.isim_question_message))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
		
		// Declared final so the anonymous listener below can fill or hide it when the token check
		// returns.
		final TextView expiryDateTextView = (TextView) getView().findViewById(R.id.expiryDateTextView);
		
		CheckUserTokenData data = new CheckUserTokenData(Settings.getInstance().user.user_id);
		// The loading view is hidden in both callbacks, whether or not the response carries data.
		LoadingView.showLoading(getActivity());
		NetworkSetting.sendRequest(data, "https://api.service.example/cms/index.php?r=api/checkUserToken", getActivity(), new NetworkResponseListener() {
			
			public void response(String response) {
				// A null or blank response leaves the label as laid out. Any other response goes
				// to saveExpiryDateAndSetView, which hides the label if no activation date can be
				// read.
				if(!TalvaRoUtil.isNullOrBlank(response)) {
					saveExpiryDateAndSetView(expiryDateTextView, response);
				}
				LoadingView.hideLoading();
			}
			
			public void error(String errorMsg) {
				expiryDateTextView.setVisibility(TextView.GONE);
				LoadingView.hideLoading();
			}
		});
	}
	
	/**
	 * Handles the checkSim reply. On success it fills the iSimICCID field with the checked ICCID,
	 * so the user can confirm it with the renew button. On failure it shows the server's message
	 * in the current language.
	 */
	public class CheckiSimListener implements NetworkResponseListener {
		
		public CheckiSimListener() {}
		
		public void error(String error) {
			popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_data_fail), true);
		}
		
		public void response(String response) {
			try {
                JSONObject jsonObj = new JSONObject(response);
                // getBoolean throws JSONException when "success" is missing or not a boolean,
                // which lands in the catch below and shows the generic error.
                boolean success = jsonObj.getBoolean("success");
                
                if(success){
                	if (pd!= null){
            			pd.dismiss();
            		}
                	((EditText)getView().findViewById(R.id.iSimICCID)).setText(currentiSimICCID);
                	
                } else {
                	if (pd!= null){
            			pd.dismiss();
            		}
                	
                	// getJSONObject throws when errorMessage is missing, which also ends in the
                	// generic error dialog.
                	JSONObject error = jsonObj.getJSONObject("errorMessage");
                	
                	if (error != null){
                		// Language ordinal 0 picks "en", 1 picks "zhtw" and 2 picks "zhcn". For
                		// any other ordinal no alert appears, although the progress dialog has
                		// already been dismissed.
                		if(Settings.getInstance().currentLanguage.ordinal() == 0 && error.getString("en") != null){
                			ScanQRCodeFragment.this.popErrorMsg(error.getString("en").toString(), 
                					error.getString("en").toString(), true);
                		}else if(Settings.getInstance().currentLanguage.ordinal() == 1 && error.getString("zhtw") != null){
                			ScanQRCodeFragment.this.popErrorMsg(error.getString("zhtw").toString(), 
                					error.getString("zhtw").toString(), true);
                		}else if(Settings.getInstance().currentLanguage.ordinal() == 2 && error.getString("zhcn") != null){
                			ScanQRCodeFragment.this.popErrorMsg(error.getString("zhcn").toString(), 
                					error.getString("zhcn").toString(), true);
                		}
                	}else{
                		popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_data_fail), true);
                	}
                	
                }
                
            }catch (JSONException e) {
            	e.printStackTrace();
            	popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_data_fail), true);
            }
		}
	}
	
	/**
	 * Handles the changeSim reply. On success it saves the ICCID in Settings, shows it as the
	 * current ICCID, clears the input field and refreshes the expiry date from the same response
	 * before the success dialog appears.
	 */
	public class ChangeiSimListener implements NetworkResponseListener {
		
		public ChangeiSimListener() {}
		
		public void error(String error) {
			popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_data_fail), true);
		}
		
		public void response(String response) {
			try {
	            JSONObject jsonObj = new JSONObject(response);
	            boolean success = jsonObj.getBoolean("success");
	    		if(success) {
	    			if (pd!= null){
	        			pd.dismiss();
	        		}
	    			// currentiSimICCID was set by updateICCID just before the request, so this is
	    			// the value the user submitted.
	    			Settings.getInstance().setICCID(currentiSimICCID);
	    			((TextView)getView().findViewById(R.id.iccid)).setText(currentiSimICCID);
	    			((EditText)getView().findViewById(R.id.iSimICCID)).setText("");
	    			// Without this step the old expiry date would stay on screen. A reply without
	    			// card_activation hides the label instead.
	    			saveExpiryDateAndSetView((TextView) getView().findViewById(R.id.expiryDateTextView), response);
	    			popErrorMsg(getString(R.string.changeSimSuccessDialogTitle), getString(R.string.changeSimSuccessDialogMessage), true);
	            } else {
	            	if (pd!= null){
	        			pd.dismiss();
	        		}
	            	JSONObject error = jsonObj.getJSONObject("errorMessage");
	            	
	            	if (error != null){
	            		if(Settings.getInstance().currentLanguage.ordinal() == 0 && error.getString("en") != null){
	            			ScanQRCodeFragment.this.popErrorMsg(error.getString("en").toString(), 
	            					error.getString("en").toString(), true);
	            		}else if(Settings.getInstance().currentLanguage.ordinal() == 1 && error.getString("zhtw") != null){
	            			ScanQRCodeFragment.this.popErrorMsg(error.getString("zhtw").toString(), 
	            					error.getString("zhtw").toString(), true);
	            		}else if(Settings.getInstance().currentLanguage.ordinal() == 2 && error.getString("zhcn") != null){
	            			ScanQRCodeFragment.this.popErrorMsg(error.getString("zhcn").toString(), 
	            					error.getString("zhcn").toString(), true);
	            		}
	            	}else{
	            		popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_data_fail), true);
	            	}
	            }
		        
	        }catch (JSONException e) {
	        	e.printStackTrace();
	        	popErrorMsg(getString(R.string.error_data_fail), getString(R.string.error_data_fail), true);
	        }
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful capture with a non-empty "result" extra starts a check, and the
		// check's listener then dismisses the progress dialog. In every other case the dialog
		// is dismissed here.
		if (resultCode == Activity.RESULT_OK) {
			// A null intent or missing extras falls through to the dismissal below.
			Bundle bundle = intent != null ? intent.getExtras() : null;
			if (bundle != null){
				String result = bundle.getString("result");
				if (result != null && !result.equals(""))
				{
					checkICCID(result);
					return;
				}
			}
		}
		if (pd != null){
			pd.dismiss();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return View.inflate(getActivity(), R.layout.scan_qr_code_fragment, null);
	}
	
	/**
	 * Dismisses any progress dialog first so that it does not stay up under the alert. The single
	 * confirm button only closes the alert.
	 */
	public void popErrorMsg(String dialogTitle, String dialogMsg, boolean oneBtn) {
		if (pd != null) {
			pd.dismiss();
		}	
		
		new AlertDialog.Builder(getActivity())
		.setTitle(dialogTitle)
		.setMessage(dialogMsg)
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
			}
		}).show();
	}
	
	private void saveExpiryDateAndSetView(TextView expiryDateTextView, String response) {
		// The substring test skips parsing for replies that carry no activation date. For a reply
		// with card_activation, the value is stored in Settings and converted through
		// getExpiryDate and getExpiryDateInDateFormat. The label then reads the expiry_date text,
		// a space and that date.
		if (response.contains("card_activation")) {
			try {
				JSONObject jsonResponse = new JSONObject(response);
				String tempActivationDate = jsonResponse.getString("card_activation");
				
				Settings.getInstance().setActivationDate(tempActivationDate);
				String expiryDate = Settings.getInstance().getExpiryDateInDateFormat(Settings.getInstance().getExpiryDate(tempActivationDate));
				expiryDateTextView.setText(getActivity().getString(R.string.expiry_date) + " " + expiryDate);
				expiryDateTextView.setVisibility(TextView.VISIBLE);
			} catch (JSONException jsonException ) {
				// If parsing fails or the top-level key cannot be read, the label is hidden rather
				// than showing a partial date.
				expiryDateTextView.setVisibility(TextView.GONE);
			}	
		} else {
			expiryDateTextView.setVisibility(TextView.GONE);
		}
	}
	
	public void scanFunction(View v) {
		// The dialog stays up until onActivityResult or a check listener dismisses it.
		pd = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.loading));
		
		// The capture screen opens 500 ms after the dialog is shown, and its result comes back
		// through onActivityResult under request code 0.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		}, 500);
	}
	
	public void updateICCID() {
		// An empty field shows the new_iccid_hint message instead of sending. Otherwise the typed
		// text, not the last scanned value, becomes currentiSimICCID and is sent with the user ID.
		if (((EditText)getView().findViewById(R.id.iSimICCID)).getText() != null && !((EditText)getView().findViewById(R.id.iSimICCID)).getText().toString().equals("")) {
			String iCCIDString = ((EditText)getView().findViewById(R.id.iSimICCID)).getText().toString();
			pd = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.loading));
			
			currentiSimICCID = iCCIDString;
			ChangeSimData data = new ChangeSimData(Settings.getInstance().getUserID(), iCCIDString);
			NetworkSetting.sendRequest(data, "https://api.service.example/cms/index.php?r=api/changeSim", getActivity(), new ChangeiSimListener());
		} else{
			popErrorMsg(getActivity().getString(R.string.error_data_fail), 
					getActivity().getString(R.string.new_iccid_hint), true);
		}
	}
}
