/*
 * Shows a language picker with a tick on the current language, plus a rolling advertisement
 * banner. Picking a language applies it and requests general configuration for the new language.
 * Two seconds after the reply or failure, the host activity goes back to page 0, refreshes its
 * header and the progress dialog closes. The banner list from the server is kept once in
 * adListOrigin and repeated in adList, so the ViewPager seems endless; page positions map back to
 * a distinct ad by modulo adListOrigin.size(). A Handler moves the banner on one page every
 * bannerLoopTime seconds, and the lifecycle callbacks stop and restart it.
 */
package com.talvaro.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvaro.R;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.InternalMemory;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.Configuration;
import com.talvaro.model.receivefromserver.FlurryLog;
import com.talvaro.model.receivefromserver.RollingAdvertisementList;
import com.talvaro.objInterface.ConnectionResponseHandler;

import java.util.ArrayList;

public class LanguageFragment extends Fragment {
    /**
     * Both arrays are indexed by language code, so positions 0, 1 and 2 must match the codes and
     * the order of HelperFunction.localeLang.
     */
    int[] tick = new int[]{R.id.engTick,R.id.tcTick,R.id.scTick};
    int[] langBtn = new int[]{R.id.engBtnAction,R.id.tcBtnAction,R.id.scBtnAction};
    public ArrayList<RollingAdvertisementList> adList;
    public ViewPager bottomBannerViewPager;
    /**
     * Number of extra copies of the ad list appended in setLoopingBanner; with 3 ads the pager
     * holds 3 + 3 * 60 = 183 pages.
     */
    int bannerDulpicateSize = 60;
    /**
     * Seconds between automatic page advances, multiplied by 1000 wherever it is posted.
     */
    int bannerLoopTime = 5;
    /**
     * One entry per distinct ad, so impressionShown is tracked per ad rather than per pager page.
     */
    public ArrayList<RollingAdvertisementList> adListOrigin;
    Handler topBannerHandler;
    Runnable runnableTopBanner;
    ProgressDialog pd;

    /**
     * setViewData needs getView(), which exists once onCreateView has returned, so setup runs
     * here.
     */
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViewData();
        setActionBar();
    }

    public void onResume() {
        super.onResume();
        // While adList is still null, nothing is posted here; setAdBannerList posts the first tick
        // once data arrives. After setLoopingBanner the list has at least 61 entries, so a single
        // ad also passes the size check.
        if(adList != null && adList.size() > 1 && topBannerHandler != null)
            topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);
    }

    public void onPause() {
        super.onPause();
        // Stops the auto-advance while the fragment is not visible; onResume posts it again.
        if(adList != null && adList.size() > 1 && topBannerHandler != null)
            topBannerHandler.removeCallbacks(runnableTopBanner);
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the runnable does not run after the fragment is destroyed.
        if(adList != null && adList.size() > 1 && topBannerHandler != null)
            topBannerHandler.removeCallbacks(runnableTopBanner);
    }

    public void setViewData(){
        // The request is asynchronous. Its success path uses topBannerHandler, runnableTopBanner
        // and adListOrigin, which are only assigned at the end of this method.
        getRollingBannerData();
        int langCode;
        // A stored language of zero or more wins; a negative stored value falls back to
        // HelperFunction.getLanguage().
        if(InternalMemory.getIntData(InternalMemory.langKey) >= 0)
            langCode = InternalMemory.getIntData(InternalMemory.langKey);
        else
            langCode = HelperFunction.getLanguage();

        for(int i=0;i<tick.length;i++){
            ImageView tickImg = (ImageView) getView().findViewById(tick[i]);
            // Exactly one tick is shown for langCode 0, 1 or 2; any other value hides all three.
            if(i==langCode)
                tickImg.setVisibility(View.VISIBLE);
            else
                tickImg.setVisibility(View.GONE);
        }

        for(int i=0;i<langBtn.length;i++){
            // A final copy of the loop index, captured by the listener so each button keeps its
            // own code.
            final int langCodeNum = i;
            View view = (View) getView().findViewById(langBtn[i]);
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Stops the banner before the language change and the reload that follows it.
                    if(adList != null && adList.size() > 1 && topBannerHandler != null)
                        topBannerHandler.removeCallbacks(runnableTopBanner);
                    HelperFunction.changeLanguage(getActivity(), HelperFunction.localeLang[langCodeNum], langCodeNum);
                    pd = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.loading));
                    // Both the success and the failure path end in switchLanguage, which dismisses
                    // pd.
                    getGeneralInformationData();
                }
            });
        }

        //topBanner Handler
        topBannerHandler = new Handler();
        runnableTopBanner = new Runnable() {

            @Override
            public void run() {
                // Moves one page forward with animation; checkBannerRequirement may then jump back
                // without animation.
                bottomBannerViewPager.setCurrentItem(bottomBannerViewPager.getCurrentItem() + 1);
                checkBannerRequirement(bottomBannerViewPager.getCurrentItem());
                // Reposts itself, so the loop runs until removeCallbacks is called.
                topBannerHandler.postDelayed(this, bannerLoopTime * 1000);

                // With 4 ads and current item 122, 122 % 4 = 2 selects the third ad. The flag
                // limits logging to one impression per ad, and a negative id is never logged.
                if(!adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).impressionShown && adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).rollingAdvertisementId >= 0) {
                    HelperFunction.addAdvertisementImpressionData(adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).rollingAdvertisementId, FlurryLog.Type_AdBannerSmall.getVal(), FlurryLog.Location_Language.getVal());
                    adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).impressionShown = true;
                }
            }
        };
        // Starts empty; setLoopingBanner fills it when the banner data arrives.
        adListOrigin = new ArrayList<>();
    }

    /**
     * Waits 2000 ms, then returns the activity to page 0, refreshes its header and dismisses the
     * dialog.
     */
    public void switchLanguage(){
        Handler handler = new Handler();
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                // getActivity() is null if the fragment was detached during the delay; the page
                // and header calls are then skipped, but pd is still dismissed.
                if(LanguageFragment.this != null && (HomePageActivity)getActivity() != null){
                    ((HomePageActivity)getActivity()).setPage(0);
                    ((HomePageActivity) getActivity()).setHeaderView();
                }

                if (pd!= null)
                    pd.dismiss();
            }
        };
        handler.postDelayed(run, 2000);
    }

    /**
     * Keeps the auto-advance inside the copied range. With n ads the pager has 61n pages, and it
     * starts at 30n. Reaching 15n jumps to 40n, and reaching 50n jumps to 30n. Both targets are
     * multiples of n, so the same ad stays visible: with n = 4, page 60 jumps to 160, and both
     * give index 0.
     */
    public void checkBannerRequirement(int currentPosition){
        if(adListOrigin != null && currentPosition == adListOrigin.size() * 15){
            bottomBannerViewPager.setCurrentItem(adListOrigin.size() * 40, false);
        }else if(adListOrigin != null && currentPosition == adListOrigin.size() * 50){
            bottomBannerViewPager.setCurrentItem(adListOrigin.size() * 30, false);
        }
    }

    public void getGeneralInformationData(){
        try {
            // The installed version name becomes part of the request path after "A".
            String currentVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            NetworkConnect.getWithEncryption("/configuration/getGeneralInformation/" + HelperFunction.networkLangCode[HelperFunction.getLanguage()]+"/A" + currentVersion + "/", new ConnectionResponseHandler() {
                @Override
                public void onSuccess(Object obj) {
                    // Replaces the app-wide configuration; on failure the previous configuration
                    // is kept.
                    TalvaRoApplication.configuration = (Configuration) obj;
                    switchLanguage();
                }

                @Override
                public void onFailure(String errorTitle, String errorMsg) {
                    switchLanguage();
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, no request is sent and switchLanguage is not called.
            e.printStackTrace();
        }
    }

    public void setActionBar(){
        ((HomePageActivity)getActivity()).setActionBarSkin(false, 6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.language_fragment, null);
    }

    public void getRollingBannerData(){
        NetworkConnect.getWithEncryption("/advertisement/getRollingAdvertisementList", new ConnectionResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                // getView() is null when the view is gone before the reply arrives; the result is
                // then ignored.
                if(LanguageFragment.this != null && getView() != null) {
                    ((ProgressBar)getView().findViewById(R.id.pdSearch)).setVisibility(View.GONE);
                    adList = (ArrayList<RollingAdvertisementList>) obj;
                    // A null or empty list shows the placeholder instead of the banner.
                    if(adList != null && adList.size() > 0 )
                        setAdBannerList();
                    else
                        setPlaceHolder();
                }
            }

            @Override
            public void onFailure(String errorTitle, String errorMsg) {
                // On failure the spinner is hidden and the placeholder is shown, as for an empty
                // list.
                if(getView() != null) {
                    ((ProgressBar)getView().findViewById(R.id.pdSearch)).setVisibility(View.GONE);
                    setPlaceHolder();
                }
            }
        });
    }

    /**
     * Stores one copy in adListOrigin, then appends bannerDulpicateSize more copies to adList
     * after its own entries, so adList holds 61 × n items, for example 183 for n = 3.
     */
    public void setLoopingBanner(){
        for(int i=0; i<adList.size(); i++)
            adListOrigin.add(adList.get(i));

        for(int j=0; j<bannerDulpicateSize; j++) {
            for (int i = 0; i < adListOrigin.size(); i++) {
                adList.add(adListOrigin.get(i));
            }
        }
    }

    public void setAdBannerList(){
        if(adList != null && adList.size() > 0 )
            setLoopingBanner();

        // Uses the child fragment manager because each banner page is a fragment nested in this
        // one.
        RotationBannerAdapter banner = new RotationBannerAdapter(getChildFragmentManager());
        bottomBannerViewPager = (ViewPager) getView().findViewById(R.id.rollingBanner);
        bottomBannerViewPager.setAdapter(banner);
        // Starts in the middle at n * 60 / 2 = 30n, for example page 90 for 3 ads. 90 % 3 = 0
        // shows the first ad, with room to swipe both ways.
        bottomBannerViewPager.setCurrentItem(adListOrigin.size()*bannerDulpicateSize/2);

        // The page-change listener is attached further down, so the starting page's impression is
        // logged directly here.
        if(adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).rollingAdvertisementId >= 0) {
            HelperFunction.addAdvertisementImpressionData(adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).rollingAdvertisementId, FlurryLog.Type_AdBannerSmall.getVal(), FlurryLog.Location_Language.getVal());
            adListOrigin.get(bottomBannerViewPager.getCurrentItem() % adListOrigin.size()).impressionShown = true;
        }

        topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);

        bottomBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag cancels the pending advance. Release or cancel restarts the full delay,
                // so the next advance comes bannerLoopTime seconds after the last touch.
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    if(topBannerHandler != null)
                        topBannerHandler.removeCallbacks(runnableTopBanner);
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    topBannerHandler.removeCallbacks(runnableTopBanner);
                    topBannerHandler.postDelayed(runnableTopBanner, bannerLoopTime * 1000);
                }

                // Returning false leaves the touch to the ViewPager, so swiping still works.
                return false;
            }
        });

        bottomBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reached for manual swipes and automatic advances alike; the impressionShown
                // check keeps an ad from being logged twice.
                if(!adListOrigin.get(position % adListOrigin.size()).impressionShown && adListOrigin.get(position % adListOrigin.size()).rollingAdvertisementId >= 0) {
                    HelperFunction.addAdvertisementImpressionData(adListOrigin.get(position % adListOrigin.size()).rollingAdvertisementId, FlurryLog.Type_AdBannerSmall.getVal(), FlurryLog.Location_Language.getVal());
                    adListOrigin.get(position % adListOrigin.size()).impressionShown = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pages come from the repeated adList, and each position gets a new TopBannerFragment for its
     * entry.
     */
    private class RotationBannerAdapter extends FragmentStatePagerAdapter {

        public RotationBannerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new TopBannerFragment(adList.get(position));
        }

        @Override
        public int getCount() {
            return adList.size();
        }
    }

    public void setPlaceHolder(){
        bottomBannerViewPager = (ViewPager) getView().findViewById(R.id.rollingBanner);
        bottomBannerViewPager.setBackground(getResources().getDrawable(R.drawable.placeholder_isim_medium));
        // Pads each side by 20 scaled by screenDPI; with screenDPI 2.0 that is 40 px.
        bottomBannerViewPager.setPadding((int) (20*TalvaRoApplication.screenDPI),(int) (20*TalvaRoApplication.screenDPI),(int) (20*TalvaRoApplication.screenDPI),(int) (20*TalvaRoApplication.screenDPI));
    }
}
