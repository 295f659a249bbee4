/*
 * Shows promotions sorted into distance bands around the device's current position, in a list
 * whose rows alternate between two shades of blue. A location listener stores each fix, and the
 * first fix starts a server request built from its latitude, longitude and language code.
 * settleListData then turns the returned list into listDatas, which mixes String band headers with
 * LBSPromotion rows, and the adapter draws each entry as a header or a promotion cell. A progress
 * dialog shown in onActivityCreated is dismissed when the request succeeds or fails, or when no
 * location provider is enabled. Location updates are removed in onPause and onDestroy and
 * requested again in onResume.
 */
package com.talvaro.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaro.R;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.LBSPromotion;
import com.talvaro.objInterface.ConnectionResponseHandler;

import java.util.ArrayList;

public class LBSPromotionFragment extends Fragment {

    public LBSPromotionAdapter adapter;
    public ProgressDialog pd;
    public ListView lbsListView;
    public Location location;
    public LocationManager locationManager;
    /**
     * Server results exactly as received, before any headers or colours are added.
     */
    ArrayList<LBSPromotion> datas;
    /**
     * Rows the list shows: String band headers between LBSPromotion items. The adapter's count and
     * the click handler both index into this list, so both stay in step with it.
     */
    ArrayList<Object> listDatas;
    /**
     * Registered with whichever provider requestGPSLocation finds enabled; the same instance is
     * passed to removeUpdates so the registration can be cancelled.
     */
    public final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the first fix triggers loading; later fixes just update the stored location
            if (LBSPromotionFragment.this.location == null) {
                LBSPromotionFragment.this.location = location;
                getLBSDataFromNetwork();
            } else {
                LBSPromotionFragment.this.location = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shown before any location is requested, so the dialog covers the wait for the first fix
        // as well as the network call.
        pd = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.loading));
        // Must run before requestGPSLocation: the success handler of a load fills listDatas and
        // calls the adapter, so both have to exist first.
        setListView();
        requestGPSLocation();
        // A view re-created from the back stack keeps the stored location, so no fix will load
        // the emptied lists again.
        if (location != null) getLBSDataFromNetwork();
        ((HomePageActivity)getActivity()).setActionBarSkin(false, 4);
    }

    /**
     * Appends to listDatas without clearing it; only setListView empties it. A header is added
     * once per band (under 1, 1 to 5, 5 to 10, 10 and over), at the first item found in that band.
     * If datas is not sorted by distance, later items of an earlier band get no header. An item
     * with a negative distance matches no band and gets no header.
     */
    public void settleListData() {
        boolean lessThan1KM = false;
        boolean first1KM = false;
        boolean first5KM = false;
        boolean first10KM = false;
        boolean switchColor = false;

        for (int count = 0; count < datas.size(); count++) {
            LBSPromotion eachData = datas.get(count);
            // The shade flips on every item. Each header forces it back to true, so the first item
            // under any header is always deep blue. For example, distances 0.3, 0.8 and 2.0 give a
            // "< 1" header, then deep blue, then blue, then a "1" header and deep blue again.
            if (switchColor) {
                switchColor = false;
            } else {
                switchColor = true;
            }
            // Insert a distance header before the first item of each range
            if (eachData.distance >= 0 && eachData.distance < 1 && !lessThan1KM) {
                lessThan1KM = true;
                Log.e("", "aaaaa");
                listDatas.add("< 1 " + getString(R.string.kmUnit));
                switchColor = true;
            } else if (eachData.distance >= 1 && eachData.distance < 5 && !first1KM) {
                first1KM = true;
                Log.e("", "bbbbb");
                listDatas.add("1 " + getString(R.string.kmUnit));
                switchColor = true;
            } else if (eachData.distance >= 5 && eachData.distance < 10 && !first5KM) {
                first5KM = true;
                Log.e("", "cccccc");
                listDatas.add("5 " + getString(R.string.kmUnit));
                switchColor = true;
            } else if (!first10KM && (eachData.distance >= 10)) {
                first10KM = true;
                Log.e("", "dddddd");
                listDatas.add("10 " + getString(R.string.kmUnit));
                switchColor = true;
            }

            // colorCode holds the resolved colour value, and getView compares it against the same
            // two resources to choose line colours.
            if (switchColor) {
                eachData.colorCode = getResources().getColor(R.color.deep_blue_color);
            } else {
                eachData.colorCode = getResources().getColor(R.color.blue_color);
            }

            listDatas.add(eachData);
        }
    }

    /**
     * Requires a non-null location; it is called from the listener right after the location is
     * stored, and from onActivityCreated when one is stored already.
     */
    public void getLBSDataFromNetwork() {
        // The path takes three segments: latitude, longitude, and the language code that
        // HelperFunction.getLanguage selects from networkLangCode.
        NetworkConnect.getWithEncryption("/promotion/getLBSPromotionList/" + location.getLatitude() + "/" + location.getLongitude() + "/" + HelperFunction.networkLangCode[HelperFunction.getLanguage()], new ConnectionResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                // The dialog is dismissed on both outcomes. On failure the list stays as it was,
                // and nothing is shown to the user.
                if (pd != null) {
                    pd.dismiss();
                }
                // A fragment that has left its screen has nothing to show the list in.
                if (getActivity() == null) return;

                // The handler treats the response object as a list of LBSPromotion.
                LBSPromotionFragment.this.datas = (ArrayList<LBSPromotion>) obj;
                settleListData();
                // The adapter reads listDatas directly, so this notification is all it needs to
                // redraw.
                LBSPromotionFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorTitle, String errorMsg) {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    public void setListView() {
        // Creating fresh lists here drops any rows from an earlier view of this fragment.
        datas = new ArrayList<>();
        listDatas = new ArrayList<>();
        lbsListView = (ListView)getView().findViewById(R.id.lbsListView);
        adapter = new LBSPromotionAdapter(getActivity());
        lbsListView.setAdapter(adapter);
        lbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are Strings, and tapping one does nothing.
                if (listDatas.get(position) instanceof LBSPromotion) {
                    LBSPromotion eachData = (LBSPromotion)listDatas.get(position);
                    // The detail screen receives type 0, the promotion's branchId, and its
                    // longDescription as the title.
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("branchId", eachData.branchId);
                    intent.putExtra("title", eachData.longDescription);
                    startActivity(intent);

                }
            }
        });

        ImageView floatingTopBtn = (ImageView)getView().findViewById(R.id.floatingTopBtn);
        floatingTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the selection to row 0 scrolls the list back to its first entry.
                lbsListView.setSelection(0);
            }
        });
    }

    /**
     * Uses the network provider first and falls back to GPS. A minimum time and distance of 0 ask
     * for every update the provider sends.
     */
    public void requestGPSLocation() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        } else {
            // With neither provider enabled no fix can arrive to start a load, so the dialog is
            // closed here and the list stays empty.
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the listener again after onPause removed it. The stored location stays set, so
        // new fixes only replace it and do not reload.
        requestGPSLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationManager!=null) {
            // Stops updates while the fragment is not in the foreground.
            locationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager!=null) {
            locationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container plays no part in the root view's layout
        // parameters.
        return View.inflate(getActivity(), R.layout.lbs_promotion_fragment, null);
    }

    public class LBSPromotionAdapter extends BaseAdapter {

        /**
         * Holder for the row currently being bound. getView sets it on every call before using it.
         */
        LBSPromotionViewHolder viewHolder;
        LayoutInflater inflator;

        LBSPromotionAdapter(Context c) {
            inflator = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // The adapter never reads items back through getItem or getItemId; getView and the
            // click handler index listDatas directly.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and keep their looked-up child views in the tag. Recycled
            // rows get their holder back from the tag.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.lbs_list_promotion_cell, parent, false);

                viewHolder = new LBSPromotionViewHolder();
                viewHolder.headerline1 = convertView.findViewById(R.id.headerLine1);
                viewHolder.headerline2 = convertView.findViewById(R.id.headerLine2);
                viewHolder.headerline3 = convertView.findViewById(R.id.headerLine3);
                viewHolder.headerline4 = convertView.findViewById(R.id.headerLine4);
                viewHolder.headerTitle = (TextView)convertView.findViewById(R.id.headerTitle);
                viewHolder.viewline1 = convertView.findViewById(R.id.line1);
                viewHolder.viewline2 = convertView.findViewById(R.id.line2);
                viewHolder.image = (ImageView)convertView.findViewById(R.id.lbsImageCell);
                viewHolder.promotionIcon = (ImageView)convertView.findViewById(R.id.lbsIcon);
                viewHolder.title = (TextView)convertView.findViewById(R.id.cellTitle);
                viewHolder.headerView = convertView.findViewById(R.id.header);
                viewHolder.contentView = convertView.findViewById(R.id.content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LBSPromotionViewHolder)convertView.getTag();
            }
            // Both row kinds share one layout, and every bind switches visibility between
            // headerView and contentView. A recycled row therefore never shows leftovers of its
            // other kind.
            if (listDatas.get(position) instanceof String) {
                String distance = (String)listDatas.get(position);
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.headerTitle.setText(distance);
                // At the first position headerline1 and headerline3 are hidden. At the last
                // position headerline2 and headerline4 are hidden. In between all four show.
                if (position == 0) {
                    viewHolder.headerline1.setVisibility(View.INVISIBLE);
                    viewHolder.headerline3.setVisibility(View.INVISIBLE);
                    viewHolder.headerline2.setVisibility(View.VISIBLE);
                    viewHolder.headerline4.setVisibility(View.VISIBLE);
                } else if (position == listDatas.size() - 1) {
                    // headerline1 takes the shade opposite to the item above the header. For
                    // example, a deep blue item above gives a blue line.
                    if (listDatas.get(position - 1) instanceof LBSPromotion) {
                        LBSPromotion prevData = (LBSPromotion)listDatas.get(position - 1);
                        if (prevData.colorCode == getResources().getColor(R.color.deep_blue_color)) {
                            viewHolder.headerline1.setBackgroundResource(R.color.blue_color);
                        } else if (prevData.colorCode == getResources().getColor(R.color.blue_color)) {
                            viewHolder.headerline1.setBackgroundResource(R.color.deep_blue_color);
                        }
                    }
                    viewHolder.headerline1.setVisibility(View.VISIBLE);
                    viewHolder.headerline3.setVisibility(View.VISIBLE);
                    viewHolder.headerline2.setVisibility(View.INVISIBLE);
                    viewHolder.headerline4.setVisibility(View.INVISIBLE);
                } else {
                    if (listDatas.get(position - 1) instanceof LBSPromotion) {
                        LBSPromotion prevData = (LBSPromotion)listDatas.get(position - 1);
                        if (prevData.colorCode == getResources().getColor(R.color.deep_blue_color)) {
                            viewHolder.headerline1.setBackgroundResource(R.color.blue_color);
                        } else if (prevData.colorCode == getResources().getColor(R.color.blue_color)) {
                            viewHolder.headerline1.setBackgroundResource(R.color.deep_blue_color);
                        }
                    }
                    viewHolder.headerline1.setVisibility(View.VISIBLE);
                    viewHolder.headerline3.setVisibility(View.VISIBLE);
                    viewHolder.headerline2.setVisibility(View.VISIBLE);
                    viewHolder.headerline4.setVisibility(View.VISIBLE);
                }
            } else if(listDatas.get(position) instanceof LBSPromotion) {
                // viewline1 is hidden on the first row and viewline2 on the last row, so no line
                // reaches past either end of the list.
                if (position == 0) {
                    viewHolder.viewline1.setVisibility(View.INVISIBLE);
                    viewHolder.viewline2.setVisibility(View.VISIBLE);
                } else if (position == listDatas.size() - 1) {
                    viewHolder.viewline1.setVisibility(View.VISIBLE);
                    viewHolder.viewline2.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.viewline1.setVisibility(View.VISIBLE);
                    viewHolder.viewline2.setVisibility(View.VISIBLE);
                }


                LBSPromotion data = (LBSPromotion)listDatas.get(position);
                // Deep blue rows pair a deep blue viewline1 with line_image_2, and blue rows pair
                // a blue viewline1 with line_image_1. A colorCode matching neither leaves the
                // backgrounds from the row's last use.
                if (data.colorCode == getResources().getColor(R.color.deep_blue_color)) {
                    viewHolder.viewline1.setBackgroundResource(R.color.deep_blue_color);
                    viewHolder.viewline2.setBackgroundResource(R.drawable.line_image_2);
                } else if (data.colorCode == getResources().getColor(R.color.blue_color)) {
                    viewHolder.viewline1.setBackgroundResource(R.color.blue_color);
                    viewHolder.viewline2.setBackgroundResource(R.drawable.line_image_1);
                }

                viewHolder.headerView.setVisibility(View.GONE);
                viewHolder.contentView.setVisibility(View.VISIBLE);
                HelperFunction.loadImageViewFromInternet(viewHolder.image, data.banner, R.drawable.placeholder_isim_large);
                // Concatenating with an empty string hands setText a String whatever
                // shortDescription's type is. A null value appears as the text "null".
                viewHolder.title.setText(""+data.shortDescription);
            }
            return convertView;
        }

        /**
         * Caches one row's child views. Header rows use the header fields, promotion rows use the
         * rest, and promotionIcon is looked up but not set by getView.
         */
        class LBSPromotionViewHolder {
            public ImageView image;
            public TextView title;
            public View viewline1;
            public View viewline2;
            public ImageView promotionIcon;
            public TextView headerTitle;
            public View headerline1;
            public View headerline2;
            public View headerline3;
            public View headerline4;
            public View contentView;
            public View headerView;
        }
    }
}
