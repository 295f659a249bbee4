/*
 * Shows one page of branch content, built from either a Branch or a BranchAdvertisement and drawn
 * by setView once the host activity exists. A Branch shows its first non-thumbnail image with its
 * name and address, and a tap opens PostDetailActivity with the branch serialised to JSON. An
 * advertisement shows its image, and a tap opens FullScreenAdvertisementActivity. Any other value,
 * including the null left by the no-argument constructor, leaves the inflated layout unchanged.
 */
package com.talvaro.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvaro.R;
import com.talvaro.helper.HelperFunction;
import com.talvaro.model.receivefromserver.Branch;
import com.talvaro.model.receivefromserver.BranchAdvertisement;
import com.talvaro.model.receivefromserver.BranchImage;

import java.util.ArrayList;

public class BranchPageFragment extends Fragment {

    /**
     * The system re-creates the fragment with this one. It holds no branch then, so setView leaves
     * the layout's default content.
     */
    public BranchPageFragment() {
    }


    /**
     * The object passed here decides which of the two layouts setView fills.
     */
    public BranchPageFragment(Object branchInput) {
        branch = branchInput;
    }

    Object branch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.branch_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setView runs here, after onCreateView, so getView() returns the inflated layout.
        setView();
    }

    public void setView() {
        ImageView image = (ImageView) getView().findViewById(R.id.bigBannerImage);
        TextView name = (TextView) getView().findViewById(R.id.imageTitle);
        TextView info = (TextView) getView().findViewById(R.id.address);
        if(branch instanceof Branch) {
            // Stays "" when the list is empty or every entry is a thumbnail. For example, with
            // entries thumbnail, full, full, the second entry is used.
            String url = "";
            ArrayList<BranchImage> imagePack = ((Branch) branch).branchImage;
            for (int i = 0; i < imagePack.size(); i++) {
                BranchImage data = imagePack.get(i);
                if (data.thumbnailImage == false) {
                    url = data.image;
                    break;
                }
            }
            HelperFunction.loadImageViewFromInternet(image, url,R.drawable.placeholder_isim_large);

            name.setText(((Branch) branch).name);
            info.setText(((Branch) branch).address);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BranchPageFragment.this.getActivity(), PostDetailActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("branchId", ((Branch) branch).branchId);
                    intent.putExtra("title", ((Branch) branch).name);
                    // The whole Branch travels as a Gson JSON string under oldBranch, alongside
                    // its id and name.
                    intent.putExtra("oldBranch", new Gson().toJson((Branch)branch, Branch.class));
                    startActivity(intent);
                }
            });
        }
        else if(branch instanceof BranchAdvertisement){
            BranchAdvertisement branchAd = (BranchAdvertisement) branch;
            HelperFunction.loadImageViewFromInternet(image, branchAd.image,R.drawable.placeholder_isim_large);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url=branchAd.image;
                    Intent intent = new Intent(BranchPageFragment.this.getActivity(), FullScreenAdvertisementActivity.class);
                    intent.putExtra("credit",branchAd.credit);
                    intent.putExtra("image",url);
                    startActivity(intent);
                    // Fades the advertisement screen in, with no exit animation for the current
                    // screen.
                    getActivity().overridePendingTransition(android.R.anim.fade_in, 0);
                }
            });
        }
    }

}
