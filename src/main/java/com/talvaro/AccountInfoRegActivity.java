/*
 * Collects registration details, checks them in a fixed order and hands them on to the ICCID scan
 * step. onCreate reads the OAuth extras, pre-fills the nickname, and sets up the birth-date picker
 * and the linked terms text; an outhType of "-1" is the only case in which the email and password
 * fields are shown and checked. submitAction stops at the first failing check, shows a dialog and
 * scrolls toward the field, otherwise it starts ScanICCIDRegActivity with the collected values and
 * an age bucket. The birth date in mYear/mMonth/mDay is compared against the current* fields
 * captured once in onCreate.
 */
package com.talvaro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dravora.CustomScrollView;
import com.dravora.ScrollViewListener;
import com.zaltaro.Settings;
import com.zaltaro.util.TalvaRoUtil;
import com.zxing.activity.CaptureActivity;

import java.util.Calendar;
import java.util.Date;

public class AccountInfoRegActivity extends SherlockBaseActivity implements ScrollViewListener{
	int mYear;
	int mMonth;
	int mDay;
	int currentYear;
	int currentMonth;
	int currentDay;
	/**
	 * Lets the under-18 warning stop a submit only once per chosen date: submitAction clears it
	 * when it warns, and onDateSet sets it again.
	 */
	boolean ageAlert = true;
	// declare private variables for accessing corresponding layout objects
	private EditText txtNickname;
	private Button dateEditText;
	private EditText txtEmail;
	private EditText txtPassword;
	private EditText txtConfirmPassword;
	private ProgressDialog pd;
	
	DatePickerDialog datePickerDialog;
	private String accountId = "";
	private String sinaName = "";
	private String outhType;
	private String tensengName = "";
	private String facebookName = "";
	private String facebookEmail = "";
	
	private CustomScrollView scrollView;
	private View fadingEdgeView;
	
	//obtain age bases on birth date
	private int currentAge(){
		// Subtracts one when this year's birthday has not yet come, e.g. 20 years apart with birth
		// month 5 and current month 3 gives 19; months are Calendar's zero-based values, but only
		// their difference matters.
		int age = currentYear - mYear;
		if (currentMonth - mMonth<0 || (currentMonth-mMonth==0 && currentDay - mDay<0)){
			age--;
		}
		return age;
	}
	
	/**
	 * This is a utility function to check if an email is valid or not
	 * 
	 * @param email
	 *            the email to validate
	 * @return true if the email is valid, false otherwise.
	 */
	private boolean isEmailValid(String email) {
		CharSequence inputStr = email;
		return Patterns.EMAIL_ADDRESS.matcher(inputStr).matches();
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Dismisses the progress dialog that scanFunction left open while the scanner started.
		if(pd != null)
			pd.dismiss();
		// the scan may be cancelled without returning a result
		if(intent == null || intent.getExtras() == null)
			return;
		// The request code is not checked; the scanner's result extra is written into the ICCID
		// field.
		String str = intent.getExtras().getString("result");
		
		((EditText)findViewById(R.id.iSimICCID)).setText(str);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops before setContentView when the inherited quited flag is set, so none of the views
		// below are looked up.
		if(quited)
			return;
	
		SherlockBaseActivity.showAd = false;
		setContentView(R.layout.account_info_reg_activity);	
		
		//set action settings
		Settings.setActionBar(getSupportActionBar(), getString(R.string.registration_text6), false, true, 0);
		
		// get the corresponding object for UI widgets
		txtNickname = (EditText) findViewById(R.id.txtNickname);
		dateEditText = (Button)findViewById(R.id.dateOfBirth);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		
		this.scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		this.fadingEdgeView = findViewById(R.id.fadingEdgeView);
		this.scrollView.setVerticalFadingEdgeEnabled(false);
		this.scrollView.setFadingEdgeLength(150);
		this.scrollView.setScrollViewListener(this);
		  txtPassword.setTypeface(Typeface.DEFAULT);
		  txtConfirmPassword.setTypeface(Typeface.DEFAULT);
		// outhType must be present, since toggleEmailPasswordLayout and submitAction call equals
		// on it; sinaName, tensengName and facebookName are used only after isNullOrBlank checks.
		accountId = this.getIntent().getStringExtra("accountId");
		sinaName = this.getIntent().getStringExtra("sinaName");
		outhType = this.getIntent().getStringExtra("outhType");
		tensengName = this.getIntent().getStringExtra("tensengName");
		facebookName = this.getIntent().getStringExtra("facebookName");
		facebookEmail = this.getIntent().getStringExtra("email");
		
		
		// The Facebook name and email are pre-filled only when an account id came with them; a
		// non-blank sinaName, or else tensengName, then overwrites the nickname set here.
		if(!TalvaRoUtil.isNullOrBlank(accountId) && !TalvaRoUtil.isNullOrBlank(facebookName)){
			// show default email and nickname text
			txtNickname.setText(facebookName);
			txtEmail.setText(facebookEmail);
		}
		
		toggleEmailPasswordLayout();
		
		// show default nickname text
		if(!TalvaRoUtil.isNullOrBlank(sinaName)){
			txtNickname.setText(sinaName);
		} else if (!TalvaRoUtil.isNullOrBlank(tensengName)){
			txtNickname.setText(tensengName);
		}
		
		// click the "tick" image button
		final Button tickBtn = (Button)findViewById(R.id.tickBtn);
		tickBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// update the selected status, show the tick relevant to the current status
				Button btn = (Button)v;
				// The selected state acts as the checkbox value; submitAction reads tickBtn's
				// state as the terms agreement.
				btn.setSelected(!btn.isSelected());
			}
		});
		
		// click the "tick2" image button
		final Button tickBtn2 = (Button)findViewById(R.id.tickBtn2);
		tickBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button btn2 = (Button)v;
				btn2.setSelected(!btn2.isSelected());
			}
		});
		
		// mYear/mMonth/mDay start at today and change only in onDateSet; updateDate below moves
		// the dialog's shown date back 18 years without touching them.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		currentYear = mYear;
		mMonth = c.get(Calendar.MONTH);
		currentMonth = mMonth;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		currentDay = mDay;
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
			public void onDateSet(DatePicker view, int year, int month, int day) {
				mYear = year;
				mMonth = month;
				mDay = day;
				// A newly chosen date re-arms the one-time under-18 warning.
				ageAlert = true;
		        // update shown date
				Button dateEditText1 = (Button)findViewById(R.id.dateOfBirth);
				// Calendar months are zero-based, so month 0 is shown as 1.
				dateEditText1.setText(mYear + "-"+(mMonth+1)+"-"+mDay);
			}
		}, mYear, mMonth, mDay);
		datePickerDialog.updateDate(currentYear-18, mMonth, mDay);
		// Birth dates later than now cannot be picked.
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		
		Button dateEditText = (Button)findViewById(R.id.dateOfBirth);
		//on click event for showing dialog of birthday.  
		dateEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// show date picker dialog
				txtNickname.clearFocus();
				datePickerDialog.show();
			}
		});
		
		
		  // start and end positions of the terms and privacy links
		  int l1;          
		  int k2,k1;         
		  int k3;              
		  
		  
		  
		  String text;
		  // The first language gets spaced joining text with a literal " and "; others join the
		  // resources directly with R.string.and. Each branch has its own constant link offsets,
		  // so the spans fall on the intended words only while the strings keep their current
		  // lengths.
		  if(Settings.getInstance().currentLanguage.ordinal() < 1){
			  text = getString(R.string.terms_and_conditions1) + " "
				  				+ getString(R.string.terms_and_conditions) 
				  				+ " and " + getString(R.string.privacy_policy);
	    	  l1 = 22;
	    	  k2 = 49;
	    	  k1 = 54;
	    	  k3 = 78;
	      }
	      else{
	    	  text = getString(R.string.terms_and_conditions1) 
	    			  				+ getString(R.string.terms_and_conditions) 
	    			  				+ getString(R.string.and) + getString(R.string.privacy_policy);
	    	  l1 = 7;
	    	  k2 = 14;
	    	  k1 = 15;
	    	  k3 = 19;
	      }

		  SpannableStringBuilder sb = new SpannableStringBuilder();   
		  sb.append(text);            

		  // SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is inserted at its edges;
		  // the first span opens the terms page, the second the privacy page.
		  sb.setSpan(new ClickableSpan(){
		    @Override
		    public void onClick(View arg0) {
		      {
		        Intent i = new Intent(AccountInfoRegActivity.this, TermConditionActivity.class);
		        startActivity(i);
		      }
		    }

		   }, l1, k2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  
		  sb.setSpan(new ClickableSpan(){
			    @Override
			    public void onClick(View arg0) {
			      {
			        Intent i = new Intent(AccountInfoRegActivity.this, PrivacyActivity.class);
			        startActivity(i);
			      }
			    }

			   }, k1, k3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  
	
		  TextView tv = (TextView) findViewById(R.id.text);
		   tv.setText(sb);          
		  // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
		  // would not respond.
		  tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The action-bar home button closes this screen; other items go to the base class.
		if(item.getItemId() == android.R.id.home){
			this.finish();
			result = true;
		}
		else
			result = super.onOptionsItemSelected(item);
		
		
		return result;

	}

	@Override
	public void onScrollChanged(CustomScrollView scrollView, int x, int y,	int oldx, int oldy) {
		// Compares the last child's bottom with the visible bottom edge, e.g. bottom 1200, height
		// 800 and scrollY 400 give diff 0, so the fading-edge view is hidden only when scrolled
		// fully to the end.
		View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

		if (diff == 0) {
			this.fadingEdgeView.setVisibility(View.INVISIBLE);
		} else {
			this.fadingEdgeView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * This method is used to show the message dialogs to user
	 * 
	 * @param dialogTitle
	 *            the title of the dialog
	 * @param dialogMsg
	 *            the message of the dialog
	 * @param oneBtn
	 *            unused, the dialog always shows a single confirm button
	 */
	private void popDialog(String dialogTitle, String dialogMsg,
			boolean oneBtn) {
		new AlertDialog.Builder(AccountInfoRegActivity.this)
				.setTitle(dialogTitle)
				.setMessage(dialogMsg)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	public void scanFunction(View v) {
		SherlockBaseActivity.showAd = false;
		// The progress dialog stays up until onActivityResult dismisses it; CaptureActivity is
		// started 500 ms later with request code 0.
		pd = ProgressDialog.show(this, this.getString(R.string.loading), this.getString(R.string.loading));
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent openCameraIntent = new Intent(AccountInfoRegActivity.this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 0);
            }
        }, 500);

	}

	private void scrollToViewBottom(final View view) {
		// Posting defers the scroll to a later main-thread message, after the current handler such
		// as submitAction has returned; the null checks cover a view id that was not found.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (scrollView != null && view != null) 
					scrollView.smoothScrollTo(0, view.getBottom());
			}
		});
	}


	private void scrollToViewTop(final View view) {
		// Same deferral as scrollToViewBottom, but aligns the view's top edge.
		new Handler().post(new Runnable() {
	        @Override
	        public void run() {

	        	if (scrollView != null && view != null) 
					scrollView.smoothScrollTo(0, view.getTop());
	        }
		});
	}
	
	public void submitAction(View v){
		// get the input email address
		String email = txtEmail.getText().toString();
		// get the input password
		String password = txtPassword.getText().toString();
		// get the input confirm password
		String confirmPassword = txtConfirmPassword.getText().toString();
		
		// if not from OAuth (outhType is "-1"), then we should check email related data
		if(outhType.equals("-1")) {
			// check if email address is empty.
			if (txtEmail == null || txtEmail.getText() == null || txtEmail.getText().toString().equals("")) {
				// Each failed check shows a dialog, scrolls toward the field, requests focus and
				// returns, so only the first problem is reported per tap.
				popDialog(getString(R.string.error_data_fail), getString(R.string.error_all_empty), true);
				scrollToViewTop(findViewById(R.id.emailTextView));
				txtEmail.requestFocus();
				txtEmail.forceLayout();
				return ;
			}
		
			// check if email is with correct format
			if (!isEmailValid(email)) {
				popDialog(getString(R.string.error_data_fail), getString(R.string.error_email_format), true);
				scrollToViewTop(findViewById(R.id.emailTextView));
				txtEmail.requestFocus();
				txtEmail.forceLayout();
				return ;
				}
			
			// check if password is empty.
			if (txtPassword == null || txtPassword.getText() == null || txtPassword.getText().toString().equals("")) {
				popDialog(getString(R.string.error_data_fail), getString(R.string.error_password_empty), true);
				scrollToViewBottom(findViewById(R.id.txtEmail));
				txtPassword.requestFocus();
				txtPassword.forceLayout();
				return ;
			}
			
			// check the length of password, so it has to be >= 6 characters.
			if (password.length() < 6) {
				// Passwords shorter than 6 characters are rejected, e.g. 5 characters fails and 6
				// passes.
				popDialog(getString(R.string.error_data_fail), getString(R.string.error_password_too_short), true);
				scrollToViewBottom(findViewById(R.id.txtEmail));
				txtPassword.requestFocus();
				txtPassword.forceLayout();
				return ;
			}
			
			// check if confirm password is empty.
			if (txtConfirmPassword == null || txtConfirmPassword.getText() == null || txtConfirmPassword.getText().toString().equals("")) {
				popDialog(getString(R.string.error_data_fail), getString(R.string.error_confirm_password_empty),	true);
				scrollToViewBottom(findViewById(R.id.txtEmail));
				txtConfirmPassword.requestFocus();
				txtConfirmPassword.forceLayout();
				return ;
			}
			
			// check if password and confirm password are identical.
			if (!password.equals(confirmPassword)) {
				popDialog(getString(R.string.error_data_fail), getString(R.string.error_password_not_equal), true);
				scrollToViewBottom(findViewById(R.id.txtEmail));
				txtPassword.requestFocus();
				txtPassword.forceLayout();
				return ;
			}

		}
		
		// check if nick name is empty. 
		if (txtNickname.getText() == null	|| txtNickname.getText().toString() == null	|| txtNickname.getText().toString().equals("")) {
			// Nickname and birth date are checked on every path, OAuth included; replaceAll strips
			// hyphens from the reused resource text.
			popDialog(getString(R.string.error_data_fail), getString(R.string.create_account_text2).replaceAll("-", ""), true);
			scrollToViewBottom(findViewById(R.id.txtConfirmPassword));
			txtNickname.requestFocus();
			txtNickname.forceLayout();
			return ;
		}
		
		// The birth date counts as missing when the date button's text is empty.
		if (dateEditText.getText() == null || dateEditText.getText().toString() == null || dateEditText.getText().toString().equals("")) {
			popDialog(getString(R.string.error_data_fail), getString(R.string.create_account_birth_date_subtitle).replaceAll("-", ""), true);
			scrollToViewBottom(findViewById(R.id.txtNickname));
			return ;
		}
		
		// warn once if the user is below 18
		if (!(currentYear - mYear>=18 && (currentYear - mYear!=18 || currentMonth - mMonth>=0) 
				&& (currentYear - mYear!=18 || (currentMonth - mMonth!=0 || currentDay - mDay>=0)))
				&& ageAlert) {
			// The condition is currentAge() < 18 written out, e.g. 17 years apart, or 18 with the
			// birthday still to come. With ageAlert cleared, tapping submit again skips this
			// warning.
			ageAlert = false;
			popDialog(getString(R.string.can_not_get_position), getString(R.string.below18textWarning).replaceAll("-", ""), true);
			return ;
		}
		
		// check the agreement
		if (!((Button)findViewById(R.id.tickBtn)).isSelected()) {
			// Without the terms tick the flow stops here; otherwise the collected values go to the
			// scan step.
			popDialog(getString(R.string.error_data_fail), getString(R.string.terms_and_conditions2).replaceAll("-", ""), true);
			scrollToViewBottom(findViewById(R.id.tickBtn2));
			return ;
		}
		else {
			Intent intent = new Intent(this, ScanICCIDRegActivity.class);
			String nickname = txtNickname.getText().toString();
			// Age is bucketed: 18 or under gives 3, 19 to 49 gives age/5 (e.g. 27 gives 5, 49
			// gives 9), and 50 or over keeps 10.
			int age = 10;
      
			if (currentAge() <= 18) {
				age = 3;
      
			}
			else if (currentAge()/5 < 10) {
				age = currentAge()/5;
			}
			
			// In the OAuth path email and password were never checked and are passed as the hidden
			// fields hold them, possibly empty.
			intent.putExtra("email", email);
			intent.putExtra("password",  password);
			intent.putExtra("accountId", accountId); 
			intent.putExtra("outhType", outhType);
			intent.putExtra("age", age);
			intent.putExtra("nickname", nickname);
						
			startActivity(intent);
		}
		
	}   

	// check the AuthType, if it's from OAuth, then only show nick name and age,
	// otherwise, show other data.
	private void toggleEmailPasswordLayout(){
		if(!outhType.equals("-1")){
			// GONE, unlike INVISIBLE, removes the email block from the layout so the remaining
			// fields close up.
			findViewById(R.id.emailPasswordLinearLayout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.emailPasswordLinearLayout).setVisibility(View.VISIBLE);
		}
	}
	
}
