/*
 * Builds the rows of a branch list in which advertisement banners come first and branch rows with
 * an icon, a name and an optional distance follow. getCount flattens both source lists into the
 * internal item list, and getView reads that list by position, so getView relies on getCount
 * having run for the current data. Banner rows pass their events to the given banner listener, and
 * branch rows report taps through OnBranchClickListener.
 */
package com.talvaro.main.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.api.model.Branch;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.ui.advertisement.AdBannerView;

import java.util.ArrayList;
import java.util.List;

public class BranchListAdapter extends BaseAdapter{
    public interface OnBranchClickListener{
        public void onBranchClick(Branch branch);
    }
    private Context context;
    private LayoutInflater inflater;
    private List<Branch> branches;
    private List<Advertisement> advertisements;
    private List<ListItem> items;
    private OnBranchClickListener branchClickListener;
    private AdBannerView.BannerListener bannerListener;
    private int itemHeight;

    /**
     * Call this before branch rows are drawn: getView applies itemHeight to each row it builds,
     * and until this is called the field holds 0.
     */
    public void setItemHeight(int height){
        this.itemHeight = height;
    }

    public BranchListAdapter(Context context, List<Advertisement> advertisements, List<Branch> branches, AdBannerView.BannerListener bannerListener, OnBranchClickListener branchClickListener){

        this.context = context;
        this.advertisements = advertisements;
        this.branches = branches;
        this.bannerListener = bannerListener;
        this.branchClickListener = branchClickListener;
        this.inflater = LayoutInflater.from(context);

    }

    // Item types: 1002 is an advertisement banner, 1001 is a branch row
    @Override
    public int getCount() {
        // The item list is rebuilt on every call, so changes to the advertisement or branch lists
        // show up at the next count without any other refresh step.
        items = new ArrayList<>();
        if(advertisements != null) {
            for (Advertisement ad : advertisements) {
                ListItem item = new ListItem();
                item.advertisement = ad;
                item.type = 1002;
                items.add(item);
            }
        }
        if(branches != null) {
            for (Branch branch : branches) {
                // Branches whose branchId is 0 or negative are left out, so the count can be lower
                // than the list size; for example, ids 4, 0, 7 give two rows.
                if(branch.branchId > 0) {
                    ListItem item = new ListItem();
                    item.branch = branch;
                    item.type = 1001;
                    items.add(item);
                }
            }
        }
        return items.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Positions index the list built by the last getCount, so advertisements take the first
        // positions and branches the rest.
        ListItem   item  = items.get(i);
        View   row;
        if (item.type == 1002) {
            row = inflater.inflate(R.layout.branch_list_item_banner, null);
            AdBannerView adBannerView = (AdBannerView) row.findViewById(R.id.branch_list_item_banner_view);
            adBannerView.setAdBannerListener(this.bannerListener);
            adBannerView.setFixedBanner(item.advertisement);
        }
        else if (item.type == 1001) {

            row = inflater.inflate(R.layout.branch_list_item_branch, null);

            final Branch branch = item.branch;
            RelativeLayout root = (RelativeLayout) row.findViewById(R.id.branch_list_item_branch_layout);
            ImageView icon = (ImageView) row.findViewById(R.id.branch_list_item_branch_icon);
            TextView name = (TextView) row.findViewById(R.id.branch_list_item_branch_name);
            TextView distance = (TextView) row.findViewById(R.id.branch_list_item_branch_distance);
            root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            NetworkHelper.loadImageWithPlaceholder(this.context, branch.image, icon, R.drawable.placeholder_isim_small);
            name.setText(branch.name);

            // A negative distance hides the label, and visibility is set in both cases, so the
            // label's state comes only from the branch.
            if (branch.distance < 0) {
                distance.setVisibility(View.GONE);
            } else {
                distance.setVisibility(View.VISIBLE);
                distance.setText(formatDistance(branch.distance));
            }

            // The listener captures this row's final branch and does nothing when no branch click
            // listener was given.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (branchClickListener != null) {
                        branchClickListener.onBranchClick(branch);
                    }
                }
            });
        }
        else{
            // Any other type gets an empty placeholder view, so a row is still returned.
            row = new View(context);
        }

        return row;
    }


    /**
     * Distance is treated as kilometres: below 0.5 it is shown in whole metres, truncated (0.2379
     * gives 237m); from 0.5 to 10 inclusive it is shown with one decimal (3.46 gives 3.5km); above
     * 10 it shows >10km; a negative distance gives an empty string.
     */
    private String formatDistance(double distance){
        String str = "";

        if(distance < 0) {
            str = "";
        }
        else if(distance < 0.5){
            str = "" + (int)(distance * 1000) + "m";
        }
        else if(distance <= 10){
            str = String.format("%.1fkm", distance);
        }
        else{
            str = ">10km";
        }
        return str;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * One flattened row, in which type decides whether the advertisement or the branch is set, and
     * the other stays null.
     */
    private class ListItem {
        public Advertisement advertisement;
        public Branch branch;
        public int type;
    }
}
