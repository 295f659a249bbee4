/*
 * A custom FrameLayout that shows one region's data usage as a circular meter with a percentage
 * label, a usage-amount label and a sponsor image that zooms in and out. Construction inflates the
 * layout and reads the list of accepted region codes once from stored zone data. Callers supply
 * usage data with setDataUsage and an ad with setSponsorAD, then call loadRegion, which resets the
 * view and animates the meter from zero to the reported percentage. One Handler holds every
 * delayed sponsor step, and reset clears it so timers left from a previous region never fire.
 * Events go out through DataUsageCallback when one is set.
 */
package com.talvaro.ui.datausage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.api.response.DataPlanResponse;
import com.talvaro.helper.DimenUtil;
import com.talvaro.helper.LanguageManager;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.RegionStore;
import com.talvaro.ui.CircularSeekBar;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class DataUsageView extends FrameLayout {
    private LayoutInflater inflater;
    private TextView percentageText;
    private CircularSeekBar seekBar;
    private RegionStore settings;
    private TextView usageDataText;
    private DataUsageCallback callback;
    /**
     * Built once in init; loadRegion ignores any code that is not in this list.
     */
    private List<String> regionCodes;

    private CircularImageView sponsorImage;
    private RelativeLayout sponsorLayout;
    private Advertisement sponsorAd;

    private DataPlanResponse usageData;
    private String currentRegionCode;
    /**
     * Shared by all delayed sponsor tasks, so removeCallbacksAndMessages(null) in reset cancels
     * every one of them at once.
     */
    private Handler handler;

    /**
     * Kept so reset can cancel a fill animation that is still running.
     */
    private ObjectAnimator progressAnimator;

    public DataUsageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DataUsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DataUsageView(Context context) {
        super(context);
        init();
    }

    public void setDataUsageViewCallback(DataUsageCallback callback) {
        this.callback = callback;
    }

    /**
     * Holds the region of the last accepted loadRegion call and is null before the first one.
     */
    public String getCurrengMeterRegionCode() {
        return currentRegionCode;
    }

    /**
     * Each constructor calls this, so zone codes and views are ready before any other method runs.
     */
    public void init() {
        settings = RegionStore.getInstance(getContext());
        List<String> regionCodeList = new ArrayList<String>();
        // Copies the nzCode of each zone result in order into the accepted-code list.
        for (int i = 0; i < AppPreferences.getInstance(getContext()).getZoneResponse().result.size(); i++) {
            regionCodeList.add(AppPreferences.getInstance(getContext()).getZoneResponse().result.get(i).nzCode);
        }
        regionCodes = regionCodeList;
        inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.data_usage_item, null);
        percentageText = (TextView) view.findViewById(R.id.datausage_item_dataPercentage);
        seekBar = (CircularSeekBar) view.findViewById(R.id.datausage_item_progressbar);
        sponsorImage = (CircularImageView) view.findViewById(R.id.datausage_item_sponsorImage);
        sponsorLayout = (RelativeLayout) view.findViewById(R.id.datausage_item_sponsorImage_layout);
        usageDataText = (TextView) view.findViewById(R.id.datausage_item_usageDataValue);
        handler = new Handler();


        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The bar is display only; touch input is turned off and progress changes come from code.
        seekBar.setEnabled(false);
        seekBar.setIsTouchEnabled(false);
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            // Keeps the label in step with the bar, so progress 42 shows "42%".
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                percentageText.setText(progress + "%");
            }
        });
        // A maximum of 100 lets the percentage from the usage data be used as progress directly.
        seekBar.setMax(100);
        seekBar.setCircleProgressColor(0xffbed62f);
        seekBar.setCircleColor(0x50ffffff);
        seekBar.setPointerColor(0xff6ebe0c);
        seekBar.setPointerHaloColor(0xffbed62f);
        seekBar.setPointerHaloWidth(DimenUtil.dpToPx(5, getContext()));
        // Languages other than EN get a smaller pointer text size.
        if (LanguageManager.getInstance(getContext()).getLanguage().equals("EN")) {
            seekBar.setPointerTextSize(DimenUtil.spToPx(14, getContext()));
        } else {
            seekBar.setPointerTextSize(DimenUtil.spToPx(10, getContext()));
        }
        seekBar.setPointerRadius(DimenUtil.dpToPx(15, getContext()));

        // Tapping toggles the sponsor: a visible image zooms out and the click is reported, a
        // hidden one zooms back in without auto-hide. Nothing happens when no ad is set.
        sponsorLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (sponsorAd != null) {
                    if (sponsorImage.getVisibility() == View.VISIBLE) {
                        hideSponsor(false);
                        if (callback != null) {
                            callback.onSponsorClicked(currentRegionCode, sponsorAd);
                        }
                    } else {
                        showSponsor(false, false);
                    }
                }
            }
        });
    }

    public void setDataUsage(DataPlanResponse usageData) {
        this.usageData = usageData;
    }

    /**
     * Does nothing unless setDataUsage was called first and the code is one of the accepted region
     * codes.
     */
    public void loadRegion(String regionCode) {
        if (regionCodes.contains(regionCode) && usageData != null) {
            reset();

            currentRegionCode = regionCode;
            String usageText = "";
            if (!AppPreferences.getInstance(getContext()).getZoneName(currentRegionCode).equals("")) {
                AppPreferences.getInstance(getContext()).getZoneName(currentRegionCode);
            }
            // The usage text passed to the callback is the region's zone code and stays empty when
            // none is stored.
            if (!AppPreferences.getInstance(getContext()).getZoneCode(currentRegionCode).equals("")) {
                usageText = AppPreferences.getInstance(getContext()).getZoneCode(currentRegionCode);
            }

            seekBar.invalidate();
            percentageText.setText("0%");


            if (callback != null) {
                callback.onUsageTextChanged(usageText);
            }

            if (usageData != null) {
                if (usageData.result != null) {
                    // Animates progress from 0 to the reported percentage over 800 ms; a value of
                    // 75 fills the meter to 75 in 0.8 seconds.
                    progressAnimator = ObjectAnimator.ofInt(seekBar, "progress", 0, usageData.result.percentage);
                    progressAnimator.setDuration(800);
                    progressAnimator.start();
                }

                usageDataText.setVisibility(View.VISIBLE);
                // Falls back to "0" plus the MB string when the result is missing or its data text
                // is empty.
                if (usageData.result != null && !usageData.result.data.equals("")) {
                    usageDataText.setText(usageData.result.data);
                } else {
                    usageDataText.setText("0" + getContext().getString(R.string.datausage_MB));
                }
            } else {
                usageDataText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the view to its empty state between regions. The immediate hide also fires
     * onSponsorHidden.
     */
    public void reset() {
        percentageText.setText("0%");
        seekBar.clearAnimation();
        seekBar.setProgress(0);
        hideSponsor(true);

        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        // Dropping pending tasks can also drop a scheduled re-enable, so the layout is enabled
        // again right after.
        handler.removeCallbacksAndMessages(null);
        sponsorLayout.setEnabled(true);

        usageDataText.setVisibility(View.INVISIBLE);
    }


    public void setSponsorAD(Advertisement sponsorAd) {
        this.sponsorAd = sponsorAd;
    }

    /**
     * With skipAnimation the image is only made visible, the layout's enabled state is left as it
     * is, and autoHide has no effect. onSponsorShown fires in both cases.
     */
    public void showSponsor(boolean skipAnimation, final boolean autoHide) {
        if (sponsorAd != null) {
            sponsorImage.setVisibility(View.VISIBLE);
            NetworkHelper.loadImageWithPlaceholder(getContext(), sponsorAd.image, sponsorImage, R.drawable.placeholder_isim_circular);

            if (!skipAnimation) {
                // Blocks taps during the 500 ms zoom. With autoHide the layout stays disabled
                // until the hide at 3000 ms, whose own step re-enables it at 3500 ms.
                sponsorLayout.setEnabled(false);
                YoYo.with(Techniques.ZoomIn).delay(0).duration(500).playOn(sponsorImage);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!autoHide) {
                            sponsorLayout.setEnabled(true);
                        }
                    }
                }, 500);
                if (autoHide) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            hideSponsor(false);
                        }
                    }, 3000);
                }
            }

            if (callback != null) {
                callback.onSponsorShown(currentRegionCode, sponsorAd);
            }
        }
    }

    /**
     * With immediate set, only visibility changes. Otherwise the image zooms out for 500 ms, then
     * turns invisible and taps are enabled again. The callback fires at once in both cases, before
     * any animation ends.
     */
    public void hideSponsor(boolean immediate) {
        if (immediate) {
            sponsorImage.setVisibility(View.INVISIBLE);
        } else {
            sponsorLayout.setEnabled(false);
            YoYo.with(Techniques.ZoomOut).delay(0).duration(500).playOn(sponsorImage);
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (sponsorImage != null) {
                        sponsorImage.setVisibility(View.INVISIBLE);
                    }
                    sponsorLayout.setEnabled(true);
                }
            }, 500);
        }

        if (callback != null) {
            callback.onSponsorHidden();
        }
    }

    /**
     * Set through setDataUsageViewCallback; every call is skipped while it is null.
     */
    public static interface DataUsageCallback {
        void onSponsorHidden();

        void onUsageTextChanged(String str);

        void onSponsorShown(String regionCode, Advertisement ad);

        void onSponsorClicked(String regionCode, Advertisement ad);
    }
}
