/*
 * Shows the shops in a map page, map2.html, that runs inside a WebView and talks to Java through a
 * JavaScript bridge named android. onCreateView finds the WebView and the shop panel, and
 * onActivityCreated then shows a loading view, builds mapShops, sets up the WebView and loads the
 * page. The page pulls marker data as JSON and coordinates through the bridge getters. When it
 * reports a selection through setLocationInformation, the matching shop from allShopList fills the
 * panel, and a tap on the panel opens ShopDetailActivity.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.dravora.LoadingView;
import com.solrovel.LandingCategory;
import com.solrovel.MapShop;
import com.solrovel.Shop;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class ShopMapV3Fragment extends SherlockFragment {
    /**
     * Marker data passed to the page as JSON; stays empty when the host is not ShopListActivity.
     */
    protected ArrayList<MapShop> mapShops;
    private View shopLayout;
    private TextView txtName;
    private TextView txtAddress;
    private TextView txtDistance;
    private ImageView imgIcon;
    private ImageView imgLogo;
    private ArrayList<Shop> shopList;
    private ArrayList<Shop> sponsorList;
    /**
     * Searched on every selection reported by the page, matching on both shop id and the first
     * category id.
     */
    private ArrayList<Shop> allShopList;
    private WebView webView;
    /**
     * Set on the UI thread when a selection is matched, and read by the panel click listener when
     * it runs.
     */
    private Shop selectedShop;

    public ShopMapV3Fragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoadingView.showLoading(getActivity());
        // Built before loadUrl so the list is ready when the page calls getMapShops.
        setupMapShopList();
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge object is exposed to the page's scripts as a global named android.
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingView.hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page tries to follow is handed to an ACTION_VIEW intent;
                // returning true stops the WebView from loading it itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/map2.html");
        // INVISIBLE rather than GONE, so the panel keeps its space in the layout until a shop is
        // selected.
        shopLayout.setVisibility(View.INVISIBLE);

        txtName = (TextView) shopLayout.findViewById(R.id.shopListViewName);
        txtAddress = (TextView) shopLayout.findViewById(R.id.shopListViewAddress);
        txtDistance = (TextView) shopLayout.findViewById(R.id.txtDistance);
        imgLogo = (ImageView) shopLayout.findViewById(R.id.shopListViewLogo);
        imgIcon = (ImageView) shopLayout.findViewById(R.id.shopListViewIcon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.google_map_v3_fragment, null);
        webView = (WebView) view.findViewById(R.id.webviewGoogle);
        shopLayout = (View) view.findViewById(R.id.shopLayout);
        return view;
    }

    void setupMapShopList() {
        mapShops = new ArrayList<MapShop>();
        if (getActivity() instanceof ShopListActivity) {
            shopList = ((ShopListActivity) getActivity()).shopList;
            sponsorList = ((ShopListActivity) getActivity()).sponsorList;
            allShopList = ((ShopListActivity) getActivity()).allShopList;

            int i = 0;
            for (i = 0; i < shopList.size(); i++) {
                Shop shop = shopList.get(i);
                LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1,
                        shop.cat_ids[1]);
                // The first boolean is true for the selected-image name, and the second is true
                // only in the sponsor loop below.
                String selectedImg = Settings.getInstance().getIconImgName(cat == null ? 0 : cat.icon, true, false);
                String img = Settings.getInstance().getIconImgName(cat == null ? 0 : cat.icon, false, false);
                // The MapShop constructor takes longitude before latitude.
                MapShop mapShop = new MapShop(shop.shop_id, shop.cat_ids[0], img, selectedImg, shop.longitude,
                        shop.latitude);
                mapShops.add(mapShop);
            }
            for (i = 0; i < sponsorList.size(); i++) {
                Shop shop = sponsorList.get(i);
                LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1,
                        shop.cat_ids[1]);
                String selectedImg = Settings.getInstance().getIconImgName(cat == null ? 0 : cat.icon, true, true);
                String img = Settings.getInstance().getIconImgName(cat == null ? 0 : cat.icon, false, true);
                MapShop mapShop = new MapShop(shop.shop_id, shop.cat_ids[0], img, selectedImg, shop.longitude,
                        shop.latitude);
                mapShops.add(mapShop);
            }
        }
    }

    public class JavaScriptInterface {
        @JavascriptInterface
        public String getMapShops() {
            Gson gson = new Gson();
            String json = gson.toJson(mapShops);
            return json;
        }

        /**
         * The center getters and the plain getters below all read GPSLocationManager's last
         * location at call time and return the same coordinates.
         */
        @JavascriptInterface
        public double getCenterLatitude() {
            Location location = GPSLocationManager.getInstance().getLastLocation();
            return location.getLatitude();
        }

        @JavascriptInterface
        public double getCenterLongitude() {
            Location location = GPSLocationManager.getInstance().getLastLocation();
            return location.getLongitude();
        }

        @JavascriptInterface
        public double getLatitude() {
            Location location = GPSLocationManager.getInstance().getLastLocation();
            return location.getLatitude();
        }

        @JavascriptInterface
        public double getLongitude() {
            Location location = GPSLocationManager.getInstance().getLastLocation();
            return location.getLongitude();
        }

        @JavascriptInterface
        public void setLocationInformation(final int shop_id, final int cat_id) {
            // The panel update runs 200 ms later, is skipped if the fragment is no longer
            // attached, and then moves to the UI thread, since the views may only be changed
            // there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Show the selected shop's info
                            shopLayout.setVisibility(View.VISIBLE);
                            // Linear search on shop id plus first category id, so the same id
                            // under another category is a different shop; if nothing matches, the
                            // panel is shown with its previous contents.
                            for (int i = 0; i < allShopList.size(); i++) {
                                Shop shop = allShopList.get(i);
                                if (shop.shop_id == shop_id && shop.cat_ids[0] == cat_id) {
                                    selectedShop = shop;
                                    shopLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                                            Bundle b = new Bundle();
                                            b.putInt("shop_id", selectedShop.shop_id);
                                            b.putInt("root_cat", selectedShop.cat_ids[0]);
                                            intent.putExtras(b);
                                            startActivity(intent);
                                        }

                                    });
                                    int lang = Settings.getInstance().currentLanguage.ordinal();
                                    txtName.setText(shop.name[lang]);
                                    txtAddress.setText(shop.address[lang]);
                                    // A thumbnail of 10 characters or fewer is replaced by a
                                    // bundled drawable; thumbnail must not be null.
                                    if (shop.thumbnail.length() > 10) {
                                        ImageLoader.getInstance().displayImage(shop.thumbnail, imgLogo);
                                    } else {
                                        imgLogo.setImageResource(R.drawable.test_shop01);
                                    }
                                    // Unlike the bridge getters, distance uses the activity's
                                    // getLocation, and a latitude or longitude of exactly 0 is
                                    // treated as unknown. For example, 2500 m shows as 2km and
                                    // 999.7 m as 999m.
                                    Location l = ((ShopListActivity) getActivity()).getLocation();
                                    if (l != null && l.getLatitude() != 0 && l.getLongitude() != 0) {
                                        double shopLatitude = shop.latitude;
                                        double shopLongitude = shop.longitude;
                                        Location loc = new Location("");
                                        loc.setLatitude(shopLatitude);
                                        loc.setLongitude(shopLongitude);
                                        float distance = l.distanceTo(loc);
                                        if (distance > 1000) {
                                            txtDistance.setText((int) (distance / 1000.0f) + "km");
                                        } else {
                                            txtDistance.setText((int) distance + "m");
                                        }
                                    } else {
                                        txtDistance.setText("");
                                    }
                                    LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(
                                            shop.cat_ids[0], 1, shop.cat_ids[1]);
                                    // The icon is only replaced when the category is found;
                                    // otherwise the previous shop's icon stays.
                                    if (cat != null) {
                                        int iconRes = Settings.getInstance().getIconRes(cat.icon, Settings.IconType.LIST_ICON);
                                        imgIcon.setImageResource(iconRes);
                                    }
                                }
                            }
                        }
                    });
                }
            }, 200);
        }
    }
}
