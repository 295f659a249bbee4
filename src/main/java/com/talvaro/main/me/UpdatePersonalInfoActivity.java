/*
 * Shows the signed-in member's profile read-only and lets them edit travel document, mobile,
 * address, country, state, nationality and phone area code, then saves the changes to the server.
 * loadProfile fetches the profile. populateProfile fills the read-only TextViews and the code
 * fields. Then three list requests turn those codes into display labels and saved*Text copies. The
 * edit button swaps the read-only rows for EditTexts and enables the list pickers. Save runs
 * validateForm, copies the EditTexts back into the TextViews, then sends updatePersonalInfo and,
 * on success, updateAddress, which reloads the profile. The editing flag, the code fields and
 * saved*Text are shared by every click handler and network callback, so their order of updates
 * matters.
 */
package com.talvaro.main.me;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.R;
import com.talvaro.api.response.StateListResponse;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.ValueResponse;
import com.talvaro.api.response.TextResponse;
import com.talvaro.api.response.CountryCodeListResponse;
import com.talvaro.api.response.NationListResponse;
import com.talvaro.api.response.ProfileResponse;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.Validators;
import com.talvaro.ui.ListPickerDialog;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

/**
 * Most editable values live twice: in a read-only TextView shown outside edit mode, and in an
 * EditText or picker label used while editing. The commit methods copy EditText contents into the
 * TextViews, and the save handler builds its requests from the TextViews, not from the EditTexts.
 */
public class UpdatePersonalInfoActivity extends CustomActionBarActivity implements TextSupplier {

    // Views
    private TextView countryText;
    private TextView areaCodeText;
    private TextView nationText;
    private TextView stateText;
    private TextView exitEditMode;
    private TextView initialText;
    private TextView memberNumberText;
    private ImageView facebookIcon;
    private CircularImageView loadNations;
    private LinearLayout showMobileEdit;
    private LinearLayout mobileLayout;
    private LinearLayout addressLayout;
    private LinearLayout saveMobileField;
    private LinearLayout areaLayout;
    private LinearLayout countryLayout;
    private LinearLayout finalizeFields;
    private LinearLayout nationLayout;
    private EditText birthYearEdit;
    private EditText birthMonthEdit;
    private EditText birthDayEdit;
    private EditText mobileEdit;
    private EditText address1Edit;
    private EditText address2Edit;
    private EditText travelDocEdit;
    /**
     * Server lists fetched after the profile arrives. Each picker's click handler does nothing
     * while its list is still null, so the pickers stay inert until the matching request succeeds.
     */
    private CountryCodeListResponse countryData;
    private StateListResponse stateData;
    private NationListResponse nationData;
    private ProfileResponse profileData;
    /**
     * Labels resolved from the server lists for the profile's own codes. Cancel and back write
     * these into the four picker labels, because populateProfile restores the codes but never
     * touches those labels. A value stays null until its list request finds a matching code.
     */
    private String savedCountryText, savedAreaCodeText, savedStateText, savedNationText;

    /**
     * Picker entries, built from the server lists in the same order as their result lists, so a
     * picked position indexes the list's result directly. Country, nation and area code entries
     * are built once and reused. State entries are rebuilt on every open because stateData is
     * replaced whenever the country changes.
     */
    private ArrayList<String> countryOptions;
    private ArrayList<String> nationOptions;
    private ArrayList<String> stateOptions;
    private ArrayList<String> areaCodeOptions;

    private TextView nameText;
    private TextView birthText;
    private TextView emailText;
    private TextView mobileText;
    private TextView travelDocText;
    private TextView address1Text;
    private TextView address2Text;
    private ImageView countryIcon;
    private ImageView stateIcon;
    private ImageView nationIcon;
    private ImageView areaIcon;

    /**
     * populateProfile sets each of these to the profile value or to an empty string, never null.
     * commitFields and validateForm call length() and equals() on them. The edit button returns
     * early until profileData exists, so they are set before any save can run.
     */
    private String nationCode;
    private String countryCode;
    private String stateCode;
    /**
     * Values as loaded from the server. validateForm compares against them to refuse clearing a
     * mobile number or travel document that was already on the profile.
     */
    private String mobile;
    private String mobileCountryCode;
    private String travelDocId;

    /**
     * editing gates every picker and the commit methods. stateEnabled becomes true only when a
     * non-empty state list is known while editing; it is cleared when the country changes.
     */
    private boolean editing, stateEnabled;
    private String defaultText = "";
    private String defaultCode = "";
    private String defaultValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isMemoryPreserved reports false, the app is restarted and this screen never
        // inflates its layout or registers any listener.
        if (!isMemoryPreserved()) {
            restartApplication();
        } else {
            setContentView(R.layout.inbox_update_personal_info);

            countryText = (TextView)findViewById(R.id.inbox_update_personal_info_country_tv);
            areaCodeText = (TextView)findViewById(R.id.inbox_update_personal_info_area_tv);
            nationText = (TextView)findViewById(R.id.inbox_update_personal_info_nation_tv);
            stateText = (TextView)findViewById(R.id.inbox_update_personal_info_state_tv);

            exitEditMode = (TextView) findViewById(R.id.inbox_update_personal_info_profile_name);
            initialText = (TextView) findViewById(R.id.inbox_update_personal_info_profile_pic_firstletter);
            memberNumberText = (TextView) findViewById(R.id.inbox_update_personal_info_profile_mid);
            facebookIcon = (ImageView) findViewById(R.id.inbox_update_personal_info_profile_facebook);
            loadNations = (CircularImageView) findViewById(R.id.inbox_update_personal_info_profile_pic);
            birthYearEdit = (EditText)findViewById(R.id.inbox_update_personal_info_birth_year_et);
            birthMonthEdit = (EditText)findViewById(R.id.inbox_update_personal_info_birth_month_et);
            birthDayEdit = (EditText)findViewById(R.id.inbox_update_personal_info_birth_day_et);
            mobileEdit = (EditText)findViewById(R.id.inbox_update_personal_info_mobile_et);
            travelDocEdit = (EditText)findViewById(R.id.inbox_update_personal_info_travel_doc_et);
            address1Edit = (EditText)findViewById(R.id.inbox_update_personal_info_address1_et);
            address2Edit = (EditText)findViewById(R.id.inbox_update_personal_info_address2_et);
            showMobileEdit = (LinearLayout)findViewById(R.id.inbox_update_personal_info_birth_ly);
            mobileLayout = (LinearLayout)findViewById(R.id.inbox_update_personal_info_mobile_ly);
            addressLayout = (LinearLayout)findViewById(R.id.inbox_update_personal_info_address_ly);
            saveMobileField = (LinearLayout)findViewById(R.id.inbox_update_personal_info_travel_doc_ly);
            areaLayout = (LinearLayout)findViewById(R.id.inbox_update_personal_info_area_ly);
            countryLayout = (LinearLayout)findViewById(R.id.inbox_update_personal_info_country_ly);
            finalizeFields = (LinearLayout)findViewById(R.id.inbox_update_personal_info_state_ly);
            nationLayout = (LinearLayout)findViewById(R.id.inbox_update_personal_info_nation_ly);

            countryIcon = (ImageView)findViewById(R.id.inbox_update_personal_info_country_iv);
            stateIcon = (ImageView)findViewById(R.id.inbox_update_personal_info_state_iv);
            nationIcon = (ImageView)findViewById(R.id.inbox_update_personal_info_nation_iv);
            areaIcon = (ImageView)findViewById(R.id.inbox_update_personal_info_area_iv);

            nameText = (TextView)findViewById(R.id.inbox_update_personal_info_name_tv);
            emailText = (TextView)findViewById(R.id.inbox_update_personal_info_email_tv);
            birthText = (TextView)findViewById(R.id.inbox_update_personal_info_birth_tv);
            mobileText = (TextView)findViewById(R.id.inbox_update_personal_info_mobile_tv);
            travelDocText = (TextView)findViewById(R.id.inbox_update_personal_info_travel_doc_tv);
            address1Text = (TextView)findViewById(R.id.inbox_update_personal_info_address1_tv);
            address2Text = (TextView)findViewById(R.id.inbox_update_personal_info_address2_tv);

            // Travel document input is upper-cased and capped at 5 characters as it is typed.
            // validateForm additionally requires exactly 5 characters when the field is not empty.
            InputFilter allCaps = new InputFilter.AllCaps();
            InputFilter lengthFilter=new InputFilter.LengthFilter(5);
            travelDocEdit.setFilters(new InputFilter[] { allCaps, lengthFilter });

            // Country picker. Choosing a country also drives which states are offered, through
            // loadStates.
            countryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing && countryData != null) {
                        if (countryOptions == null) {
                            countryOptions = new ArrayList<>();

                            for (int i = 0; i < countryData.result.size(); i++) {
                                countryOptions.add(countryData.result.get(i).description);
                            }
                        }

                        // The picked position indexes countryData.result directly, because
                        // countryOptions was built from it in order. A position of -1 is handled
                        // separately below.
                        ListPickerDialog.show(UpdatePersonalInfoActivity.this, countryOptions, true, getString(R.string.register_please_select),new ListPickerDialog.OnItemPickedListener() {
                            @Override
                            public void onItemPicked(String item, int position) {
                                countryText.setText(item);

                                // Any country change first clears the state code, label and picker
                                // arrow, so a state from the old country cannot survive. The
                                // loadStates success callback re-enables the state picker only if
                                // the new country has states and editing is still on.
                                stateCode = "";
                                stateText.setText("");
                                stateIcon.setVisibility(View.INVISIBLE);
                                stateEnabled = false;
                                // With -1, countryCode becomes empty. commitFields then blanks the
                                // country label, and validateForm refuses a save that has an
                                // address line but no country.
                                if (position != -1) {
                                    countryCode = countryData.result.get(position).countryCode;
                                    loadStates(countryCode);
                                }else{
                                    countryCode = "";
                                }
                            }
                        });
                    }
                }
            });

            // State picker. It opens only while editing and after a non-empty state list has
            // enabled it, either in the edit handler or in the loadStates callback.
            finalizeFields.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing && stateEnabled && stateData != null) {
                        // Rebuilt on each open, since stateData is replaced whenever loadStates
                        // runs for another country.
                        stateOptions = new ArrayList<String>();
                        for (int i = 0; i < stateData.result.size(); i++) {
                            stateOptions.add(stateData.result.get(i).description);
                        }
                        // No -1 branch here: the position is used directly as an index into
                        // stateData.result.
                        ListPickerDialog.show(UpdatePersonalInfoActivity.this, stateOptions, false, getString(R.string.register_please_select), new ListPickerDialog.OnItemPickedListener() {
                            @Override
                            public void onItemPicked(String item, int position) {
                                stateText.setText(item);
                                stateCode = stateData.result.get(position).stateCode;
                            }
                        });
                    }
                }
            });

            // Nationality picker. It works like the country picker but has no dependent list.
            nationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing && nationData != null) {
                        if (nationOptions == null) {
                            nationOptions = new ArrayList<String>();
                            for (int i = 0; i < nationData.result.size(); i++) {
                                nationOptions.add(nationData.result.get(i).description);
                            }
                        }

                        ListPickerDialog.show(UpdatePersonalInfoActivity.this, nationOptions, true, getString(R.string.register_please_select), new ListPickerDialog.OnItemPickedListener() {
                            @Override
                            public void onItemPicked(String item, int position) {
                                nationText.setText(item);
                                // Only a real position updates nationCode. With -1 the label
                                // changes and nationCode keeps its previous value.
                                if (position != -1) {
                                    nationCode = nationData.result.get(position).nationCode;
                                }
                            }
                        });
                    }
                }
            });


            // Phone area code picker, built from the same country list as the country picker.
            areaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing && countryData != null) {
                        if (areaCodeOptions == null) {
                            areaCodeOptions = new ArrayList<>();
                            // Each entry is the country description, a space, then that country's
                            // telCode, so the user sees both in the picker.
                            for (int i = 0; i < countryData.result.size(); i++) {
                                areaCodeOptions.add(countryData.result.get(i).description + " " + countryData.result.get(i).telCode);
                            }
                        }
                        ListPickerDialog.show(UpdatePersonalInfoActivity.this, areaCodeOptions, true, getString(R.string.register_please_select),new ListPickerDialog.OnItemPickedListener() {
                            @Override
                            public void onItemPicked(String item, int position) {

                                // A real pick shows only the telCode in the label and stores that
                                // country's countryCode as mobileCountryCode. With -1, the label
                                // takes the picked text and mobileCountryCode is unchanged.
                                if (position != -1) {
                                    areaCodeText.setText(countryData.result.get(position).telCode);
                                    mobileCountryCode = countryData.result.get(position).countryCode;

                                } else {
                                    areaCodeText.setText(item);
                                }

                            }
                        });
                    }
                }
            });

            setActionBarTitle(getString(R.string.update_personal_info_header));
            hideBackButton();
            // In edit mode this button discards unsaved edits and stays on the screen. Outside
            // edit mode it closes the screen. Each path logs its own analytics event.
            setActionBarButtonListener(R.id.action_bar_update_personal_info_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing) {

                        AnalyticsTracker.getInstance(UpdatePersonalInfoActivity.this).newEvent()
                                .setName("Click").setCategory("Member").setLabel("btn_cancel")
                                .setUserProfile(getUserProfile())
                                .setDeviceId(getRegionStore().getRegionCode())
                                .setLanguage(getLanguage())
                                .setAppState(getAppState().getDataPlan())
                                .send();

                        // Order matters here. resetEditState leaves edit mode first, so the later
                        // loadStates success takes its non-editing branch. populateProfile
                        // restores the saved codes, including countryCode, before loadStates uses
                        // it to fetch the original country's states and resolve stateCode to a
                        // label.
                        hideKeyboard();
                        resetEditState();
                        populateProfile(profileData);
                        loadStates(countryCode);
                        // populateProfile does not restore the picker labels, so they are
                        // rewritten from the copies kept when the lists first loaded.
                        areaCodeText.setText(savedAreaCodeText);
                        nationText.setText(savedNationText);
                        countryText.setText(savedCountryText);
                        stateText.setText(savedStateText);

                    } else {
                        AnalyticsTracker.getInstance(getBaseContext()).newEvent()
                                .setName("Click").setCategory("System").setLabel("btn_back")
                                .setLanguage(getLanguage())
                                .setDeviceId(getRegionStore().getRegionCode())
                                .setUserProfile(getUserProfile())
                                .setAppState(getAppState().getDataPlan())
                                .send();

                        finish();
                    }
                }
            });
            // Starts in read-only layout and installs the edit button listener before any profile
            // data arrives. loadProfile then fills the values in asynchronously.
            resetEditState();
            loadProfile();
          }
    }

    /**
     * Switches the two address rows to edit mode. It seeds the EditTexts from the displayed text,
     * so editing starts from the current values.
     */
    private void navigateBack(){
        String address1 = address1Text.getText().toString();
        String address2 = address2Text.getText().toString();
        addressLayout.setVisibility(View.VISIBLE);
        address1Edit.setText(address1);
        address1Text.setVisibility(View.GONE);
        address2Edit.setText(address2);
        address2Text.setVisibility(View.GONE);
    }

    /**
     * Switches the mobile row to edit mode, seeding the EditText from the displayed number.
     */
    private void showMobileEditMode() {
            String mobile = mobileText.getText().toString();
            mobileLayout.setVisibility(View.VISIBLE);
            mobileEdit.setText(mobile);
            mobileText.setVisibility(View.GONE);
    }

    /**
     * Switches the travel document row to edit mode. The EditText's filters also apply to the
     * seeded text.
     */
    private void showTravelDocEdit() {
            String travelDoc = travelDocText.getText().toString();
            saveMobileField.setVisibility(View.VISIBLE);
            travelDocEdit.setText(travelDoc);
            travelDocText.setVisibility(View.GONE);
    }

    /**
     * Shows one of the two action bar buttons by state. With editing false only the edit button
     * shows. Its handler sets editing to true and calls this method again, which shows only the
     * save button. resetEditState sets editing to false and calls back in, which shows only the
     * edit button again.
     */
    private void toggleEditMode() {
        // Read-only branch: it installs the edit button handler, which enters edit mode.
        if (!editing) {
            hideSaveButton();
            setActionBarButtonListener(R.id.action_bar_update_personal_info_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored until the first profile load succeeds, because the code fields are
                    // still null before then.
                    if (profileData == null) return;

                    AnalyticsTracker.getInstance(UpdatePersonalInfoActivity.this).newEvent()
                            .setName("Click").setCategory("Member").setLabel("btn_edit")
                            .setUserProfile(getUserProfile())
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setLanguage(getLanguage())
                            .setAppState(getAppState().getDataPlan())
                            .send();

                    // Swaps the travel document, address and mobile rows to their EditTexts. The
                    // birth row stays read-only.
                    showTravelDocEdit();
                    navigateBack();
                    showMobileEditMode();
                    // Set before the toggleEditMode call at the end of this handler, so that call
                    // takes the save button branch.
                    editing = true;

                    hideSaveButton();

                    countryIcon.setVisibility(View.VISIBLE);
                    nationIcon.setVisibility(View.VISIBLE);
                    areaIcon.setVisibility(View.VISIBLE);

                    // The state picker is enabled only if the states for the current country have
                    // already loaded and the list is not empty. Otherwise loadStates enables it
                    // later.
                    if (stateData != null && stateData.result.size() > 0) {
                        stateIcon.setVisibility(View.VISIBLE);
                        stateEnabled = true;
                    }

                    // Empty labels get the "please select" text. validateForm compares against
                    // that text to detect an unmade choice, and commitFields blanks any label
                    // whose code is still empty on save.
                    if (stateData != null && stateData.result.size() > 0 && stateText.getText().toString().length() == 0) {
                        stateText.setText(getString(R.string.register_please_select));
                    }
                    if (countryText.getText().toString().length() == 0) {
                        countryText.setText(getString(R.string.register_please_select));
                    }
                    if (nationText.getText().toString().length() == 0) {
                        nationText.setText(getString(R.string.register_please_select));
                    }
                    if (areaCodeText.getText().toString().length() == 0) {
                        areaCodeText.setText(getString(R.string.register_please_select));
                    }
                    // With editing now true, this call installs the save button handler and hides
                    // the edit button.
                    toggleEditMode();
                }
            });
        } else {
           hideEditButton();
            setActionBarButtonListener(R.id.action_bar_update_personal_info_save,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If any rule fails, validateForm shows a toast and the screen stays in edit
                    // mode with the user's input intact.
                    if(validateForm()) {

                        AnalyticsTracker.getInstance(UpdatePersonalInfoActivity.this).newEvent()
                                .setName("Click").setCategory("Member").setLabel("btn_save")
                                .setUserProfile(getUserProfile())
                                .setDeviceId(getRegionStore().getRegionCode())
                                .setLanguage(getLanguage())
                                .setAppState(getAppState().getDataPlan())
                                .send();

                        // Copies the EditTexts into the read-only TextViews first. The request
                        // values below are read from those TextViews. resetEditState then returns
                        // to read-only layout and reinstalls the edit button.
                        commitFields();
                        editing = false;
                        resetEditState();
                        hideSaveButton();
                        // Text longer than 4 characters is taken as a date with year at 0–4, month
                        // at 5–7 and day at 8–10, and sent as one run of digits; for example
                        // "1990-05-17" becomes "19900517". Shorter text, such as a year only, is
                        // sent as it is.
                        if (birthText.getText().toString().length() > 4){
                            String birthDay = birthText.getText().toString().substring(8, 10);
                            String birthMonth = birthText.getText().toString().substring(5, 7);
                            String birthYear = birthText.getText().toString().substring(0, 4);
                            updateProfileDetails(travelDocText.getText().toString(), mobileText.getText().toString(), birthYear+birthMonth+birthDay, profileData.result.title);
                        }else {
                            updateProfileDetails(travelDocText.getText().toString(), mobileText.getText().toString(), birthText.getText().toString(), profileData.result.title);
                        }
                    }
                }
            });
        }
    }

    /**
     * Back behaves like the cancel button while editing: it restores the loaded profile and picker
     * labels and stays on the screen. Only outside edit mode does back close the activity.
     */
    @Override
    public void onBackPressed() {
        if(editing)
        {
                // Same order as the cancel handler: leave edit mode, restore codes from
                // profileData, then reload states for the restored country.
                hideKeyboard();
                resetEditState();
                populateProfile(profileData);
                loadStates(countryCode);
                areaCodeText.setText(savedAreaCodeText);
                nationText.setText(savedNationText);
                countryText.setText(savedCountryText);
                stateText.setText(savedStateText);
        }
        else
            super.onBackPressed();
    }

    /**
     * Copies the typed mobile number into the read-only row and hides the edit row. Outside edit
     * mode it changes nothing. Both paths return true.
     */
    private boolean commitMobile() {
        if (!editing) return true;
        hideKeyboard();
        String mobile = mobileEdit.getText().toString();
        mobileLayout.setVisibility(View.GONE);
        mobileText.setVisibility(View.VISIBLE);
        mobileText.setText(mobile);

        return true;
    }

    /**
     * Copies the typed travel document into the read-only row. Outside edit mode it changes
     * nothing. Both paths return true.
     */
    private boolean commitTravelDoc() {
        if (!editing) return true;
            hideKeyboard();
            String travelDoc = travelDocEdit.getText().toString();
            saveMobileField.setVisibility(View.GONE);
            travelDocText.setVisibility(View.VISIBLE);
            travelDocText.setText(travelDoc);

        return true;
    }

    /**
     * Copies both typed address lines into their read-only rows and hides the address edit layout.
     * Both paths return true.
     */
    private boolean commitAddress() {
        if (!editing) return true;
            hideKeyboard();
            String address1 = address1Edit.getText().toString();
            String address2 = address2Edit.getText().toString();
            addressLayout.setVisibility(View.GONE);
            address1Text.setVisibility(View.VISIBLE);
            address2Text.setVisibility(View.VISIBLE);
            address1Text.setText(address1);
            address2Text.setText(address2);

        return true;
    }

    /**
     * The three commits each return true, so all of them run. Afterwards, any picker label whose
     * code is still empty is blanked, which removes a leftover "please select" placeholder; for
     * example, if no country was ever picked, countryCode is "" and the country label becomes
     * empty.
     */
    private boolean commitFields() {
        boolean success = false;
        if (commitTravelDoc() && commitAddress() && commitMobile()) {
            if(countryCode.length() == 0){
                countryText.setText("");
            }
            if(stateCode.length() == 0){
                stateText.setText("");
            }
            if(nationCode.length() == 0){
                nationText.setText("");
            }
            if(mobileCountryCode.length() ==0){
                areaCodeText.setText("");
            }
            success = true;
        }
        return success;
    }


    /**
     * Shows the social login icon, profile picture or initial letter, member name and member number
     *
     */
    private void showProfileInfo() {
        // Load facebook icon / initial letter / member name
        if (profileData.result.sns != null && profileData.result.sns.size() > 0) {
            // Checks each linked account entry. The icon is set only when the entry's type matches
            // the platform the user manager reports, and with several matches the last one decides
            // the image.
            for (int i = 0; i < profileData.result.sns.size(); i++) {
                if (profileData.result.sns.get(i).snsTypeCode.equals("FB") && getUserManager().getSocialPlatform().equals("FB")) {
                    facebookIcon.setImageResource(R.drawable.personal_info_fb);
                    facebookIcon.setVisibility(View.VISIBLE);
                }

                if (profileData.result.sns.get(i).snsTypeCode.equals("WB") && getUserManager().getSocialPlatform().equals("WB")){
                    facebookIcon.setImageResource(R.drawable.personal_info_weibo);
                    facebookIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            facebookIcon.setVisibility(View.INVISIBLE);
        }
        // A non-empty profile image URL is loaded into the circular image and the initial letter
        // is hidden. Otherwise the first character of the email, upper-cased, stands in; an email
        // starting with "a" shows "A".
        if (getUserManager().getProfileImageUrl().length()> 0) {
            NetworkHelper.loadImage(this, getUserManager().getProfileImageUrl(), loadNations);
            loadNations.setVisibility(View.VISIBLE);
            initialText.setVisibility(View.INVISIBLE);
        } else {

            if (getUserProfile().email != null && getUserProfile().email.length() > 0) {
                initialText.setText(getUserProfile().email.substring(0, 1).toUpperCase());
                initialText.setVisibility(View.VISIBLE);
            } else {
                initialText.setVisibility(View.INVISIBLE);
            }
            loadNations.setVisibility(View.INVISIBLE);
        }

        // The welcome line needs both name parts. It formats the given name, then the surname,
        // into the welcome string resource.
        if (profileData.result.surname != null && profileData.result.givename != null){
            exitEditMode.setText(String.format(getString(R.string.menu_member_welcome), profileData.result.givename + " " + profileData.result.surname));
            exitEditMode.setVisibility(View.VISIBLE);
        }else {
            exitEditMode.setVisibility(View.GONE);
        }

        if(profileData.result.mid != null){
            memberNumberText.setText(String.format(getString(R.string.update_personal_info_member_number_tag), profileData.result.memberNumber));
            memberNumberText.setVisibility(View.VISIBLE);
        }else{
            memberNumberText.setVisibility(View.GONE);
         }
    }

    /**
     * Returns every row to read-only layout, including the birth edit layout, and hides all picker
     * arrows. It ends in toggleEditMode, which, with editing now false, shows and wires the edit
     * button.
     */
    private void resetEditState() {
        editing = false;

        showMobileEdit.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.GONE);
        saveMobileField.setVisibility(View.GONE);

        addressLayout.setVisibility(View.GONE);

        birthText.setVisibility(View.VISIBLE);
        mobileText.setVisibility(View.VISIBLE);
        travelDocText.setVisibility(View.VISIBLE);
        address1Text.setVisibility(View.VISIBLE);
        address2Text.setVisibility(View.VISIBLE);

        countryIcon.setVisibility(View.GONE);
        stateIcon.setVisibility(View.GONE);
        nationIcon.setVisibility(View.GONE);
        areaIcon.setVisibility(View.GONE);

        toggleEditMode();
    }

    /**
     * Rules are checked in order, and only the first failure shows its toast; validated stays
     * false unless every rule passes.
     */
    private boolean validateForm() {
        boolean validated = false;
        // A travel document or mobile number that the loaded profile already had cannot be
        // cleared. For example, with a mobile loaded from the server and the mobile EditText
        // emptied, save is refused with the mobile message.
        if(!travelDocId.equals("") && travelDocEdit.getText().toString().equals("")){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.register_member_travelId_checking), Toast.LENGTH_SHORT).show();
        }else if(!mobile.equals("") && mobileEdit.getText().toString().equals("")){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_mobile_checking), Toast.LENGTH_SHORT).show();
        }else if(!mobileCountryCode.equals("") && (areaCodeText.getText().toString().equals(getString(R.string.register_please_select)) || areaCodeText.getText().toString().equals(""))) {
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_areacode_checking), Toast.LENGTH_SHORT).show();
        }else if(!areaCodeText.getText().toString().equals(getString(R.string.register_please_select)) && !areaCodeText.getText().toString().equals("") && mobileEdit.getText().toString().equals("")){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_mobile_checking), Toast.LENGTH_SHORT).show();
        }else if(!mobileEdit.getText().toString().equals("") && (areaCodeText.getText().toString().equals(getString(R.string.register_please_select)) || areaCodeText.getText().toString().equals(""))){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_areacode_checking), Toast.LENGTH_SHORT).show();
        }else if(stateData != null && stateData.result.size() > 0 && stateCode.equals("") && !countryCode.equals("")){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_state_checking), Toast.LENGTH_SHORT).show();
        }else if(!nationCode.equals("") && (nationText.getText().toString().equals(getString(R.string.register_please_select)) || nationText.getText().toString().equals(""))){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_nation_checking), Toast.LENGTH_SHORT).show();
        }else if(!travelDocEdit.getText().toString().equals("") && travelDocEdit.getText().toString().length() != 5){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.register_member_travelId_checking3), Toast.LENGTH_SHORT).show();
        }else if(!travelDocEdit.getText().toString().equals("") && !Validators.isValidPassword(travelDocEdit.getText().toString())){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.register_member_travelId_checking2), Toast.LENGTH_SHORT).show();
        }else if(countryCode.equals("") && !address1Edit.getText().toString().equals("")){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_country_checking), Toast.LENGTH_SHORT).show();
        }else if(!countryCode.equals("") && address1Edit.getText().toString().equals("")){
            Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_address_checking), Toast.LENGTH_SHORT).show();
        }else{
            validated = true;
        }
        return validated;
    }

    /**
     * Second request of the save chain. It sends the address lines with the current stateCode and
     * countryCode. On success it reloads the profile, so labels and saved*Text reflect what the
     * server stored. The progress shown by updateProfileDetails is dismissed only when that reload
     * succeeds, because loadProfile shows no new progress once profileData exists.
     */
    private void updateContact(String address1, String address2) {
        ApiClient.updateAddress(this, getUserManager().getUser().mid, address1, address2, stateCode,countryCode, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String contentTag) {
                ValueResponse rsp = (ValueResponse) response;
                loadProfile();

                Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.update_personal_info_update_success), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(String message, int responseCode) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(UpdatePersonalInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * First request of the save chain. The first character of the travel document is upper-cased,
     * so "ab123" is sent as "Ab123", although the input filter already upper-cases what is typed.
     */
    private void updateProfileDetails(String travelDocId, String mobile, String dob, String title) {
        String travelID;
        if(travelDocId.length() > 0){
            String firstLetter = travelDocId.substring(0, 1).toUpperCase();
            String restLetters = travelDocId.substring(1,travelDocId.length());
            travelID = firstLetter + restLetters;
        }else{
            travelID = "";
        }
        // Nationality and area code come from the code fields set by the pickers, not from the
        // labels.
        ApiClient.updatePersonalInfo(this, getUserManager().getUser().mid, travelID, mobile, nationCode, dob, title, getLanguage(), mobileCountryCode, new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String contentTag) {
                TextResponse rsp = (TextResponse) response;
                // A non-null response starts the address update with the trimmed read-only address
                // lines, which commitAddress filled just before this request.
                if (rsp != null) {

                    String userAddress1 = address1Text.getText()
                            .toString()
                            .trim();
                    String userAddress2 = address2Text.getText()
                            .toString()
                            .trim();
                    updateContact(userAddress1, userAddress2);
                } else {
                    Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onError(String message, int responseCode) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(UpdatePersonalInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the profile and then starts the three list requests.
     */
    private void loadProfile() {
        ApiClient.getPersonalInfo(this, getLanguage(), getUserManager().getUser().mid, new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
                // The progress dialog is shown only on the first load. Reloads after a save reuse
                // the dialog already shown by updateProfileDetails.
                if (profileData == null) {
                    showProgress();
                }
            }

            @Override
            public void onSuccess(BaseResponse response, String contentTag) {
                dismissProgress();
                profileData = (ProfileResponse) response;

                if (profileData != null) {
                    // populateProfile sets the code fields that the three list callbacks match
                    // against. The lists are requested only after it runs, and they run
                    // concurrently, each dismissing progress when it answers.
                    if(populateProfile(profileData)) {
                        showProfileInfo();
                        loadCountries();
                        loadStates(countryCode);
                        loadNationList();
                    }
                } else {
                    Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message, int responseCode) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(UpdatePersonalInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills read-only rows and code fields from the response. A null text field leaves that row's
     * previous text unchanged, while null codes, mobile and travelDocId become empty strings. It
     * returns true on every path that completes.
     */
    private boolean populateProfile(ProfileResponse rsp) {
        if (rsp.result.surname != null && rsp.result.givename != null){
            nameText.setText(rsp.result.givename + " " + rsp.result.surname);
        }

        // The full date of birth is preferred, with the year of birth as fallback. The save
        // handler's substring split depends on which of the two is shown.
        if (rsp.result.dateOfBirth != null){
            birthText.setText(rsp.result.dateOfBirth);
        }else if (rsp.result.yearOfBirth != null){
            birthText.setText(rsp.result.yearOfBirth);
        }

        if(rsp.result.email != null) {
            emailText.setText(rsp.result.email);
        }

        if(rsp.result.mobile != null) {
            mobile = rsp.result.mobile;
            mobileText.setText(rsp.result.mobile);
        } else {
            mobile = "";
        }

        if(rsp.result.travelDocId != null) {
            travelDocId = rsp.result.travelDocId;
            travelDocText.setText(rsp.result.travelDocId);
        } else {
            travelDocId = "";
        }

        if (rsp.result.address != null && rsp.result.address.address1 != null){
            address1Text.setText(rsp.result.address.address1);
        }

        if (rsp.result.address != null && rsp.result.address.address2 != null){
            address2Text.setText(rsp.result.address.address2);
        }

        if (rsp.result.address != null && rsp.result.address.stateCode != null) {
            stateCode = rsp.result.address.stateCode;
        } else {
            stateCode = "";
        }

        if (rsp.result.address != null && rsp.result.address.countryCode != null) {
            countryCode = rsp.result.address.countryCode;
        } else {
            countryCode = "";
        }

        if (rsp.result.nationCode != null) {
            nationCode = rsp.result.nationCode;
        } else {
            nationCode = "";
        }

        if (rsp.result.mobileCountryCode != null) {
            mobileCountryCode = rsp.result.mobileCountryCode;
        } else {
            mobileCountryCode = "";
        }

        return true;
    }

    /**
     * Loads the country list. One pass resolves both mobileCountryCode to the area code label and
     * countryCode to the country label, and keeps each as the copy restored on cancel. A code with
     * no match leaves its label and saved copy as they were.
     */
    private void loadCountries() {
        ApiClient.getCountryList(this, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String contentTag) {
                dismissProgress();

                countryData = (CountryCodeListResponse) response;
                if (countryData != null) {
                    for (int i = 0; i < countryData.result.size(); i++) {
                        if (countryData.result.get(i).countryCode.equals(mobileCountryCode)) {
                            areaCodeText.setText(countryData.result.get(i).telCode);
                            savedAreaCodeText = countryData.result.get(i).telCode;
                        }
                        if (countryData.result.get(i).countryCode.equals(countryCode)) {
                            countryText.setText(countryData.result.get(i).description);
                            savedCountryText = countryData.result.get(i).description;
                        }
                    }
                }
            }

            @Override
            public void onError(String message, int responseCode) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(UpdatePersonalInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads the nationality list and resolves nationCode to its label and saved copy. With no
     * match, the label keeps its earlier text.
     */
    private void loadNationList(){
        ApiClient.getNationList(this, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String contentTag) {
                dismissProgress();

                nationData = (NationListResponse) response;
                if (nationData != null) {
                    for (int i = 0; i < nationData.result.size(); i++) {
                        if (nationData.result.get(i).nationCode.equals(nationCode)) {
                            nationText.setText(nationData.result.get(i).description);
                            savedNationText = nationData.result.get(i).description;
                        }

                    }
                }
            }

            @Override
            public void onError(String message, int responseCode) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(UpdatePersonalInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The parameter shadows the countryCode field. Callers pass either the field, to reload the
     * current country, or a just-picked code, in which case the field was already updated.
     */
    private void loadStates(String countryCode) {
        ApiClient.getStateList(this, countryCode, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseResponse response, String contentTag) {
                dismissProgress();
                stateData = (StateListResponse) response;

                // With a non-empty list, edit mode enables the picker and shows the placeholder if
                // the label is empty. Outside edit mode, stateCode is resolved to its description
                // and kept for cancel. A country with no states, or an empty code, ends with a
                // hidden arrow and a blank label.
                if(stateData != null && stateData.result.size() > 0) {
                    if (editing) {
                        stateIcon.setVisibility(View.VISIBLE);
                        stateEnabled = true;
                        if (stateText.getText().toString().length() == 0) {
                            stateText.setText(R.string.register_please_select);
                        }
                    } else {
                        for (int i = 0; i < stateData.result.size(); i++) {
                            if (stateData.result.get(i).stateCode.equals(stateCode)) {
                                stateText.setText(stateData.result.get(i).description);
                                savedStateText = stateData.result.get(i).description;
                            }
                        }
                    }
                }else{
                    stateIcon.setVisibility(View.INVISIBLE);
                    stateText.setText("");
                }
            }

            @Override
            public void onError(String message, int responseCode) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(UpdatePersonalInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UpdatePersonalInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {

        // The screen view event is sent on every resume, including a return from another screen,
        // before the superclass resumes.
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setName("My Account")
                .send();

        super.onResume();
    }

    @Override
    public String getText()
    {
        return null;
    }
}
