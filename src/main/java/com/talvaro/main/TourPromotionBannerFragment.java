/*
 * A fragment that shows blog posts in four fixed slots of one layout. The four parallel ID arrays
 * map post index i to its image, title, rating and button views. updateDataAndView, run from
 * onActivityCreated, fills the slots in list order. It then attaches click handlers that log the
 * tap to Flurry and open PostDetailActivity for that post.
 */
package com.talvaro.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.talvaro.R;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.model.receivefromserver.BlogPost;
import com.talvaro.model.receivefromserver.FlurryLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TourPromotionBannerFragment extends Fragment {
    /**
     * Slot i uses element i of each of these four arrays; slots past the end of the list are not
     * touched.
     */
    int[] tourPromotionImage = {
            R.id.tourPromoImage1, R.id.tourPromoImage2, R.id.tourPromoImage3, R.id.tourPromoImage4
    };
    int[] tourPromotionTitle = {
            R.id.tourPromoTitle1, R.id.tourPromoTitle2, R.id.tourPromoTitle3, R.id.tourPromoTitle4
    };
    int[] tourPromotionRate = {
            R.id.tourPromoRate1, R.id.tourPromoRate2, R.id.tourPromoRate3, R.id.tourPromoRate4
    };
    int[] button = {
            R.id.bloggerSearchBtn1, R.id.bloggerSearchBtn2, R.id.bloggerSearchBtn3,R.id.bloggerSearchBtn4
    };
    /**
     * Supplied by the constructor and read again at tap time by the click handlers.
     */
    ArrayList<BlogPost> blogPostList;

    public TourPromotionBannerFragment() {
        // An empty list makes the fill loop run zero times, leaving every slot as the layout
        // defines it.
        blogPostList = new ArrayList<BlogPost>();
    }

    public TourPromotionBannerFragment(ArrayList<BlogPost> blogPostListAction) {
        blogPostList = blogPostListAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.tour_promotion_banner_fragment, null);
    }

    public void updateDataAndView() {
        for (int i = 0; i < blogPostList.size(); i++) {
            BlogPost blog = blogPostList.get(i);
            ImageView image = (ImageView) getView().findViewById(tourPromotionImage[i]);
            HelperFunction.loadImageViewFromInternet(image, blog.image1, R.drawable.placeholder_isim_small);

            TextView title = (TextView) getView().findViewById(tourPromotionTitle[i]);
            // The title is set only when non-empty; otherwise the slot keeps its layout text.
            if (blogPostList.get(i) != null && !blogPostList.get(i).title.equals(""))
                title.setText(blogPostList.get(i).title);

            TextView rate = (TextView) getView().findViewById(tourPromotionRate[i]);
            // The count is turned into text by string concatenation, so 12 shows as "12".
            rate.setText(blogPostList.get(i).favouriteCount + "");

            // A final copy of the index is needed by the anonymous listener, which fetches the
            // post from the list when it is tapped.
            final int num = i;
            getView().findViewById(button[i]).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BlogPost eachData = blogPostList.get(num);
                    addFlurry(eachData.blogPostId+"", eachData.title);
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    // The post's blogPostId is sent under the "bloggerId" key, alongside type 1
                    // and the title.
                    intent.putExtra("type", 1);
                    intent.putExtra("bloggerId", eachData.blogPostId);
                    intent.putExtra("title", eachData.title);
                    startActivity(intent);
                }
            });
        }
    }

    public void addFlurry(String blogPostId, String title){
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("view", FlurryLog.OnClickAction_TravelPromotion.getVal());
        mapData.put("bloggerId", blogPostId);
        mapData.put("title", title);

        if (TalvaRoApplication.user != null && TalvaRoApplication.user.userId > 0)
            mapData.put("userID", TalvaRoApplication.user.userId + "");

        // Every event from this fragment carries the home-page location tag.
        mapData.put("location", FlurryLog.Location_HomePage.getVal());

        FlurryAgent.logEvent("Click Action", mapData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        updateDataAndView();
    }
}
