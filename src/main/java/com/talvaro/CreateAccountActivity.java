/*
 * Runs the account-creation form: it collects a nickname, gender, age, region, education, income
 * and budget choices, an optional phone number and an ICCID that is typed or scanned, then posts
 * them as a registration request. The option lists live in the shared Settings singleton. When
 * regions are missing, the screen first builds its controls from whatever lists exist, then
 * fetches all five lists; the response listener fills them and rebuilds the controls through
 * setupPageOption. Spinner and seek bar listeners keep the chosen option ids in fields that
 * submitAction reads. Each of the three network calls has its own listener, and every failure goes
 * to errorDialog with a stage number (0 settings, 1 registration, 2 ICCID check) that the Retry
 * button uses to repeat the same call.
 */
package com.talvaro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dravora.DialogHelper;
import com.dravora.DialogHelperInterface;
import com.dravora.LoadingView;
import com.solrovel.Option;
import com.solrovel.User;
import com.solrovel.networkpackage.CheckISIMData;
import com.solrovel.networkpackage.GetRegistrationSettingData;
import com.solrovel.networkpackage.RegistrationData;
import com.zaltaro.ActivityManager;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends SherlockBaseActivity{

	private EditText txtNickname;
	private Spinner spinnerAge;
	private Spinner spinnerRegion;
	private Spinner spinnerEducation;
	private SeekBar sbIncome;
	private SeekBar sbBudget;
	private TextView txtIncome;
	private TextView txtBudget;
	private Button btnGenderMale;
	private Button btnGenderFemale;
	/**
	 * Stays empty until a gender button sets "M" or "F"; submitAction passes it on as is.
	 */
	private String gender = "";
	
	/**
	 * A value of -1 means the spinner still shows its placeholder, and submitAction refuses to
	 * send while any of these three is negative.
	 */
	private int age_id = -1;
	private int region_id = -1;
	private int education_id = -1;
	/**
	 * Starts at 0 and is replaced by the id of the first income or budget option once a list is
	 * available.
	 */
	private int income_id = 0;
	private int budget_id = 0;
	
	/**
	 * Filled from the launching intent's extras; getStringExtra returns null for an absent extra,
	 * so these can become null rather than empty.
	 */
	private String email = "";
	private String password = "";
	private String sina_id = ""; 
	private String sinaName = "";
	
	/**
	 * Shared by scanFunction, onActivityResult and CheckiSimListener; each dismisses it only after
	 * a null check, since it is null until the first scan.
	 */
	private ProgressDialog pd;
	/**
	 * Keeps the last ICCID sent to checkICCID, so the stage-2 retry and the success handler can
	 * reuse it.
	 */
	private String currentiSimICCID = "";
	
	// init view and setting options
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// When the base class has set quited, setup stops right after super.onCreate and no layout
		// is inflated.
		if(quited){
			return;
		}
		
		showAd = false;
		
		setContentView(R.layout.create_account_activity);
		Settings.setActionBar(getSupportActionBar(), getString(R.string.registration_text6), false, true, 0);
		
		email = getIntent().getStringExtra("email");
		password = getIntent().getStringExtra("password");
		sina_id = getIntent().getStringExtra("sina_id");
		sinaName = getIntent().getStringExtra("sinaName");
		
		// Prefills the nickname with the name passed in the extras, but only when it is non-null
		// and non-empty.
		if(sinaName!= null && !sinaName.equals("")){
			EditText nick_sina_txt = (EditText) findViewById(R.id.txtNickname);
			nick_sina_txt.setText(sinaName);
		}
		
		getResources().getDimension(R.dimen.text_content);
		
		txtNickname = (EditText) findViewById(R.id.txtNickname);
		
		spinnerAge = (Spinner) findViewById(R.id.spinnerAge);
		spinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Position 0 is the placeholder that setSpinnerAdapter adds, so list index is
				// pos-1; for example pos 3 reads ages.get(2).option_id.
				if(pos>0){
					age_id = Settings.getInstance().ages.get(pos-1).option_id;
				}else{
					age_id = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}});
		
		spinnerRegion = (Spinner) findViewById(R.id.spinnerRegion);
		spinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Uses the same offset as the age spinner: pos 1 maps to regions.get(0), and the
				// placeholder resets the id to -1.
				if(pos>0){
					region_id = Settings.getInstance().regions.get(pos-1).option_id;
				}else{
					region_id = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}});
		
		spinnerEducation = (Spinner) findViewById(R.id.spinnerEducation);
		spinnerEducation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Uses the same offset as the age spinner: pos 1 maps to educations.get(0), and
				// the placeholder resets the id to -1.
				if(pos>0){
					education_id = Settings.getInstance().educations.get(pos-1).option_id;
				}else{
					education_id = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}});
		
		sbIncome = (SeekBar) findViewById(R.id.sbIncome);
		sbBudget = (SeekBar) findViewById(R.id.sbBudget);
		txtIncome = (TextView) findViewById(R.id.txtIncome);
		txtBudget = (TextView) findViewById(R.id.txtBudget);
		
		sbIncome.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is used directly as the list index, because setupPageOption sets the
				// maximum to size-1; with four incomes the steps 0..3 pick items 0..3. The label
				// shows the name for the current language ordinal.
				if(Settings.getInstance().incomes!=null){
					Option o = Settings.getInstance().incomes.get(progress);
					String text = o.name[Settings.getInstance().currentLanguage.ordinal()];
					txtIncome.setText(text);
					income_id = Settings.getInstance().incomes.get(progress).option_id;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		sbBudget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Works like the income slider: the progress step indexes budgets, and both the
				// label and budget_id follow it.
				if(Settings.getInstance().budgets!=null){
					Option o = Settings.getInstance().budgets.get(progress);
					String text = o.name[Settings.getInstance().currentLanguage.ordinal()];
					txtBudget.setText(text);
					budget_id = Settings.getInstance().budgets.get(progress).option_id;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		
		btnGenderMale = (Button) findViewById(R.id.btnGenderMale);
		btnGenderFemale = (Button) findViewById(R.id.btnGenderFemale);
		
		// When regions are not loaded, the controls are still built first, so spinners show only
		// their placeholders; the fetch then refills every list and calls setupPageOption again.
		if (Settings.getInstance().regions==null){
			setupPageOption();
			requestSettingOptByNetwork();
		}else{
			setupPageOption();
		}
		
		// Matches the default id to the slider's starting position 0 before the user moves it.
		if(Settings.getInstance().incomes!=null && Settings.getInstance().incomes.size() > 0){
			income_id = Settings.getInstance().incomes.get(0).option_id;
		}
		
		if(Settings.getInstance().budgets!=null && Settings.getInstance().budgets.size() > 0){
			budget_id = Settings.getInstance().budgets.get(0).option_id;
		}
		
		((Button)findViewById(R.id.tickBtn)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Toggles the selected state; submitAction treats a selected tick button as
				// acceptance of the terms.
				v.setSelected((((Button)v).isSelected())?false:true);
			}
			
		});
		
		((TextView)findViewById(R.id.text)).setText(Html.fromHtml(getString(R.string.terms_and_conditions1)));
		((TextView)findViewById(R.id.text2)).setText(Html.fromHtml("1. <u><font color=" + getString(R.color.theme_color) + ">"+getString(R.string.terms_and_conditions)+"</font></u>"));
		((TextView)findViewById(R.id.text3)).setText(Html.fromHtml("2. <u><font color=" + getString(R.color.theme_color) + ">"+getString(R.string.privacy_policy)+"</font></u>"));

		((TextView)findViewById(R.id.text2)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Opens the terms screen on top of this one, so the form keeps its entries when
				// the user comes back.
				Intent i = new Intent(CreateAccountActivity.this,TermConditionActivity.class);
				startActivity(i);
				
			}});
		
		((TextView)findViewById(R.id.text3)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Opens the privacy screen in the same way.
				Intent i = new Intent(CreateAccountActivity.this,PrivacyActivity.class);
				startActivity(i);
			}});
	}
	// set spinner options & adapter properties
	private void setSpinnerAdapter(Spinner spinner, String defaultValue, ArrayList<Option> list){
		// Index 0 always holds the prompt text, and each option's name for the current language
		// follows it, so option i sits at spinner position i+1. A null list leaves only the
		// prompt.
		ArrayList<String> options = new ArrayList<String>();
		options.add(defaultValue);
		
		if(list!=null){			
			for(int i=0;i<list.size();i++){
				options.add(list.get(i).name[Settings.getInstance().currentLanguage.ordinal()]);
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (getApplicationContext(), android.R.layout.simple_spinner_item, options) {
			public View getView(int position, View convertView, ViewGroup parent) {
	            // Cast the spinner collapsed item (non-popup item) as a text view
				View v = super.getView(position, convertView, parent);
				
				// The cast applies to density before the multiplication, so density 1.5 gives 1*10
				// = 10 px and density 2.0 gives 20 px.
				int offset = (int)getResources().getDisplayMetrics().density*10;
				((TextView) v).setPadding(offset, offset, offset, offset);
	            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_content));
	            ((TextView) v).setTextColor(getResources().getColorStateList( R.color.text_content));
	            
	            return v;
	        }
			
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            // Cast the spinner popup item as a text view
				View v = super.getDropDownView(position, convertView, parent);
				// Drop-down rows get a white background; the collapsed view keeps its default
				// background.
				v.setBackgroundResource(android.R.color.white);
				
				int offset = (int)getResources().getDisplayMetrics().density*10;
				((TextView) v).setPadding(offset, offset, offset, offset);
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_content));
				((TextView) v).setTextColor(getResources().getColorStateList( R.color.text_content));
				
	            return v;
	        }
		};
		spinner.setAdapter(adapter);
	}
	
	// click action for open scan code
	public void scanFunction(View v){
		showAd = false;
		// The progress dialog stays up while the camera screen starts and is dismissed in
		// onActivityResult.
		pd = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));
	    // start scan code activity after 0.5s
		final Handler handler=new Handler();
        // Starts the scanner half a second later with request code 0; onActivityResult does not
        // look at the request code.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent openCameraIntent = new Intent(CreateAccountActivity.this, CaptureActivity.class);
		        startActivityForResult(openCameraIntent, 0);
			}
		}, 500);
	}
	
	// result after scan code
	@Override
    public void onActivityResult( int requestCode,  int resultCode,  Intent intent) {
        // Dismissal happens before the null check, so a cancelled scan still clears the progress
        // dialog.
        super.onActivityResult(requestCode, resultCode, intent);
        
        if(pd!=null){
        	// cancel progress bar
        	pd.dismiss();
        }
        
        // scan may be cancelled without result data
        if(intent == null || intent.getExtras() == null){
        	return;
        }
        
        // set ICCID with result
        String scanResult = intent.getExtras().getString("result");
    	((EditText) findViewById(R.id.iSimICCID)).setText(scanResult);
        
    }
	
	// on check ICCID 
	public void checkICCID(String str){
		// set currentiSimICCID value
		currentiSimICCID = str;
		// call check iSim interface
		CheckISIMData data = new CheckISIMData(str);
		// The reply goes to CheckiSimListener, which writes currentiSimICCID back into the field
		// on success or retries through stage 2 on failure.
		NetworkSetting.sendRequest(data, "http://api.example/cms/index.php?r=api/checkSim", this, new CheckiSimListener());
	}
	
	// setup page options value and array adapters
	private void setupPageOption(){
		// Each call installs a fresh adapter, so a second run after the settings fetch replaces
		// the placeholder-only lists with the loaded names.
		setSpinnerAdapter(spinnerAge, getString(R.string.create_account_text7),Settings.getInstance().ages);
		setSpinnerAdapter(spinnerRegion, getString(R.string.create_account_text9), Settings.getInstance().regions);
		setSpinnerAdapter(spinnerEducation, getString(R.string.create_account_text11), Settings.getInstance().educations);
		
		if(Settings.getInstance().incomes!=null){
			// A list of n options gives a slider range of 0..n-1, so every step maps to exactly
			// one option.
			sbIncome.setMax(Settings.getInstance().incomes.size()-1);
			if(Settings.getInstance().incomes.size() > 0){
				// Reads the option at the slider's current progress, so a rebuild keeps the
				// position and refreshes both the label and the id.
				Option o = Settings.getInstance().incomes.get(sbIncome.getProgress());
				txtIncome.setText(o.name[Settings.getInstance().currentLanguage.ordinal()]);
				income_id = o.option_id;
			}
		}
		
		if(Settings.getInstance().budgets!=null){
			// Sets the budget slider the same way as the income slider, with a range of 0..size-1
			// and the label and id taken from the current step.
			sbBudget.setMax(Settings.getInstance().budgets.size()-1);
			if(Settings.getInstance().budgets.size() > 0){
				Option o = Settings.getInstance().budgets.get(sbBudget.getProgress());
				txtBudget.setText(o.name[Settings.getInstance().currentLanguage.ordinal()]);
				budget_id = o.option_id;
			}
		}
	}
	
	// on submit click button
	public void submitAction(View v){
		String nickname = txtNickname.getText().toString();
		String phone_num = "";
		
		// The phone number is optional and stays an empty string when the field is blank.
		if(((EditText) findViewById(R.id.phoneName)).getText() != null && !((EditText) findViewById(R.id.phoneName)).getText().toString().equals("")){
			phone_num = ((EditText) findViewById(R.id.phoneName)).getText().toString();
		}
		// check nick name 
		if(txtNickname.getText()== null || txtNickname.getText().toString()== null || txtNickname.getText().toString().equals("")){
			// Every hyphen is removed from the prompt string, so a prompt such as "- Select -" is
			// shown as " Select ".
			Toast.makeText(this,getString(R.string.create_account_text2).replaceAll("-", ""),Toast.LENGTH_SHORT).show();
		}else{
			// check options if selected
			if(age_id<0){
				Toast.makeText(this,getString(R.string.create_account_text7).replaceAll("-", ""),Toast.LENGTH_SHORT).show();
			}else if(region_id<0){
				Toast.makeText(this,getString(R.string.create_account_text9).replaceAll("-", ""),Toast.LENGTH_SHORT).show();
			}else if(education_id<0){
				Toast.makeText(this,getString(R.string.create_account_text11).replaceAll("-", ""),Toast.LENGTH_SHORT).show();
			}else if(!((Button)findViewById(R.id.tickBtn)).isSelected()){
				Toast.makeText(this,getString(R.string.terms_and_conditions2).replaceAll("-", ""),Toast.LENGTH_SHORT).show();
			}else{
				// The registration payload is stored on Settings rather than kept locally, because
				// RegResponseListener later reads its id back from there.
				Settings.getInstance().registrationData  = new RegistrationData(((EditText) findViewById(R.id.iSimICCID)).getText().toString());
				Settings.getInstance().registrationData.setRegistrationPageData(email, password, sina_id, "-1");
				Settings.getInstance().registrationData.setCreateAccountData(nickname, gender, age_id, region_id, education_id, income_id, budget_id, phone_num);
				
				// show loading
				LoadingView.showLoading(this);
				// call registration api
				NetworkSetting.sendRequest(Settings.getInstance().registrationData, "http://api.example/cms/index.php?r=api/registration", this, new RegResponseListener());
			}
		}
	}
	
	// select male icon function
	public void selectMaleAction(View v){
		// Swaps the two button backgrounds so that only the male button looks selected.
		btnGenderMale.setBackgroundResource(R.drawable.button_left_select);
		btnGenderFemale.setBackgroundResource(R.drawable.button_right);
		gender = "M";
	}
	
	// select female icon function
	public void selectFemaleAction(View v){
		// Does the reverse of selectMaleAction, so only one gender button ever shows its selected
		// background.
		btnGenderMale.setBackgroundResource(R.drawable.button_left);
		btnGenderFemale.setBackgroundResource(R.drawable.button_right_select);
		gender = "F";
	}
	
	// show error dialog for fail loading and network problem
	public void errorDialog(int type, int stage){
		// Type 1 picks the data-failure texts, and any other type picks the network texts; stage
		// is passed on unchanged so the Retry button knows which call to repeat.
		String dialogTitle;
		String dialogMsg;
		// when type = 1 for fail loading (invalid data)
		if(type==1){
			dialogTitle = getString(R.string.error_data_fail);
			dialogMsg = getString(R.string.error_data);
		}else{
			dialogTitle = getString(R.string.error_network_title);
			dialogMsg = getString(R.string.error_network_msg);
		}
		
		popErrorMsg(dialogTitle,dialogMsg,stage);
	}
	
	// popup error message returned by server, with a single confirm button
	public void popErrorMsg(String dialogTitle, String dialogMsg, boolean oneBtn){
		// Shows server-supplied text with a single confirm button that only dismisses; the loading
		// view is left as it is.
		new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogMsg).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}}).show();
	}
	
	// popup error message when cannot connect or load data server
	public void popErrorMsg(String dialogTitle, String dialogMsg, final int stage){
		// The dialog cannot be cancelled, so the user must pick Retry or Cancel.
		new AlertDialog.Builder(this).setTitle(dialogTitle).setCancelable(false).setMessage(dialogMsg).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry repeats the call for the stage. Stage 1 calls submitAction(null), which
				// works because it reads the form from the views and not from its argument. Any
				// other stage value does nothing.
				if(stage==0){
					requestSettingOptByNetwork();
				}else if(stage==1){
					submitAction(null);
				}else if(stage==2){
					checkICCID(currentiSimICCID);
				}
			}}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancel is the only path here that removes the loading overlay left up by the
					// failed request.
					LoadingView.hideLoading();
				}}).show();
	}
	
	// request setting option names by network call
	public void requestSettingOptByNetwork(){
		GetRegistrationSettingData data = new GetRegistrationSettingData();
		// The overlay is hidden by the listener on success, or by Cancel in the retry dialog after
		// a failure.
		LoadingView.showLoading(this);
		NetworkSetting.sendRequest(data, "http://api.example/cms/index.php?r=api/getRegistrationSetting", this, new RegSettingResponseListener());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		
		switch(item.getItemId()){
		// The action-bar home item closes this screen; every other item goes to the base class.
		case android.R.id.home:
			finish();
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
		}
		
		return returnVal;
	}
	
	// network response listener
	public class RegResponseListener implements NetworkResponseListener {

		public void response(String str) {
			// parse data json
			try {
				// A missing success key makes getBoolean throw, which sends control to the catch
				// block.
				JSONObject jsonObj = new JSONObject(str);
				boolean success = jsonObj.getBoolean("success");
				
				if(success){
					// The user's id, name, email and icc_id are read from the server's "user"
					// object and stored as the session user.
					JSONObject userObj = jsonObj.getJSONObject("user");
					int user_id = userObj.getInt("userId");
					String nickname = userObj.getString("name");
					String email = userObj.getString("email");
					String icc_id = userObj.getString("icc_id");
					
					Settings.getInstance().user = new User(user_id,nickname,email,icc_id);
					
					String sina_id = Settings.getInstance().registrationData.getID();
					if(sina_id != null && sina_id.length() > 0){
						DialogHelper.showDialog(CreateAccountActivity.this,	getString(R.string.create_account_text14), getString(R.string.create_account_text17),getString(R.string.ok), true,
							new DialogHelperInterface() {
								@Override
								public void positiveAction() {
									// Logged-in state is saved only when the user confirms the
									// dialog. That action then starts AdFragmentActivity and asks
									// ActivityManager to close every other activity.
									Settings.getInstance().logined = true;
									Settings.getInstance().saveSetting();
									Intent intent = new Intent(CreateAccountActivity.this,AdFragmentActivity.class);
									startActivity(intent);
									ActivityManager.getInstance().closeAllActivityKeepThis(AdFragmentActivity.class.getName());
								}
								@Override
								public void negativeAction() {}
								});
					}else{
						DialogHelper.showDialog(CreateAccountActivity.this,	getString(R.string.create_account_text14), getString(R.string.create_account_text17),getString(R.string.ok), true,
							new DialogHelperInterface() {
								@Override
								public void positiveAction() {
									Settings.getInstance().logined = true;
									Settings.getInstance().saveSetting();
									Intent intent = new Intent(CreateAccountActivity.this,AdFragmentActivity.class);
									startActivity(intent);
									ActivityManager.getInstance().closeAllActivityKeepThis(AdFragmentActivity.class.getName());
								}
								@Override
								public void negativeAction() {}
								});
					}
					
					// Hidden after the dialog is shown, so the overlay does not stay behind it.
					LoadingView.hideLoading();
				}else{
					LoadingView.hideLoading();
					// getJSONObject throws when the errorMessage key is absent, so that case ends
					// in the catch block with errorDialog(1,1).
					JSONObject error = jsonObj.getJSONObject("errorMessage");
					
					// multi-language support for error return msg
					if(error!=null){
						// Language ordinals 0, 1 and 2 pick the en, zhtw and zhcn texts, and the
						// same text is used as both title and message. Any other ordinal shows no
						// dialog at all.
						if (Settings.getInstance().currentLanguage.ordinal() == 0 && error.getString("en")!=null){
							popErrorMsg(error.getString("en").toString(), error.getString("en").toString(), true);
						}else if (Settings.getInstance().currentLanguage.ordinal() == 1 && error.getString("zhtw")!=null){
							popErrorMsg(error.getString("zhtw").toString(), error.getString("zhtw").toString(), true);
						}else if (Settings.getInstance().currentLanguage.ordinal() == 2 && error.getString("zhcn")!=null){
							popErrorMsg(error.getString("zhcn").toString(), error.getString("zhcn").toString(), true);
						}
					}else{
						// error dialog
						errorDialog(1,1);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key gives a data-failure dialog whose Retry submits
				// the form again.
				e.printStackTrace();
				// error dialog
				errorDialog(1,1);
			}
		}

		/**
		 * Transport failure shows the network texts, with Retry submitting the form again.
		 */
		public void error(String str) {
			// error dialog
			errorDialog(0,1);
		}
		
	}
	
	// network response listener
	public class RegSettingResponseListener implements NetworkResponseListener {

		public void response(String str) {
			// parse data json
			try {
				// Each of the five arrays replaces its Settings list entirely, in server order,
				// and that order sets the spinner positions and slider steps. Every entry needs
				// its id key and all three names; a missing key aborts parsing, so lists parsed
				// before it are already replaced while the later ones are untouched.
				JSONObject jsonObj = new JSONObject(str);
				boolean success = jsonObj.getBoolean("success");
				
				if(success){
					// region loading
					JSONArray regions = jsonObj.getJSONArray("regions");
					Settings.getInstance().regions = new ArrayList<Option>();
					for (int i=0; i<regions.length(); i++){
						JSONObject obj = (JSONObject)(regions.get(i));
						int region_id = obj.getInt("region_id");
						String name_en = obj.getString("name_en");
						String name_zhtw = obj.getString("name_zhtw");
						String name_zhcn = obj.getString("name_zhcn");
						Option option = new Option(region_id, name_en, name_zhtw, name_zhcn);
						Settings.getInstance().regions.add(option);
					}
					
					// education loading
					JSONArray educations = jsonObj.getJSONArray("educations");
					Settings.getInstance().educations = new ArrayList<Option>();
					for (int i=0; i<educations.length(); i++){
						JSONObject obj = (JSONObject)(educations.get(i));
						int education_id = obj.getInt("education_id");
						String name_en = obj.getString("name_en");
						String name_zhtw = obj.getString("name_zhtw");
						String name_zhcn = obj.getString("name_zhcn");
						Option option = new Option(education_id, name_en, name_zhtw, name_zhcn);
						Settings.getInstance().educations.add(option);
						Log.v("result", "add option");
					}
					
					// age loading
					JSONArray ages = jsonObj.getJSONArray("ages");
					Settings.getInstance().ages = new ArrayList<Option>();
					for (int i=0; i<ages.length(); i++){
						JSONObject obj = (JSONObject)(ages.get(i));
						int age_id = obj.getInt("age_id");
						String name_en = obj.getString("name_en");
						String name_zhtw = obj.getString("name_zhtw");
						String name_zhcn = obj.getString("name_zhcn");
						Option option = new Option(age_id, name_en, name_zhtw, name_zhcn);
						Settings.getInstance().ages.add(option);
					}
					
					// income loading
					JSONArray incomes = jsonObj.getJSONArray("incomes");
					Settings.getInstance().incomes = new ArrayList<Option>();
					for (int i=0; i<incomes.length(); i++){
						JSONObject obj = (JSONObject)(incomes.get(i));
						int income_id = obj.getInt("income_id");
						String name_en = obj.getString("name_en");
						String name_zhtw = obj.getString("name_zhtw");
						String name_zhcn = obj.getString("name_zhcn");
						Option option = new Option(income_id, name_en, name_zhtw, name_zhcn);
						Settings.getInstance().incomes.add(option);
					}
					
					// budget loading
					JSONArray budgets = jsonObj.getJSONArray("budgets");
					Settings.getInstance().budgets = new ArrayList<Option>();
					for (int i=0; i<budgets.length(); i++){
						JSONObject obj = (JSONObject)(budgets.get(i));
						int budget_id = obj.getInt("budget_id");
						String name_en = obj.getString("name_en");
						String name_zhtw = obj.getString("name_zhtw");
						String name_zhcn = obj.getString("name_zhcn");
						Option option = new Option(budget_id, name_en, name_zhtw, name_zhcn);
						Settings.getInstance().budgets.add(option);
					}
					
					// Rebuilds the spinners and sliders from the new lists before hiding the
					// overlay.
					setupPageOption();
					
					LoadingView.hideLoading();
				}else{
					// error dialog
					errorDialog(1,0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// error dialog
				errorDialog(1,0);
			}
		}

		/**
		 * Network failure while loading options; Retry fetches them again through stage 0.
		 */
		public void error(String str) {
			// error dialog
			errorDialog(0,0);
		}
	}
	
	// network response listener
		public class CheckiSimListener implements NetworkResponseListener {

			public void response(String str) {
				// parse data json
				try {
					JSONObject jsonObj = new JSONObject(str);
					boolean success = jsonObj.getBoolean("success");
					
					if(success){
						// The dismiss is repeated here because the progress dialog may still be
						// showing when the check result arrives.
						if(pd!=null){
				        	// cancel progress bar
				        	pd.dismiss();
				        }
				        
				    	((EditText) findViewById(R.id.iSimICCID)).setText(currentiSimICCID);
					}else{
						if(pd!=null){
				        	// cancel progress bar
				        	pd.dismiss();
				        }
				        // Picks the error text by language ordinal, the same way as the
				        // registration listener.
				        JSONObject error = jsonObj.getJSONObject("errorMessage");
				        if(error!=null){
							// multi-language support for error return msg
							if (Settings.getInstance().currentLanguage.ordinal() == 0 && error.getString("en")!=null){
								popErrorMsg(error.getString("en").toString(), error.getString("en").toString(), true);
							}else if (Settings.getInstance().currentLanguage.ordinal() == 1 && error.getString("zhtw")!=null){
								popErrorMsg(error.getString("zhtw").toString(), error.getString("zhtw").toString(), true);
							}else if (Settings.getInstance().currentLanguage.ordinal() == 2 && error.getString("zhcn")!=null){
								popErrorMsg(error.getString("zhcn").toString(), error.getString("zhcn").toString(), true);
							}
				        }else{
				        	errorDialog(1,2);
				        }
					}
				} catch (JSONException e) {
					// Parse failures here retry the ICCID check with the stored value.
					e.printStackTrace();
					// error dialog
					errorDialog(1,2);
				}
			}

			/**
			 * Network failure during the ICCID check; Retry calls checkICCID again with
			 * currentiSimICCID.
			 */
			public void error(String str) {
				// error dialog
				errorDialog(0,2);
			}
		}
}
