package com.talvaro.ui.advertisement;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvaro.api.model.Advertisement;
import com.talvaro.helper.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertisement banner. It shows one advertisement image at a time; a looping banner moves on to
 * the next advertisement every few seconds while auto scroll runs. Each advertisement put on
 * screen is reported to onBannerShown, and a tap reports the one showing to onBannerClicked.
 */
public class AdBannerView extends ImageView {
    private static final int SCROLL_INTERVAL_MILLIS = 5000;

    private Handler handler;
    private List<Advertisement> advertisements;
    private int currentIndex;
    private BannerListener listener;

    private Runnable showNext = new Runnable() {
        public void run() {
            showBanner((currentIndex + 1) % advertisements.size());
            handler.postDelayed(this, SCROLL_INTERVAL_MILLIS);
        }
    };

    public AdBannerView(Context context) {
        super(context);
        init();
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new Handler();
        setAdjustViewBounds(true);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (advertisements != null && advertisements.size() > 0) {
                    listener.onBannerClicked(advertisements.get(currentIndex));
                }
            }
        });
    }

    /**
     * Gives the banner a fixed width and height; wrapWidth or wrapHeight leaves that side to the
     * image instead.
     */
    public void setSize(int width, int height, boolean wrapWidth, boolean wrapHeight) {
        int w = wrapWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
        int h = wrapHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        setLayoutParams(params);
    }

    public void setAdBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a single advertisement that does not rotate.
     */
    public void setFixedBanner(Advertisement advertisement) {
        stopAutoScroll();
        List<Advertisement> single = new ArrayList<Advertisement>();
        single.add(advertisement);
        advertisements = single;
        showBanner(0);
    }

    /**
     * Shows the first advertisement of the list; startAutoScroll then rotates through the rest.
     */
    public void setLoopingBanner(List<Advertisement> advertisements) {
        stopAutoScroll();
        this.advertisements = advertisements;
        if (advertisements.size() > 0) {
            showBanner(0);
        }
    }

    public void startAutoScroll() {
        handler.removeCallbacks(showNext);
        if (advertisements != null && advertisements.size() > 1) {
            handler.postDelayed(showNext, SCROLL_INTERVAL_MILLIS);
        }
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(showNext);
    }

    private void showBanner(int index) {
        currentIndex = index;
        Advertisement advertisement = advertisements.get(index);
        NetworkHelper.loadImage(getContext(), advertisement.image, this);
        listener.onBannerShown(advertisement);
    }

    public static interface BannerListener {
        void onBannerShown(Advertisement ad);

        void onBannerClicked(Advertisement ad);
    }
}
