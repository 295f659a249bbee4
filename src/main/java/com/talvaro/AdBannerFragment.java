package com.talvaro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.solrovel.Advertisement;
import com.talvaro.main.FullScreenAdvertisementActivity;
import com.solrovel.networkpackage.ClickAdData;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class AdBannerFragment extends Fragment implements View.OnClickListener, NetworkResponseListener {
    public int mNum;
    public Advertisement ad;
    
    /**
     * Create a new instance of AdBannerFragment for the given number and advertisement.
     */
    public static AdBannerFragment newInstance(int num, Advertisement ad) {
    	AdBannerFragment f = new AdBannerFragment();
    	f.ad = ad;

        f.mNum = num;
        // Kept in the arguments too, so a fragment that the system re-creates gets them back.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putSerializable("ad", ad);
        f.setArguments(args);

        return f;
    }

    
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");
        ad = (Advertisement) getArguments().getSerializable("ad");
    }

    /**
     * The Fragment's UI is a banner image; clicking it reports the click and opens the ad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       
    	 ViewGroup rootView = (ViewGroup) inflater.inflate(
                 R.layout.banner_item, container, false);    	 
         ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
         // This placeholder stays when ad is null. Otherwise it shows until ImageLoader replaces
         // it.
         imageView.setImageResource(R.drawable.test_banner01);
         
         if (ad!=null){
        	 ViewGroup.LayoutParams params = imageView.getLayoutParams();
        	 if (params!=null){
        		 // The height is changed only when the view already has layout params from the
        		 // inflated layout.
        		 params.height = Settings.bannerHeight;
        	 }
			
			ImageLoader.getInstance().displayImage(ad.banner, imageView);
         
         imageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View arg0) {
 				// The click is reported without a listener, so its reply is never handled. The
 				// Flurry event and the full-screen ad launch happen at once, whether or not the
 				// report succeeds.
 				ClickAdData clickAdData = new ClickAdData(Settings.getInstance().user.user_id, ad.advertisement_id);
 				NetworkSetting.sendRequest(clickAdData, "http://apps1.adserver.example/cms/index.php?r=api/clickAd", getActivity(), null);
 				
 				Map<String,String> articleParams = new HashMap<String,String>();
                articleParams.put("UserID", "" + Settings.getInstance().user.user_id );
                articleParams.put("Ad_ID", "" + ad.advertisement_id);
                
                FlurryAgent.logEvent("Click Ad", articleParams);
                Intent intent = new Intent(getActivity(), FullScreenAdvertisementActivity.class);  
                Bundle b = new Bundle();
                // The full-screen ad receives the full image and its link, not the banner URL shown
                // here.
                b.putString("image", ad.image);
                b.putString("urlSchema", ad.link);
                intent.putExtras(b);
                startActivity(intent); 
 				
 			}
 		});
		} 
         
        return rootView;
    }

	@Override
	public void onClick(View v) {
		
	}





	@Override
	public void response(String response) {
		
	}





	@Override
	public void error(String error) {
		
	}
}
