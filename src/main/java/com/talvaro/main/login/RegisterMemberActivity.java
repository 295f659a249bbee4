/*
 * Collects a new member's personal details, checks them and sends a registration request, then
 * routes to the home screen or to social-account linking depending on the returned status.
 * onCreate binds the views, wires the picker and checkbox handlers, and calls navigateBack, which
 * prefills name and email and starts loading the country and nation lists. The country, area code
 * and nation pickers open only once their list has arrived. Picking a country clears the state and
 * fetches that country's states. Codes chosen in pickers live in fields shared by the click
 * handlers, validateForm and submitRegistration.
 */
package com.talvaro.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.response.CountryCodeListResponse;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.MemberStatusResponse;
import com.talvaro.api.response.NationListResponse;
import com.talvaro.api.response.StateListResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.Validators;
import com.talvaro.main.home.InternalLinkActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.ui.ListPickerDialog;

import java.util.ArrayList;

/**
 * Also implements TextSupplier: getText reports a fixed screen name for this form.
 */
public class RegisterMemberActivity extends CustomActionBarActivity implements TextSupplier {

    /**
     * Set once by loadNationList and read by the nation picker; null until that request succeeds,
     * so taps on the nation field do nothing before then.
     */
    private NationListResponse nationListResponse;
    /**
     * One response feeds two pickers: countryText uses each entry's description, and areaCodeText
     * uses its description plus telCode. Both take the entry's countryCode.
     */
    private CountryCodeListResponse countryListResponse;
    /**
     * Replaced on every successful loadStateList call, so it holds the states of the most recently
     * requested country.
     */
    private StateListResponse stateListResponse;
    EditText surnameEdit, givenNameEdit, passwordEdit, retypePasswordEdit, emailEdit, mobileEdit, address1Edit, address2Edit, travelDocEdit;
    EditText birthDayEdit, birthMonthEdit, birthYearEdit;
    /**
     * Filled by validateForm from the three birth fields, with month and day zero-padded, and
     * joined into birthDate by the submit handler.
     */
    private String birthYear, birthMonth, birthDay;
    String birthDate;
    Button submitButton;
    ImageView over18CheckBox, receiveNewsCheckBox;

    String titleCode, sourceCode, nationCode, stateCode;
    /**
     * Start empty rather than null because validateForm calls length() on both before the user may
     * have picked anything.
     */
    String countryCode = "", mobileCountryCode = "";
    private ImageView termsCheckBox;
    private TextView termsText;
    private String socialFirstName, socialLastName;
    private TextView nationText, stateText, countryText, areaCodeText, titleText, sourceText;
    /**
     * Display lists for the pickers. Each is index-aligned with its source, so a picked position
     * maps straight back to a code. nation, area code and country names are built on first open
     * and then reused; stateNames is rebuilt on each open because the states change with the
     * country.
     */
    private ArrayList<String> nationNames, stateNames, countryNames, areaCodeNames, titleNames, sourceNames;

    /**
     * Parallel to sourceNames built in navigateBack: index i of the picker maps to sourceCodes[i],
     * so both lists must keep the same order and length of six.
     */
    String[] sourceCodes = {"AD", "FB", "WB", "FD", "WC", "OT"};
    /**
     * Parallel to titleNames (MR, MISS, MRS in that order); the title picker's position indexes
     * this array directly.
     */
    String[] titleCodes = {"MR", "MISS", "MRS"};
    /**
     * Gates the state picker. It is cleared whenever a country is picked and set only when that
     * country's state list comes back non-empty.
     */
    private boolean stateListAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isMemoryPreserved is false the app is restarted and onCreate returns before the
        // layout is set, so no view lookup or listener below runs.
        if(!isMemoryPreserved()) {
            restartApplication();
            return;
        }

        setContentView(R.layout.register_member_activity);

        getUserManager().setStatus(40302);

        termsCheckBox = (ImageView) findViewById(R.id.register_member_email_tnc);
        termsText = (TextView) findViewById(R.id.register_member_email_tnc_text);
        socialFirstName = getIntent().getStringExtra("socialFirstName");
        socialLastName = getIntent().getStringExtra("socialLastName");

        nationText = (TextView) findViewById(R.id.register_member_nation);
        stateText = (TextView) findViewById(R.id.register_member_state);
        countryText = (TextView) findViewById(R.id.register_member_country);
        areaCodeText = (TextView) findViewById(R.id.register_member_area_code);
        titleText = (TextView) findViewById(R.id.register_member_title);
        sourceText = (TextView) findViewById(R.id.register_member_question);
        surnameEdit = (EditText) findViewById(R.id.register_member_surname);
        givenNameEdit = (EditText) findViewById(R.id.register_member_given_name);
        passwordEdit = (EditText) findViewById(R.id.register_member_password);
        retypePasswordEdit = (EditText) findViewById(R.id.register_member_retype_password);
        birthYearEdit = (EditText) findViewById(R.id.register_member_birth_year);
        birthMonthEdit = (EditText) findViewById(R.id.register_member_birth_month);
        birthDayEdit = (EditText) findViewById(R.id.register_member_birth_day);
        emailEdit = (EditText) findViewById(R.id.register_member_email);
        mobileEdit = (EditText) findViewById(R.id.register_member_mobile);
        address1Edit = (EditText) findViewById(R.id.register_member_address1);
        address2Edit = (EditText) findViewById(R.id.register_member_address2);
        travelDocEdit = (EditText) findViewById(R.id.register_member_travel_doc);
        receiveNewsCheckBox = (ImageView) findViewById(R.id.register_member_receive_news);
        over18CheckBox = (ImageView) findViewById(R.id.register_member_18age);
        submitButton = (Button) findViewById(R.id.register_member_submit);

        // setFilters replaces any filters from the layout. The travel document field is
        // upper-cased and capped at five characters, matching the exact-length check in
        // validateForm.
        travelDocEdit.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(5)});
        surnameEdit.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),});
        givenNameEdit.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),});

        setupTermsText();
        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //GA track click terms and conditions button
                AnalyticsTracker.getInstance(RegisterMemberActivity.this).newEvent()
                        .setCategory("Click")
                        .setAction("Member")
                        .setLabel("btn_tnc")
                        .setUserProfile(getUserProfile())
                        .setLoginState(getAppState().getDataPlan())
                        .setLanguage(getLanguage())
                        .setDeviceId(getRegionStore().getRegionCode())
                        .send();
                // The ImageView acts as a checkbox through its selected state; validateForm reads
                // isSelected() to require agreement.
                v.setSelected(!v.isSelected());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    // Runs only after validateForm succeeds, because that call is what sets
                    // birthYear, birthMonth and birthDay. Example: year 1990, month 5, day 7
                    // become 1990, 05 and 07, giving 19900507. Empty month and day give just 1990.
                    birthDate = birthYear + birthMonth + birthDay;
                    AnalyticsTracker.getInstance(RegisterMemberActivity.this).newEvent()
                            .setCategory("Click")
                            .setAction("Member")
                            .setLabel("btn_submit")
                            .setUserProfile(getUserProfile())
                            .setLoginState(getAppState().getDataPlan())
                            .setLanguage(getLanguage())
                            .setDeviceId(getRegionStore().getRegionCode())
                            .send();
                    // The news checkbox starts selected in onCreate, so the subscription flag is
                    // true unless the user unticks it.
                    submitRegistration(receiveNewsCheckBox.isSelected());
                }
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with false and a blank prompt, and the handler has no -1 branch. A pick
                // always maps to one of the three titleCodes.
                ListPickerDialog.show(RegisterMemberActivity.this, titleNames, false, "", new ListPickerDialog.OnItemPickedListener() {
                    @Override
                    public void onItemPicked(String item, int position) {
                        titleText.setText(item);
                        titleCode = titleCodes[position];
                    }
                });
            }
        });

        sourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListPickerDialog.show(RegisterMemberActivity.this, sourceNames, true, getString(R.string.register_please_select), new ListPickerDialog.OnItemPickedListener() {
                    @Override
                    public void onItemPicked(String item, int position) {
                        sourceText.setText(item);
                        // Position -1 is treated as no choice: the label shows the prompt item and
                        // sourceCode is cleared to an empty string.
                        if(position != -1) {
                            sourceCode = sourceCodes[position];
                        } else {
                            sourceCode = "";
                        }
                    }
                });
            }
        });

        nationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nationListResponse != null) {
                    // The names are built once from the loaded response and reused, so later opens
                    // skip the loop.
                    if(nationNames == null) {
                        nationNames = new ArrayList<>();
                        for(int i=0; i<nationListResponse.result.size(); i++) {
                            nationNames.add(nationListResponse.result.get(i).description);
                        }
                    }

                    ListPickerDialog.show(RegisterMemberActivity.this, nationNames, true, getString(R.string.register_please_select), new ListPickerDialog.OnItemPickedListener() {
                        @Override
                        public void onItemPicked(String item, int position) {
                            nationText.setText(item);
                            if(position != -1) {
                                // The position indexes nationListResponse.result directly, which
                                // holds because nationNames was built in the same order from that
                                // list.
                                nationCode = nationListResponse.result.get(position).nationCode;
                            } else {
                                nationCode = "";
                            }
                        }
                    });
                }
            }
        });

        areaCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countryListResponse != null) {
                    if(areaCodeNames == null) {
                        areaCodeNames = new ArrayList<>();
                        for(int i=0; i<countryListResponse.result.size(); i++) {
                            // Each row shows the country description followed by its telCode, for
                            // example a description and a code separated by one space.
                            areaCodeNames.add(countryListResponse.result.get(i).description + " " + countryListResponse.result.get(i).telCode);
                        }
                    }

                    ListPickerDialog.show(RegisterMemberActivity.this, areaCodeNames, true, getString(R.string.register_please_select), new ListPickerDialog.OnItemPickedListener() {
                        @Override
                        public void onItemPicked(String item, int position) {
                            if(position != -1) {
                                // After a pick the field shows only the telCode, not the full row.
                                // mobileCountryCode stores the entry's countryCode, which
                                // validateForm pairs with the mobile number.
                                areaCodeText.setText(countryListResponse.result.get(position).telCode);
                                mobileCountryCode = countryListResponse.result.get(position).countryCode;
                            } else {
                                areaCodeText.setText(item);
                                mobileCountryCode = "";
                            }
                        }
                    });
                }
            }
        });

        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countryListResponse != null) {
                    if(countryNames == null) {
                        countryNames = new ArrayList<>();
                        for(int i=0; i<countryListResponse.result.size(); i++) {
                            countryNames.add(countryListResponse.result.get(i).description);
                        }
                    }

                    ListPickerDialog.show(RegisterMemberActivity.this, countryNames, true, getString(R.string.register_please_select), new ListPickerDialog.OnItemPickedListener() {
                        @Override
                        public void onItemPicked(String item, int position) {
                            countryText.setText(item);
                            // The previous state choice is cleared and the state picker disabled
                            // before anything else, so a state from another country can't be kept.
                            // loadStateList turns the picker back on when the new list arrives
                            // non-empty.
                            stateCode = "";
                            stateText.setText("");
                            stateListAvailable = false;
                            if(position != -1) {
                                countryCode = countryListResponse.result.get(position).countryCode;
                                // Uses the field just assigned; the state list request is
                                // asynchronous and updates stateListResponse and stateText when it
                                // returns.
                                loadStateList(countryCode);
                            } else {
                                countryCode = "";
                            }

                        }
                    });
                }
            }
        });

        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until loadStateList has reported a non-empty list for the current
                // country.
                if(stateListAvailable == true) {
                    if(stateListResponse != null) {
                        stateNames = new ArrayList<>();
                        for(int i=0; i<stateListResponse.result.size(); i++) {
                            stateNames.add(stateListResponse.result.get(i).description);
                        }

                        ListPickerDialog.show(RegisterMemberActivity.this, stateNames, false, getString(R.string.register_please_select), new ListPickerDialog.OnItemPickedListener() {
                            @Override
                            public void onItemPicked(String item, int position) {
                                stateText.setText(item);
                                // Opened without the prompt option, and the position is used
                                // directly as an index into the current state list.
                                stateCode = stateListResponse.result.get(position).stateCode;
                            }
                        });
                    }
                }
            }
        });

        // Pre-ticked, so members are subscribed to news by default; each tap toggles the selected
        // state.
        receiveNewsCheckBox.setSelected(true);
        receiveNewsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });

        over18CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });

        // Runs after all listeners are attached. It prefills fields, sets the default title and
        // starts the country and nation list requests.
        navigateBack();
        // Marks the app state as being in the registration flow; submitRegistration resets it to
        // an empty string after a successful save.
        getAppState().setFlowType("R");
    }

    private void navigateBack() {
        // Email comes from the user manager, and submitRegistration sends that same value rather
        // than the field's text.
        emailEdit.setText(getUserManager().getEmail());
        // Names come from the socialLastName and socialFirstName intent extras read in onCreate.
        surnameEdit.setText(socialLastName);
        givenNameEdit.setText(socialFirstName);

        // Both requests run in parallel; each stores its response only if none is stored yet.
        loadAreaCodes();
        loadNationList();

        if(titleNames == null) {
            titleNames = new ArrayList<>();
            titleNames.add(getResources().getString(R.string.register_member_mr));
            titleNames.add(getResources().getString(R.string.register_member_miss));
            titleNames.add(getResources().getString(R.string.register_member_mrs));
        }
        // The first title and its code are preselected, so titleCode is never empty when
        // validateForm checks it unless this default is removed.
        titleText.setText(titleNames.get(0));
        titleCode = titleCodes[0];

        if(sourceNames == null) {
            sourceNames = new ArrayList<>();
            sourceNames.add(getResources().getString(R.string.register_member_ad));
            sourceNames.add(getResources().getString(R.string.facebook));
            sourceNames.add(getResources().getString(R.string.weibo));
            sourceNames.add(getResources().getString(R.string.register_member_friend));
            sourceNames.add(getResources().getString(R.string.wechat));
            sourceNames.add(getResources().getString(R.string.register_member_other));
        }

        // Source starts blank and sourceCode stays unset until the user picks an entry.
        sourceText.setText("");
    }

    @Override
    public void onBackPressed() {
        // Do nothing.
    }

    /**
     * Links the just-registered member to a social account using the member id from the user
     * profile, then goes to the main screen on success. On failure it shows the server message, or
     * a generic error when the message is null or empty.
     */
    private void loginSocialAccount(String platformCode, String socialId, String socialToken) {
        ApiClient.bindSocialAccount(this, getLanguage(), socialToken, socialId,  getUserProfile().mid, platformCode, new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse base, String title) {
                dismissProgress();
                MainActivity.start(RegisterMemberActivity.this, true, null);
            }

            @Override
            public void onError(String message, int errorCode) {
                dismissProgress();
                if(message != null && message.length() > 0) {
                    Toast.makeText(RegisterMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterMemberActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends every form value in one request. Both address lines are trimmed and the other text is
     * sent as typed. nationCode and sourceCode go as they are when the user never picked them.
     */
    private void submitRegistration(Boolean subscribeMembershipMessage) {
        ApiClient.registerMember(this, surnameEdit.getText().toString(), givenNameEdit.getText().toString(), getUserManager().getEmail(),
                passwordEdit.getText().toString(), titleCode, birthDate, mobileEdit.getText().toString(), address1Edit.getText().toString().trim(), address2Edit.getText().toString().trim(),
                stateCode, countryCode, travelDocEdit.getText().toString(), nationCode, mobileCountryCode, sourceCode, subscribeMembershipMessage, getLanguage(), new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onStart() {
                        // The spinner shown here is dismissed in both onSuccess and onError.
                        showProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse base, String title) {
                        dismissProgress();
                        MemberStatusResponse response = (MemberStatusResponse) base;
                        if (response != null) {
                            // The returned member is stored and saved before the flow type is
                            // reset and the user manager is cleared; what follows depends on
                            // regStatus.
                            getUserManager().setMember(response.result);
                            getUserManager().save();
                            // Clears the "R" state and the flow status set in onCreate once the member is saved.
                            getAppState().setFlowType("");
                            getUserManager().clear();

                            // CR drops any stored social platform, name and picture and goes
                            // straight to the main screen. BS continues with social linking. Any
                            // other status stops here with no navigation.
                            if(response.result.regStatus.equals("CR")) {
                                getUserManager().setSocialPlatform(null);
                                getUserManager().setSocialName(null);
                                getUserManager().setSocialPicture(null);

                                MainActivity.start(RegisterMemberActivity.this, true, null);

                            } else if(response.result.regStatus.equals("BS")) {
                                // Without a stored social platform or social token, the user is
                                // sent to BundleSocialActivity to link one. When both are present,
                                // the account is bound directly through loginSocialAccount.
                                if(getUserManager().getSocialPlatform().equals("") || getAppState().getSocialToken().equals("")) {
                                    Intent i = new Intent(RegisterMemberActivity.this, BundleSocialActivity.class);
                                    startActivity(i);
                                } else {
                                    loginSocialAccount(getUserManager().getSocialPlatform(), getUserManager().getSocialId(), getAppState().getSocialToken());
                                }
                            }
                        } else {
                            Toast.makeText(RegisterMemberActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        dismissProgress();
                        if(message != null && message.length() > 0) {
                            Toast.makeText(RegisterMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterMemberActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing its message as a
     * toast and returning false. It also fills birthYear, birthMonth and birthDay, which the
     * submit handler joins only after a true result.
     */
    private boolean validateForm() {
        if (titleCode.length() == 0) {
            Toast.makeText(this, getString(R.string.register_member_title_checking), Toast.LENGTH_SHORT).show();
            return false;
        } else if (surnameEdit.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.register_member_surname_checking), Toast.LENGTH_SHORT).show();
            return false;
        } else if (givenNameEdit.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.register_member_givename_checking), Toast.LENGTH_SHORT).show();
            return false;
        } else if (passwordEdit.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.register_inputPassword), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 12) {
            Toast.makeText(this, getString(R.string.register_password_length), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (retypePasswordEdit.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.register_inputPasswordConfirm), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!retypePasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.register_inputPasswordConfirmNotSame), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (birthYearEdit.getText().toString().length() != 4) {
            Toast.makeText(this, getString(R.string.register_member_birth_checking), Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            birthYear = birthYearEdit.getText().toString();
            if(birthMonthEdit.getText().toString().length() > 0){
                // One-digit entries are zero-padded: 5 becomes 05. An empty field stays empty so
                // the full-date check below is skipped.
                if (birthMonthEdit.getText().toString().length() != 2 ) {
                    birthMonth = "0" + birthMonthEdit.getText().toString();
                } else {
                    birthMonth = birthMonthEdit.getText().toString();
                }
            } else {
                birthMonth = birthMonthEdit.getText().toString();
            }

            if(birthDayEdit.getText().toString().length() > 0){
                if (birthDayEdit.getText().toString().length() != 2) {
                    birthDay = "0" + birthDayEdit.getText().toString();
                } else {
                    birthDay = birthDayEdit.getText().toString();
                }
            } else {
                birthDay = birthDayEdit.getText().toString();
            }

            // Always true here because the branch above already required four characters. The year
            // is then checked to be not in the future, then old enough, in that order.
            if(birthYear.length() == 4) {
                if (Validators.isYearNotPast(birthYear)) {
                    Toast.makeText(this, getString(R.string.register_member_birth_checking3), Toast.LENGTH_SHORT).show();
                    return false;
                }  else if(!Validators.isAdult(birthYear)){
                    Toast.makeText(this, getString(R.string.register_member_over18age_checking), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // The full date is checked only when both month and day were entered. It is
                    // sent as day-month-year, for example 07-05-1990.
                    if(birthMonth.length() > 0 && birthDay.length() > 0) {
                        if (!Validators.isValidDateDdMmYyyy(birthDay + "-" + birthMonth + "-" + birthYear)) {
                            Toast.makeText(this, getString(R.string.register_member_birth_checking2), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }
        }  if (mobileCountryCode.length() == 0 && mobileEdit.getText().toString().length() > 0) {
            // Mobile number and area code must come together: a number without a code fails here,
            // and a code without a number fails on the next branch.
            Toast.makeText(this, getString(R.string.update_personal_info_areacode_checking), Toast.LENGTH_SHORT).show();
            return false;
        } else if(mobileCountryCode.length() > 0 && mobileEdit.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.update_personal_info_mobile_checking), Toast.LENGTH_SHORT).show();
            return false;
        } else if(stateListResponse != null && stateListResponse.result.size() > 0 && stateCode.length() == 0 && countryCode.length() > 0) {
            Toast.makeText(this, getString(R.string.update_personal_info_state_checking), Toast.LENGTH_SHORT).show();
            return false;
        } else if(address1Edit.getText().toString().length() == 0  && countryCode.length() > 0) {
            Toast.makeText(this, getString(R.string.update_personal_info_address_checking), Toast.LENGTH_SHORT).show();
            return false;
        } else if(countryCode.length() == 0  && address1Edit.getText().toString().length() > 0) {
            Toast.makeText(this, getString(R.string.update_personal_info_country_checking), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The travel document number is optional; when present it must be exactly five characters
        // and pass Validators.isValidPassword.
        if (travelDocEdit.getText().toString().length() > 0) {
            if (travelDocEdit.getText().toString().length() != 5) {
                Toast.makeText(this, getString(R.string.register_member_travelId_checking3), Toast.LENGTH_SHORT).show();

                return false;
            } else if(!Validators.isValidPassword(travelDocEdit.getText().toString())){
                Toast.makeText(this, getString(R.string.register_member_travelId_checking2), Toast.LENGTH_SHORT).show();

                return false;
            }
        }

        // The over-18 and terms boxes are checked last, after all field checks have passed.
        if (!over18CheckBox.isSelected()) {
            Toast.makeText(this, getString(R.string.register_below18textWarning), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!termsCheckBox.isSelected()) {
            Toast.makeText(this, getString(R.string.register_terms_and_conditions2), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        // The screen view is tracked before super.onResume runs, each time the form comes to the
        // foreground.
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setCategory("Registration")
                .setAction("Information Form")
                .send();
        super.onResume();
    }

    @Override
    public String getText() {
        return "Information Form";
    }

    /**
     * Fetches the list shared by the country and area code pickers. Only the first successful
     * response is kept; any later success leaves it unchanged and shows the generic error toast.
     */
    private void loadAreaCodes() {
        ApiClient.getCountryList(this, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse data, String title) {
                dismissProgress();
                if(countryListResponse == null) {
                    countryListResponse = (CountryCodeListResponse) data;
                } else {
                    // Reached only if a response was already stored, for example when a second
                    // request from this activity completes.
                    Toast.makeText(RegisterMemberActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                dismissProgress();
                if(message != null && message.length() > 0) {
                    Toast.makeText(RegisterMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterMemberActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same pattern as loadAreaCodes for the nation picker: the first successful response is stored
     * and later ones only raise the generic error toast.
     */
    private void loadNationList() {
        ApiClient.getNationList(this, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse data, String title) {
                dismissProgress();
                if(nationListResponse == null) {
                    nationListResponse = (NationListResponse) data;
                } else {
                    Toast.makeText(RegisterMemberActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                dismissProgress();
                if(message != null && message.length() > 0) {
                    Toast.makeText(RegisterMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterMemberActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Unlike the other loaders, each success replaces stateListResponse, so the latest reply
     * decides whether the state picker is enabled.
     */
    private void loadStateList(String countryCode) {
        ApiClient.getStateList(this, countryCode, getLanguage(), new NetworkHelper.ResponseCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse data, String title) {
                dismissProgress();
                stateListResponse = (StateListResponse) data;
                // A null or empty result disables the state picker and blanks its label. Otherwise
                // the label shows the select prompt to invite a pick.
                if(null != stateListResponse && stateListResponse.result.size() > 0) {
                    stateListAvailable = true;
                    stateText.setText(getString(R.string.register_please_select));
                } else {
                    stateListAvailable = false;
                    stateText.setText("");
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                dismissProgress();
                if(message != null && message.length() > 0) {
                    Toast.makeText(RegisterMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterMemberActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the agreement sentence with two tappable ranges that open the terms page and the
     * privacy page in InternalLinkActivity.
     */
    private void setupTermsText() {
        int t1, t2, p1, p2;
        String termsString;

        // Character ranges of the two links inside the language-specific text
        if(getLanguage().equals("EN")) {
            // The English sentence joins its pieces with spaces and a literal "and". Other
            // languages join the resource strings directly, so each branch has its own span
            // offsets.
            termsString = getString(R.string.register_terms_and_conditions1) +
                    " " + getString(R.string.register_terms_and_conditions) + " and " + getString(R.string.register_privacy_policy);
            t1 = 22; t2 = 49; p1 = 54; p2 = 78;
        } else {
            termsString = getString(R.string.register_terms_and_conditions1) +
                    getString(R.string.register_terms_and_conditions) + getString(R.string.and) + getString(R.string.register_privacy_policy);
            t1 = 7; t2 = 14; p1 = 15; p2 = 19;
        }

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(termsString);
        ClickableSpan termsConditionLink = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterMemberActivity.this, InternalLinkActivity.class);
                intent.putExtra("actionBarTitle", getString(R.string.register_terms_and_conditions));
                intent.putExtra("url", getConfiguration("app_t&c"));
                intent.putExtra("gaScreenLog", "Terms & Conditions");
                startActivity(intent);
            }
        };

        ClickableSpan privacyPolicyLink = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterMemberActivity.this, InternalLinkActivity.class);
                intent.putExtra("actionBarTitle", getString(R.string.register_privacy_policy));
                intent.putExtra("url", getConfiguration("app_privacy"));
                intent.putExtra("gaScreenLog", "PPS");
                startActivity(intent);
            }
        };

        // SpannableStringBuilder span ranges run from start inclusive to end exclusive and must
        // lie within termsString, so the offsets have to match the resource texts of each
        // language. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        str.setSpan(termsConditionLink, t1, t2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(privacyPolicyLink, p1, p2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsText.setText(str);
        // LinkMovementMethod is what sends taps on the TextView to the ClickableSpan handlers;
        // without it the links would not respond.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
