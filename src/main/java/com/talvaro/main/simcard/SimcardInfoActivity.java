/*
 * Shows the user's SIM cards in two tabs: current cards with a switch on each row, and expired
 * cards that cannot be changed. onResume selects the current-card tab and, when the user is logged
 * in, navigateBack fetches the current cards into validCardResponse. The expired tab loads history
 * through loadExpiredCards into expiredCardResponse. Both adapters read those fields directly, so
 * each fetch replaces the field, builds a fresh adapter and restores the scroll position that the
 * list's scroll listener saved. Turning on a row's switch runs switchSim, and a successful switch
 * reloads the current cards through navigateBack.
 */
package com.talvaro.main.simcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.MessageResponse;
import com.talvaro.api.response.ImageListResponse;
import com.talvaro.api.response.PrimaryImageListResponse;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.squareup.picasso.Picasso;

public class SimcardInfoActivity extends CustomActionBarActivity implements TextSupplier{
    /**
     * Set only after a successful switch. While it is null, navigateBack shows a progress
     * indicator when it starts; once it is set, every later reload runs without one.
     */
    private MessageResponse simcardResponse;
    /**
     * Null until the first current-card fetch succeeds. While it is null, a click on the current
     * tab fetches the data instead of rendering it.
     */
    private PrimaryImageListResponse validCardResponse;
    /**
     * Stays null until history loads. While it is null, each click on the expired tab starts a new
     * fetch; after that the tab reuses the loaded list.
     */
    private ImageListResponse expiredCardResponse;
    private ValidCardAdapter validCardAdapter;
    private ExpiredCardAdapter expiredCardAdapter;
    private ListView validCardList;
    private ListView expiredCardList;
    private LinearLayout simcardLayout;
    private LinearLayout validCardTab;
    private LinearLayout expiredCardTab;
    private TextView noResult;
    private View expiredBottomLine;
    private View validBottomLine;
    /**
     * The four scroll fields hold each list's first visible row and that row's pixel offset from
     * the list's top padding. A rebuilt adapter uses them to reopen at the same spot; they start
     * at 0, the top of the list.
     */
    private int validFirstVisible;
    private int validScrollOffset;
    private int expiredFirstVisible;
    private int expiredScrollOffset;
    /**
     * Supplies no text for TextSupplier and always returns null.
     */
    @Override
    public String getText() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // When isMemoryPreserved is false the app restarts, and none of the views or listeners
        // below are set up.
        if (!isMemoryPreserved()) restartApplication();
        else {
            setContentView(R.layout.simcard_info_activity);
            validCardList = (ListView) findViewById(R.id.simcard_info_valid_card_list);
            expiredCardList = (ListView) findViewById(R.id.simcard_info_expired_card_list);
            simcardLayout = (LinearLayout) findViewById(R.id.simcard_info_simcard_connect);
            expiredBottomLine = findViewById(R.id.simcard_info_expired_card_bottom_line);
            validBottomLine = findViewById(R.id.simcard_info_valid_card_bottom_line);
            validCardTab = (LinearLayout) findViewById(R.id.simcard_info_valid_card_layout);
            expiredCardTab = (LinearLayout) findViewById(R.id.simcard_info_expired_card_layout);
            noResult = (TextView)findViewById(R.id.simcard_info_no_result_tv);

            // Moves the tab underline to the current-card tab and hides the expired list before
            // deciding what to show.
            validCardTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validBottomLine.setVisibility(View.VISIBLE);
                    expiredBottomLine.setVisibility(View.INVISIBLE);
                    expiredCardList.setVisibility(View.GONE);

                    //Analytics
                    AnalyticsTracker.getInstance(SimcardInfoActivity.this).newEvent()
                            .setName("Click")
                            .setCategory("Sim")
                            .setLabel("selection_tag")
                            .setUser(getUserProfile())
                            .setBranch(getAppState().getDataPlan())
                            .setRegion(getRegionStore().getRegionCode())
                            .setLanguage(getLanguage())
                            .setValue("V")
                            .send();

                    // With no data yet, the tab fetches it through navigateBack instead of
                    // rendering. With an empty result it shows only the no-result text.
                    if(validCardResponse != null){
                        if(validCardResponse.result.size() > 0){
                            noResult.setVisibility(View.GONE);
                            validCardList.setVisibility(View.VISIBLE);
                            // A new adapter is built on each switch of tab, and
                            // setSelectionFromTop then returns the list to where it was last
                            // scrolled.
                            validCardAdapter = new ValidCardAdapter(SimcardInfoActivity.this);
                            validCardList.setAdapter(validCardAdapter);
                            validCardAdapter.notifyDataSetChanged();
                            validCardList.setSelectionFromTop(validFirstVisible, validScrollOffset);
                        }else {
                            noResult.setVisibility(View.VISIBLE);
                        }
                    }else {
                        navigateBack();
                    }
                }
            });
            // Mirrors the current-card tab: it moves the underline, hides the current list and
            // logs the click with the value "E".
            expiredCardTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validBottomLine.setVisibility(View.INVISIBLE);
                    expiredBottomLine.setVisibility(View.VISIBLE);
                    validCardList.setVisibility(View.GONE);

                    //Analytics
                    AnalyticsTracker.getInstance(SimcardInfoActivity.this).newEvent()
                            .setName("Click")
                            .setCategory("Sim")
                            .setLabel("selection_tag")
                            .setUser(getUserProfile())
                            .setBranch(getAppState().getDataPlan())
                            .setRegion(getRegionStore().getRegionCode())
                            .setLanguage(getLanguage())
                            .setValue("E")
                            .send();

                    // History is fetched only while expiredCardResponse is null. Once loaded,
                    // returning to this tab reuses the cached list without a network call.
                    if(expiredCardResponse != null){
                        if(expiredCardResponse.result.size() > 0){
                            noResult.setVisibility(View.GONE);
                            expiredCardList.setVisibility(View.VISIBLE);
                            expiredCardAdapter = new ExpiredCardAdapter(SimcardInfoActivity.this);
                            expiredCardList.setAdapter(expiredCardAdapter);
                            expiredCardAdapter.notifyDataSetChanged();
                            expiredCardList.setSelectionFromTop(expiredFirstVisible, expiredScrollOffset);

                        }else {
                            noResult.setVisibility(View.VISIBLE);
                        }
                    }else {
                        loadExpiredCards();
                    }
                }
            });
            // Records the scroll position on every scroll so that a rebuilt adapter can restore
            // it.
            validCardList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }
                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    validFirstVisible = validCardList.getFirstVisiblePosition();
                    View v = validCardList.getChildAt(0);
                    // For example, if row 3 is first visible, its top is at -40 and the top
                    // padding is 8, the offset is -48. Later, setSelectionFromTop(3, -48) puts row
                    // 3 back 48 pixels above the padding edge. With no child view the offset is 0.
                    validScrollOffset = (v == null) ? 0 : (v.getTop() - validCardList.getPaddingTop());
                }
            });
            expiredCardList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }
                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    // Same position tracking as the current list, kept in separate fields so each
                    // tab restores its own spot.
                    expiredFirstVisible = expiredCardList.getFirstVisiblePosition();
                    View v = expiredCardList.getChildAt(0);
                    expiredScrollOffset = (v == null) ? 0 : (v.getTop() - expiredCardList.getPaddingTop());
                }
            });


            // Logs the click, then opens RenewICCIDActivity.
            simcardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Analytics
                    AnalyticsTracker.getInstance(SimcardInfoActivity.this).newEvent()
                            .setName("Click")
                            .setCategory("Sim")
                            .setLabel("btn_update_sim")
                            .setUser(getUserProfile())
                            .setBranch(getAppState().getDataPlan())
                            .setRegion(getRegionStore().getRegionCode())
                            .setLanguage(getLanguage())
                            .send();

                    Intent renewSIM = new Intent(SimcardInfoActivity.this,RenewICCIDActivity.class);
                    startActivity(renewSIM);
                }
            });

        }
    }

    /**
     * Fetches the current cards for the user's mid and language and casts the response to
     * PrimaryImageListResponse. Despite the name, it reloads data and does not leave the screen.
     */
    private void navigateBack(){
        ApiClient.getBundleInfo(this, getUserProfile().mid, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String requestCode) {
                dismissProgress();
                PrimaryImageListResponse validCardResponse = (PrimaryImageListResponse)response;

                SimcardInfoActivity.this.validCardResponse = validCardResponse;
                // A null or empty response hides the list. It also refreshes any existing adapter,
                // whose getCount then reads the new field and reports 0 rows.
                if(SimcardInfoActivity.this.validCardResponse != null && SimcardInfoActivity.this.validCardResponse.result.size() > 0){
                    noResult.setVisibility(View.GONE);
                    validCardList.setVisibility(View.VISIBLE);
                    validCardAdapter = new ValidCardAdapter(SimcardInfoActivity.this);
                    validCardList.setAdapter(validCardAdapter);
                    validCardAdapter.notifyDataSetChanged();
                    validCardList.setSelectionFromTop(validFirstVisible, validScrollOffset);
                }else{
                    validCardList.setVisibility(View.GONE);
                    if(validCardAdapter != null) validCardAdapter.notifyDataSetChanged();
                    noResult.setVisibility(View.VISIBLE);
                }
                // The response is stored in app state whatever the outcome of the check above,
                // including when it is null or empty.
                getAppState().setPrimaryImageList(validCardResponse);
            }

            @Override
            public void onError(String message, int code) {
                dismissProgress();
                // Shows the server message when it is non-empty, otherwise the generic error
                // string.
                if (message != null && message.length() > 0) {
                    Toast.makeText(SimcardInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SimcardInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                // Progress appears only while no switch has succeeded. After a switch, switchSim
                // has already dismissed its own progress, and this reload runs silently.
                if(simcardResponse == null) showProgress();
            }
        });
    }

    /**
     * Fetches the card history and always shows progress at the start. On error
     * expiredCardResponse stays null, so the next click on the expired tab tries again.
     */
    private  void loadExpiredCards(){
        ApiClient.getBundleHistory(this, getUserProfile().mid, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String requestCode) {
                dismissProgress();
                ImageListResponse expiredCardResponse = (ImageListResponse)response;
                SimcardInfoActivity.this.expiredCardResponse = expiredCardResponse;
                if(SimcardInfoActivity.this.expiredCardResponse != null && SimcardInfoActivity.this.expiredCardResponse.result.size() > 0){
                    noResult.setVisibility(View.GONE);
                    expiredCardList.setVisibility(View.VISIBLE);
                    expiredCardAdapter = new ExpiredCardAdapter(SimcardInfoActivity.this);
                    expiredCardList.setAdapter(expiredCardAdapter);
                    expiredCardAdapter.notifyDataSetChanged();
                    expiredCardList.setSelectionFromTop(expiredFirstVisible, expiredScrollOffset);
                }else{
                    // The current list was already hidden by the tab click, so only the no-result
                    // text is shown.
                    noResult.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String message, int code) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(SimcardInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SimcardInfoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    /**
     * Asks the server to make sid the primary card. On success, with a non-null response, it shows
     * a toast and reloads the current cards so the new primary row appears checked.
     */
    private void switchSim(String sid){
        ApiClient.switchSid(this, getUserProfile().mid, sid, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String requestCode) {
                dismissProgress();
                simcardResponse = (MessageResponse)response;

                //Analytics
                AnalyticsTracker.getInstance(SimcardInfoActivity.this).newEvent()
                        .setName("Click").setCategory("Sim").setLabel("switch_sim")
                        .setUser(getUserProfile())
                        .setBranch(getAppState().getDataPlan())
                        .setRegion(getRegionStore().getRegionCode())
                        .setLanguage(getLanguage())
                        .send();

                if(simcardResponse != null){
                    Toast.makeText(SimcardInfoActivity.this, getString(R.string.renew_switch_success),Toast.LENGTH_SHORT).show();
                    navigateBack();
                }
            }

            @Override
            public void onError(String message, int code) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(SimcardInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SimcardInfoActivity.this, getString(R.string.renew_switch_failed), Toast.LENGTH_SHORT).show();
                }
                // Redraws the rows after a failure. getView resets every non-primary switch to
                // unchecked, which undoes the user's toggle.
                if(validCardAdapter != null) validCardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    /**
     * Runs on every resume. It resets the tab indicators to the current-card tab, fetches only
     * when the user is logged in, and sets the screen title.
     */
    private void showValidCards(){
        expiredBottomLine.setVisibility(View.INVISIBLE);
        validBottomLine.setVisibility(View.VISIBLE);
        expiredCardList.setVisibility(View.GONE);
        if(isLoggedIn()) navigateBack();
        setActionBarTitle(getString(R.string.update_personal_info_mycard));
    }

    @Override
    public void onResume(){
        // Logs the screen view before super.onResume runs.
        AnalyticsTracker.getInstance(this)
                .newScreen(this)
                .setName("Simcard Management")
                .send();

        super.onResume();
        showValidCards();
    }

    @Override
    public void onBackPressed() {
       // Adds nothing beyond the default back behaviour.
       super.onBackPressed();
    }

    /**
     * Reads validCardResponse live rather than taking a copy, so replacing that field and calling
     * notifyDataSetChanged changes what is shown. Rows are looked up by position in result, and
     * getItem returns null.
     */
    class ValidCardAdapter extends BaseAdapter {
        LayoutInflater inflater;
        public ValidCardAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reports 0 rows while no response has loaded.
            return  validCardResponse != null ? validCardResponse.result.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every switch property below is set again on each call
            // rather than assumed from the view's last use.
            if(convertView == null) convertView = inflater.inflate(R.layout.simcard_info_listview,parent,false);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.simcard_info_listview_card);
            TextView sidTV = (TextView)convertView.findViewById(R.id.simcard_info_listview_sid);
            final Switch switchButton = (Switch)convertView.findViewById(R.id.simcard_info_listview_switch);

            // The primary card's switch is checked and not clickable, so it cannot be turned off.
            // Other rows show an unchecked, clickable switch.
            if(validCardResponse.result.get(position).primary){
                switchButton.setVisibility(View.VISIBLE);
                switchButton.setClickable(false);
                switchButton.setChecked(true);
            }
            else {
                switchButton.setVisibility(View.VISIBLE);
                switchButton.setClickable(true);
                switchButton.setChecked(false);

                switchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A Switch toggles its checked state before the click listener runs.
                        // isChecked being true therefore means the user has just turned this row
                        // on.
                        if(switchButton.isChecked()) switchSim(validCardResponse.result.get(position).sid);
                    }
                });
            }
            // Picasso loads the card image asynchronously into the row's ImageView.
            Picasso.with(SimcardInfoActivity.this).load(validCardResponse.result.get(position).image).into(imageView);
            sidTV.setText(validCardResponse.result.get(position).sid);

            return convertView;
        }
    }

    /**
     * Uses the same row layout as the current-card list, but without any switch interaction.
     */
    class ExpiredCardAdapter extends BaseAdapter {
        LayoutInflater inflater;
        public ExpiredCardAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reports 0 rows until history has loaded.
            return  expiredCardResponse != null ? expiredCardResponse.result.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) convertView = inflater.inflate(R.layout.simcard_info_listview,parent,false);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.simcard_info_listview_card);
            TextView textView = (TextView)convertView.findViewById(R.id.simcard_info_listview_sid);
            Switch switchButton = (Switch)convertView.findViewById(R.id.simcard_info_listview_switch);
            Picasso.with(SimcardInfoActivity.this).load(expiredCardResponse.result.get(position).image).into(imageView);
            textView.setText(expiredCardResponse.result.get(position).sid);
            // INVISIBLE hides the switch but keeps its space in the row layout.
            switchButton.setVisibility(View.INVISIBLE);
            return convertView;
        }
    }

}
