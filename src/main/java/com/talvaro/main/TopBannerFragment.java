/*
 * A fragment that shows one banner image and reacts to taps on it, set up by whichever constructor
 * argument it got: a highlight promotion, a plain image URL or a rolling advertisement. Once the
 * activity is created, updateDataAndView checks these three in that order and uses the first
 * non-null one. It loads that image into the inflated layout and attaches a click handler. A
 * highlight tap may post a SIM recharge and then goes through the in-app schema handler, while URL
 * and rolling-ad taps open FullScreenAdvertisementActivity. Taps are logged to Flurry, with the
 * user ID when there is a logged-in user.
 */
package com.talvaro.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.talvaro.R;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.FlurryLog;
import com.talvaro.model.receivefromserver.HighlightPromotion;
import com.talvaro.model.receivefromserver.RollingAdvertisementList;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class TopBannerFragment extends Fragment {
    /**
     * Each constructor that takes an argument sets exactly one of these three fields and leaves
     * the other two null.
     */
    HighlightPromotion highlightPromotion;
    RollingAdvertisementList rollingAd;
    String imageUrl;

    /**
     * With all three fields null, updateDataAndView matches no branch, so the image gets no
     * content and no click handler.
     */
    public TopBannerFragment() {
    }

    public TopBannerFragment(HighlightPromotion highlightPromotionFunction) {
        highlightPromotion = highlightPromotionFunction;
    }

    public TopBannerFragment(String url) {
        imageUrl = url;
    }

    public TopBannerFragment(RollingAdvertisementList rotationBanner) {
        rollingAd = rotationBanner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent, and later steps reach it only through getView().
        return View.inflate(getActivity(), R.layout.topbanner_fragment, null);
    }

    /**
     * Logs a "Click Action" event tagged as a small banner ad. userID is added only for a non-null
     * user with a positive ID, so guests and users with ID 0 are logged without it.
     */
    public void addFlurryForBannerSmall(String advertisementID) {
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("view", FlurryLog.OnClickAction_Advertisement_AdBannerSmall.getVal());
        mapData.put("advertisementID", advertisementID);
        if (TalvaRoApplication.user != null && TalvaRoApplication.user.userId > 0) {
            mapData.put("userID", TalvaRoApplication.user.userId + "");
        }
        FlurryAgent.logEvent("Click Action", mapData);

    }

    /**
     * Same event shape as addFlurryForBannerSmall; only the "view" tag differs.
     */
    public void addFlurryForHighlightBanner(String advertisementID) {
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("view", FlurryLog.OnClickAction_Advertisement_HighlightPromotion.getVal());
        mapData.put("advertisementID", advertisementID);
        if (TalvaRoApplication.user != null && TalvaRoApplication.user.userId > 0) {
            mapData.put("userID", TalvaRoApplication.user.userId + "");
        }
        FlurryAgent.logEvent("Click Action", mapData);

    }

    public void updateDataAndView(){
        // getView() is non-null only after onCreateView, which onActivityCreated guarantees before
        // calling this method.
        final ImageView bannerImage = (ImageView) getView().findViewById(R.id.topBannerImage);
        if(highlightPromotion!=null) {
            // This branch passes 0 as the third argument, where the rolling-ad branch passes a
            // placeholder drawable.
            HelperFunction.loadImageViewFromInternet(bannerImage, highlightPromotion.image, 0);
            // The sponsor icon is shown only for positive credit; otherwise it keeps its state
            // from the layout.
            if(highlightPromotion.credit>0)
                getView().findViewById(R.id.sponsorIcon).setVisibility(View.VISIBLE);

            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A recharge is posted only when credit is positive and a non-empty SIM ICCID
                    // is known. For example, credit 5 with an ICCID set posts credit 5, while
                    // credit 0 skips straight to the schema handling.
                    if (highlightPromotion.credit > 0 && TalvaRoApplication.simCardData != null && TalvaRoApplication.simCardData.iccid != null && !TalvaRoApplication.simCardData.iccid.equals("")) {
                        // credit user's account
                        addFlurryForHighlightBanner(highlightPromotion.highlightPromotionId + "");
                        RequestParams rp = new RequestParams();
                        rp.put("credit", highlightPromotion.credit);
                        rp.put("iccid", TalvaRoApplication.simCardData.iccid);
                        // The navigation below does not depend on this handler; onSuccess only
                        // writes a debug log and onFailure does nothing.
                        NetworkConnect.post("/simCard/recharge", rp, new ConnectionResponseHandler() {

                            @Override
                            public void onSuccess(Object obj) {
                                if(GlobalSettings.debugMsg)
                                    Log.e("", "success recharge " + highlightPromotion.credit);
                            }

                            @Override
                            public void onFailure(String errorTitle, String errorMsg) {

                            }
                        }, "");
                    }

                    // Runs on every tap, whether or not a recharge was posted, and passes the
                    // promotion's credit along.
                    HelperFunction.inAppSchemaHandling("", highlightPromotion.interanlUrl, getActivity(), highlightPromotion.credit);
                }
            });
        } else if (imageUrl != null){
            // The title is hidden for URL and rolling-ad banners but left as is for highlight
            // promotions.
            getView().findViewById(R.id.topBannerTitle).setVisibility(View.GONE);
            HelperFunction.loadImageViewFromInternet(bannerImage, imageUrl, 0);
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FullScreenAdvertisementActivity.class);
                    // A credit of -1 is sent for plain URL banners; this branch sends no urlSchema
                    // extra, unlike the rolling-ad branch.
                    intent.putExtra("credit", -1);
                    intent.putExtra("image", imageUrl);
                    intent.putExtra("noZoom", false);
                    startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, 0);
                }
            });
        } else if (rollingAd != null) {
            getView().findViewById(R.id.topBannerTitle).setVisibility(View.GONE);
            if (rollingAd.credit > 0)
                getView().findViewById(R.id.sponsorIcon).setVisibility(View.VISIBLE);
            // Unlike the other branches, this one supplies the small placeholder drawable while
            // the image loads.
            HelperFunction.loadImageViewFromInternet(bannerImage, rollingAd.image, R.drawable.placeholder_isim_large);
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FullScreenAdvertisementActivity.class);
                    intent.putExtra("credit", rollingAd.credit);
                    // The full-screen view gets popUpImage, not the banner image loaded above.
                    intent.putExtra("image", rollingAd.popUpImage);
                    intent.putExtra("urlSchema", "");
                    // The Flurry event is logged before the activity starts.
                    addFlurryForBannerSmall(rollingAd.rollingAdvertisementId+"");
                    intent.putExtra("noZoom", false);
                    startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, 0);

                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Filling the view here ensures onCreateView has already produced it.
        updateDataAndView();
    }
}
