/*
 * Shows the branch search form, with a keyword box and its suggestion list, a district-then-area
 * location picker, a nearby button and a rotating advertisement banner, and starts
 * BranchListActivity with the chosen criteria. onCreate wires the views, builds the two
 * ChoiceSpinners, fills the keyword suggestions from the configuration and requests advertisements
 * for the banner. navigateBack is the submit path for both the search button and the keyboard
 * action, and it turns the spinners' current choices into ids. Selecting a district resets and
 * refills the area spinner, so an area choice always belongs to the district shown.
 */
package com.talvaro.main.branch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.api.model.Area;
import com.talvaro.api.model.District;
import com.talvaro.api.response.AdvertisementResponse;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.ui.ChoiceSpinner;
import com.talvaro.ui.advertisement.AdBannerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends CustomActionBarActivity implements TextSupplier {

    private ChoiceSpinner recommendationSpinner;
    private ChoiceSpinner districtSpinner;
    private ChoiceSpinner areaSpinner;
    private AutoCompleteTextView keywordEditText;
    private ArrayList<String> keywords;
    private LinearLayout nearbyButton;
    private Button searchButton;
    private LinearLayout locationLayout;
    private LinearLayout recommendationLayout;
    private TextView locationText;
    private AdBannerView adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isMemoryPreserved is false, the app is restarted and onCreate returns before any
        // view is set or any field is assigned.
        if(!isMemoryPreserved()){
            restartApplication();
            return;
        }
        setContentView(R.layout.branch_search_activity);
        setActionBarTitle(getString(R.string.search_title));

        keywordEditText = (AutoCompleteTextView) findViewById(R.id.search_keyword_edittext);
        searchButton = (Button) findViewById(R.id.search_search_button);
        adBanner = (AdBannerView) findViewById(R.id.search_bottom_adbanner);

        locationLayout = (LinearLayout) findViewById(R.id.search_location_layout);
        locationText = (TextView) findViewById(R.id.search_location_choice);
        // Tapping the location row opens the district picker; districtSpinner is created by
        // setupLocationSpinners just below, before any tap can arrive.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtSpinner.performClick();
            }
        });
        setupLocationSpinners();

        recommendationLayout = (LinearLayout) findViewById(R.id.search_recommendation_layout);
        recommendationSpinner = (ChoiceSpinner) findViewById(R.id.search_recommendation_choicespinner);
        recommendationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        nearbyButton = (LinearLayout) findViewById(R.id.search_nearby_button);
        nearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choice index 0 of the recommendation spinner starts the nearby list with -1 for
                // both coordinates; any other choice passes the latitude and longitude from
                // getLocation.
                if(recommendationSpinner.getChoiceIndex()==0){
                    BranchListActivity.startNearby(SearchActivity.this, -1, -1);
                }else{
                    BranchListActivity.startNearby(SearchActivity.this, getLocation().getLatitude(), getLocation().getLongitude());
                }

                AnalyticsTracker.getInstance(SearchActivity.this).newEvent()
                        .setAction("Click")
                        .setCategory("App Content")
                        .setLabel("btn_nearby_shops")
                        .setDeviceId(getRegionStore().getRegionCode())
                        .setLanguage(getLanguage())
                        .setUserProfile(getUserProfile())
                        .setSession(getAppState().getDataPlan())
                        .send();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        setupKeywordInput();

        loadAdvertisements();
    }

    public void navigateBack(){

        String word = keywordEditText.getText().toString();
        // These -1 values are what gets passed on when no specific area is chosen.
        int district = -1;
        int area = -1;

        String regionString = "";


        // Index 0 is the all-region entry added in setupLocationSpinners. A district only yields
        // ids once an area is also chosen; with a district but no area, both ids stay -1 and
        // regionString stays empty. The region string joins the district and area names with no
        // separator.
        if(districtSpinner.getChoiceIndex()==0){
            regionString = getString(R.string.search_allregion);
        }else{
            if(areaSpinner.getChoiceObject()!=null){
                district =  ((District) districtSpinner.getChoiceObject()).districtMasterId;
                area	=	((Area) areaSpinner.getChoiceObject()).areaMasterId;
                regionString = ((District) districtSpinner.getChoiceObject()).name + ((Area) areaSpinner.getChoiceObject()).name;
            }
        }

        // The only combination refused is an empty keyword with all regions; an empty keyword with
        // a district chosen still searches, with ids -1 if no area was picked.
        if(word.isEmpty() && districtSpinner.getChoiceIndex()==0){
            Toast.makeText(this, getString(R.string.search_cannot_empty), Toast.LENGTH_SHORT).show();
        }else{
            // The event is sent before the search starts; its item id is the area id as text, so
            // it is -1 when no area is chosen.
            AnalyticsTracker.getInstance(this).newEvent()
                    .setAction("Click")
                    .setCategory("App Content")
                    .setLabel("btn_shop_search")
                    .setDeviceId(getRegionStore().getRegionCode())
                    .setUserProfile(getUserProfile())
                    .setSession(getAppState().getDataPlan())
                    .setLanguage(getLanguage())
                    .setItemId(area + "")
                    .setItemDetail(regionString)
                    .send();
            // The keyword is URL-encoded as UTF-8 before it is handed on, so a space becomes + and
            // non-ASCII letters become percent escapes; every Java platform must support UTF-8, so
            // the catch is not expected to run.
            try {
                BranchListActivity.startSearch(this, URLEncoder.encode(word, "UTF-8"), area, district);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This runs while the keywords field is still null; the adapters read that field only at use
     * time, so suggestions appear once it is filled further down.
     */
    @SuppressLint("ClickableViewAccessibility")
    //Search keyword hotspots
    public void setupKeywordInput(){



        keywordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit, a fresh adapter over the filled keyword list replaces the old
                // one and the threshold is set again.
                KeywordAdapter adapter = new KeywordAdapter(SearchActivity.this, keywords);
                keywordEditText.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                keywordEditText.setThreshold(0);
            }
        });


        KeywordAdapter adapter = new KeywordAdapter(this, keywords);
        keywordEditText.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        keywordEditText.setThreshold(0);
        // Each touch forces the suggestion dropdown open; returning false lets the field still
        // handle the touch for focus and cursor placement.
        keywordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keywordEditText.showDropDown();
                return false;
            }
        });

        // The list is created here, after both adapter setups above have already captured a null
        // reference.
        keywords = new ArrayList<String>();

        // The configuration value is split on commas and empty pieces are dropped, so a,,b, yields
        // a and b.
        if(getConfiguration("hot_searching_keyword")!=null){
            String[] keywordsStr = getConfiguration("hot_searching_keyword").split(",");
            for(int i=0; i<keywordsStr.length; i++){
                if(keywordsStr[i]!=null && keywordsStr[i].length()>0){
                    keywords.add(keywordsStr[i]);
                }
            }
        }




        // Any editor action, such as the keyboard's search key, submits the form; returning false
        // leaves the event unconsumed, so the default handling also runs.
        keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                navigateBack();
                return false;
            }
        });


    }

    @Override
    public String getText() {
        return null;
    }



    /**
     * Both spinners are created in code rather than found in the layout, and they are opened here
     * through performClick.
     */
    private void setupLocationSpinners(){
        districtSpinner = new ChoiceSpinner(SearchActivity.this);
        areaSpinner = new ChoiceSpinner(SearchActivity.this);

        // The first entry is a District with only its name set, and it stands for all regions,
        // which is why index 0 means no district filter in the rest of this class.
        List<District> allDistricts = new ArrayList<District>();
        District allregion = new District();
        allregion.name = getString(R.string.search_allregion);
        allDistricts.add(allregion);
        allDistricts.addAll(getRemoteConfig().districtDTOList);
        districtSpinner.setContentList(allDistricts);

        districtSpinner.setChoiceSpinnerController(new ChoiceSpinner.ChoiceSpinnerController() {
            @Override
            public String getTitle(Object object) {
                return ((District)object).name;
            }

            @Override
            public String getSubtitle(Object object) {
                return ((District)object).name;
            }

            @Override
            public String getDefaultText() {
                return "";
            }

            @Override
            public void onItemSelected(int index, Object object) {
                // The area choice is cleared before the area list changes, so navigateBack cannot
                // read an area left over from the previous district. Choosing a real district
                // opens the area picker at once, chaining the two picks.
                areaSpinner.setChoice(-1);
                if(index==0){
                    locationText.setText(getString(R.string.search_allregion));
                    areaSpinner.setContentList(null);
                }else{
                    locationText.setText(((District) object).name);
                    areaSpinner.setContentList(((District) object).areaDTOList);
                    areaSpinner.performClick();
                }
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        });
        districtSpinner.setChoice(0);

        areaSpinner.setChoiceSpinnerController(new ChoiceSpinner.ChoiceSpinnerController() {
            @Override
            public String getTitle(Object object) {
                return ((Area)object).name;
            }

            @Override
            public String getSubtitle(Object object) {
                return ((Area)object).name;
            }

            @Override
            public String getDefaultText() {
                return "";
            }

            @Override
            public void onItemSelected(int index, Object object) {
                // The label joins district and area names with a space, so district A and area B
                // show as A B.
                String districtName = ((District) districtSpinner.getChoiceObject()).name;
                String areaName = ((Area)object).name;
                locationText.setText(districtName + " " + areaName);
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        });

    }

    @Override
    public void onResume(){

        // The screen view is reported before super.onResume, and the banner resumes scrolling each
        // time the activity returns to the front; onPause stops it again.
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Search Form")
                .send();

        super.onResume();
        adBanner.startAutoScroll();
    }

    @Override
    public void onPause(){
        super.onPause();
        adBanner.stopAutoScroll();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The null check covers the case where onCreate returned early, before adBanner was
        // assigned.
        if(adBanner!=null) adBanner.stopAutoScroll();
    }

    private void loadAdvertisements(){
        // sid stays empty unless the data plan, its result and its sid are all present.
        String sid = "";
        if(getAppState().getDataPlan()!=null && getAppState().getDataPlan().result!=null && getAppState().getDataPlan().result.sid!=null){
            sid = getAppState().getDataPlan().result.sid;
        }
        ApiClient.getAdvertisement(this, getLanguage(), getRegionStore().getRegionCode(), "SRF", sid, new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String rawJson) {

                final AdvertisementResponse adResponse = (AdvertisementResponse) response;
                // The banner is made visible only when the response holds at least one rotating
                // advertisement; otherwise it keeps the visibility it has from the layout.
                if(adResponse.result != null && adResponse.result.rotateAdvertisementList != null && adResponse.result.rotateAdvertisementList.size() > 0){
                    adBanner.setVisibility(View.VISIBLE);
                    adBanner.setAdBannerListener(new AdBannerView.BannerListener() {
                        @Override
                        public void onBannerShown(Advertisement ad) {
                            // The position sent to analytics is the ad's index in the response
                            // list, looked up by adid.
                            int index = findAdIndex(adResponse.result.rotateAdvertisementList, ad);
                            AnalyticsTracker.getInstance(SearchActivity.this).newEvent()
                                    .setAction("View")
                                    .setCategory("Advertisement")
                                    .setLabel("rotate")
                                    .setDeviceId(getRegionStore().getRegionCode())
                                    .setLanguage(getLanguage())
                                    .setUserProfile(getUserProfile())
                                    .setSession(getAppState().getDataPlan())
                                    .setItemPosition((index) + "")
                                    .setItemName(ad.name)
                                    .setItemDetail("O")
                                    .setItemId("" + ad.adid)
                                    .send();
                        }

                        @Override
                        public void onBannerClicked(Advertisement ad) {
                            int index = findAdIndex(adResponse.result.rotateAdvertisementList, ad);
                            AnalyticsTracker.getInstance(SearchActivity.this).newEvent()
                                    .setAction("Click")
                                    .setCategory("Advertisement")
                                    .setLabel("rotate")
                                    .setDeviceId(getRegionStore().getRegionCode())
                                    .setLanguage(getLanguage())
                                    .setUserProfile(getUserProfile())
                                    .setSession(getAppState().getDataPlan())
                                    .setItemPosition((index) + "")
                                    .setItemName(ad.name)
                                    .setItemDetail("O")
                                    .setItemId("" + ad.adid)
                                    .send();

                            // After the click is logged, the ad is routed with this screen's
                            // source labels.
                            UrlSchemeRouter.routeAdvertisement(SearchActivity.this, ad, "Advertisement", "rotate", "L", "Search Form", "");
                        }
                    });

                    adBanner.setLoopingBanner(adResponse.result.rotateAdvertisementList);
                    adBanner.startAutoScroll();
                }
            }

            @Override
            public void onError(String message, int code) {

            }
        });
    }

    /**
     * Returns the index of the first ad whose adid matches; for example, adids 7, 9, 12 with ad 9
     * give 1. Null inputs or no match give 0, the same value as a match at the first position.
     */
    private int findAdIndex(List<Advertisement> list, Advertisement ad){
        int index = 0;
        if(list == null || ad == null) return index;
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).adid == ad.adid){
                index = i;
                break;
            }
        }
        return index;
    }

    // Reads the activity's current keyword list, which is filled after the first adapter is created
    public class KeywordAdapter extends ArrayAdapter {
        public class ViewHolder {
            public TextView textView;
        }

        private LayoutInflater inflater = null;
        ArrayList <String> keywords;

        /**
         * Returns the keyword string at that position in the activity's list.
         */
        public Object getItem (int position) {
            return getKeyword(position);
        }

        public KeywordAdapter (Context context, ArrayList<String> dataset) {
            super (context, 0, dataset);
            inflater = LayoutInflater.from(context);
            this.keywords = dataset;
        }

        /**
         * The dataset given to the constructor is stored and passed to ArrayAdapter, but getCount,
         * getKeyword and getView read the outer keywords field instead.
         */
        public int getCount() {
            return SearchActivity.this.keywords.size();
        }

        public String getKeyword (int position) {
            return SearchActivity.this.keywords.get(position);
        }

        public long getItemId(int position) {
            return 	position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a cell is inflated and its TextView is cached in a ViewHolder tag
            // only when no convertView is offered.
            if (convertView == null) {
                holder = new ViewHolder ();
                convertView =  inflater.inflate(R.layout.branch_search_keyword_cell, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.search_suggestion_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(SearchActivity.this.keywords.get(position));


            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
