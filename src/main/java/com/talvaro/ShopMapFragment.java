/*
 * Shows the shops and sponsors of the hosting ShopListActivity as markers on a Google Map held in
 * the activity's SupportMapFragment with id map, plus a panel describing the tapped marker.
 * onCreateView places every marker, records it in shopMap against its Shop, wires the listeners
 * and builds two hidden panels. onMarkerClick restores the previous marker's icon, highlights the
 * new one and fills either the shop panel or the sponsor panel. Tapping a panel opens
 * ShopDetailActivity for the shop under currentMarker. onMyLocationChange centers the camera on
 * the first fix only, and onDestroyView removes the map fragment again.
 */
package com.talvaro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrovel.LandingCategory;
import com.solrovel.Shop;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopMapFragment extends SherlockFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener {
	private GoogleMap googleMap;
	/**
	 * Starts true and is cleared by the first onMyLocationChange, so the camera is centered on the
	 * user once and later fixes leave it alone.
	 */
	private boolean focusMyLocation = true;
	private ArrayList<Shop> shopList;
	private ArrayList<Shop> sponsorList;
	/**
	 * Marker last tapped, or null before any tap and after the view is destroyed; onMarkerClick
	 * uses it to restore the old icon and the panel click handlers use it to find the shop.
	 */
	private Marker currentMarker = null;
	/**
	 * Filled in onCreateView with the Marker objects returned by addMarker, so lookups only
	 * succeed for markers of the current map.
	 */
	private Map<Marker,Shop> shopMap;
	
	public ShopMapFragment() {
    }
   
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared because shopMap is rebuilt with new markers in the next onCreateView; a stale
		// marker would not be found there when onMarkerClick tries to reset its icon.
		currentMarker = null;
		try {
		 // Removes the fragment found under R.id.map so it does not outlive this view; any
		 // exception during removal, for example with no attached activity, is printed and
		 // ignored.
		 Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));
		    if (fragment != null) {
		    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		    	ft.remove(fragment);
		    	ft.commit();
		    }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_map_fragment, container, false);
        // The map fragment is looked up through the activity's fragment manager; getMap may return
        // null, in which case no markers are placed but the panels are still built.
        SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        Location location = GPSLocationManager.getInstance().getLastLocation();
        googleMap = mapFragment.getMap();
        if(googleMap!=null) {
        	if(location!=null) {
	        	// With a known last location the camera jumps there and then animates to zoom 15;
	        	// without one it stays put until onMyLocationChange supplies a fix.
	        	googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
		        googleMap.animateCamera(zoom);
        	}
        	// Enabling the my-location layer is what makes the map deliver onMyLocationChange
        	// callbacks to this fragment.
        	googleMap.setMyLocationEnabled(true);
        	googleMap.setOnMyLocationChangeListener(this);
        	googleMap.setOnMarkerClickListener(this);
        	googleMap.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));
        	
			shopMap = new HashMap<Marker,Shop>();
	        // Markers are only placed when hosted by ShopListActivity; its shopList and
	        // sponsorList fields are read directly, and each shop needs at least two entries in
	        // cat_ids.
	        if(getActivity() instanceof ShopListActivity) {
	        	shopList = ((ShopListActivity)getActivity()).shopList;
				sponsorList = ((ShopListActivity)getActivity()).sponsorList;
				int i = 0;
		        
				for(i=0;i<shopList.size();i++) {
		        	Shop shop = shopList.get(i);
		        	LatLng l = new LatLng(shop.latitude,shop.longitude);
		        	MarkerOptions markerOptions = new MarkerOptions();
			        markerOptions.position(l);
			        // The category comes from cat_ids[0] and cat_ids[1] at level 1; when none is
			        // found, icon index 0 is used instead.
			        LandingCategory cat = (LandingCategory)Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
		        	int iconRes = Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon, Settings.IconType.MAP_MARKER);
			        markerOptions.icon(BitmapDescriptorFactory.fromResource(iconRes));
			        Marker marker = googleMap.addMarker(markerOptions);
			        shopMap.put(marker,shop);
		        }
		        
		        // Sponsors are added like shops but with the sponsor marker icon set, and go into
		        // the same shopMap.
		        for(i=0;i<sponsorList.size();i++) {
		        	Shop shop = sponsorList.get(i);
		        	LatLng l = new LatLng(shop.latitude,shop.longitude);
			        MarkerOptions markerOptions = new MarkerOptions();
			        markerOptions.position(l);
			        LandingCategory cat = (LandingCategory)Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
		        	int iconRes = Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon, Settings.IconType.MAP_SPONSOR_MARKER);
			        markerOptions.icon(BitmapDescriptorFactory.fromResource(iconRes));
			        Marker marker = googleMap.addMarker(markerOptions);
			        shopMap.put(marker,shop);
		        }
	        }
        }
        
        shopHolder = new ShopHolder();
        sponsorHolder = new SponsorHolder();
        shopHolder.view = view.findViewById(R.id.shopLayout);
        shopHolder.txtName = (TextView)shopHolder.view.findViewById(R.id.shopListViewName);
        shopHolder.txtAddress = (TextView)shopHolder.view.findViewById(R.id.shopListViewAddress);
        shopHolder.txtDistance = (TextView)shopHolder.view.findViewById(R.id.txtDistance);
        shopHolder.imgLogo = (ImageView)shopHolder.view.findViewById(R.id.shopListViewLogo);
        shopHolder.imgIcon = (ImageView)shopHolder.view.findViewById(R.id.shopListViewIcon);
        shopHolder.listitemFooter = (View)shopHolder.view.findViewById(R.id.listitemFooter);
        // The list-item footer inside the panel is hidden because the panel reuses list row views.
        shopHolder.listitemFooter.setVisibility(View.GONE);
        
        shopHolder.view.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		// currentMarker is set here, because the panel only becomes visible from
        		// onMarkerClick after it has been assigned.
        		Shop shop = shopMap.get(currentMarker);
    			Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
    			Bundle b = new Bundle();
    			b.putInt("shop_id", shop.shop_id); 
    			b.putInt("root_cat", shop.cat_ids[0]); 
    			intent.putExtras(b);
    			startActivity(intent);
				
			}
        	
		});
        
        sponsorHolder.view = view.findViewById(R.id.sponsorShopLayout);
        sponsorHolder.txtName = (TextView)sponsorHolder.view.findViewById(R.id.shopListViewName);
        sponsorHolder.img = (ImageView)sponsorHolder.view.findViewById(R.id.shopListViewImage);
        sponsorHolder.listitemFooter = (View)sponsorHolder.view.findViewById(R.id.listitemFooter);
        sponsorHolder.listitemFooter.setVisibility(View.GONE);
        
        // The banner image height is forced to Settings.sponsorHeight when the view has layout
        // params.
        ViewGroup.LayoutParams params = sponsorHolder.img.getLayoutParams();
	    if (params != null)
	    params.height = Settings.sponsorHeight;
        
	    
        sponsorHolder.view.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		Shop shop = shopMap.get(currentMarker);
    			Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
    			Bundle b = new Bundle();
    			b.putInt("shop_id", shop.shop_id); 
    			b.putInt("root_cat", shop.cat_ids[0]); 
    			intent.putExtras(b);
    			startActivity(intent);
				
			}
        	
		});
        
        // Both panels start hidden; onMarkerClick shows the one matching the tapped shop.
        shopHolder.view.setVisibility(View.GONE);
        sponsorHolder.view.setVisibility(View.GONE);
        return view;
    }
	
	/**
	 * Deselects the previous marker first, picking its normal icon and the panel to hide by
	 * whether its shop has a banner, then selects the tapped one. Returns false in both branches,
	 * so the map still applies its default click handling of moving the camera and showing the
	 * info window built by MapWindowAdapter.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		LandingCategory cat;
		Settings.IconType iconType;
		if(currentMarker!=null) {
			Shop shop = shopMap.get(currentMarker);
			cat = (LandingCategory)Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
			iconType = shop.banner==null?Settings.IconType.MAP_MARKER:Settings.IconType.MAP_SPONSOR_MARKER;
			int iconRes = Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon, iconType);
			currentMarker.setIcon(BitmapDescriptorFactory.fromResource(iconRes));
			if(shop.banner==null) {
				shopHolder.view.setVisibility(View.GONE);
			}
			else {
				sponsorHolder.view.setVisibility(View.GONE);
			}
		}
		currentMarker = marker;
		Shop shop = shopMap.get(currentMarker);
		cat = (LandingCategory)Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
		// A shop with a banner is treated as a sponsor regardless of which list it came from, and
		// gets the sponsor selected icon.
		iconType = shop.banner==null?Settings.IconType.MAP_MARKER_SELECT:Settings.IconType.MAP_SPONSOR_MARKER_SELECT;
		int iconRes = Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon, iconType);
		currentMarker.setIcon(BitmapDescriptorFactory.fromResource(iconRes));
		
		marker.showInfoWindow();
		
		// The ordinal of the current language indexes name and address, so those arrays need an
		// entry for every language value.
		int lang = Settings.getInstance().currentLanguage.ordinal();
		// Sponsors only get their name and banner image, and the method returns before the shop
		// panel is touched.
		if(shop.banner!=null) {
			sponsorHolder.txtName.setText(shop.name[lang]);
			ImageLoader.getInstance().displayImage(shop.banner, sponsorHolder.img);
			sponsorHolder.view.setVisibility(View.VISIBLE);
			return false;
		}
		shopHolder.txtName.setText(shop.name[lang]);
    	shopHolder.txtAddress.setText(shop.address[lang]);
    	
		ImageLoader.getInstance().displayImage(shop.thumbnail, shopHolder.imgLogo);
		
		int holderIconRes = Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon, Settings.IconType.LIST_ICON);
		shopHolder.imgIcon.setImageResource(holderIconRes);
		
		Location location = GPSLocationManager.getInstance().getLastLocation();
        
		if(location!=null)
        {
        	double shopLatitude = shop.latitude;
        	double shopLongitude = shop.longitude;
        	Location loc = new Location("");
        	loc.setLatitude(shopLatitude);
        	loc.setLongitude(shopLongitude);
        	float distance = location.distanceTo(loc);
        	
        	// Distances are truncated, not rounded: 2500 m shows as 2km, exactly 1000 m shows as
        	// 1000m, and 999.7 m shows as 999m.
        	if(distance > 1000)
        		shopHolder.txtDistance.setText((int)(distance/1000.0f) + "km");
        	else
        		shopHolder.txtDistance.setText((int)distance + "m");
        	
        }
        else
        	shopHolder.txtDistance.setText("");
		
		shopHolder.view.setVisibility(View.VISIBLE);
		
		return false;
	}
	@Override
	public void onMyLocationChange(Location location) {
		// Only the first fix after creation moves the camera, to the same zoom 15 used in
		// onCreateView.
		if(focusMyLocation) {
			focusMyLocation = false;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			googleMap.animateCamera( CameraUpdateFactory.zoomTo(15) );
		}
	}
	private ShopHolder shopHolder;
	private SponsorHolder sponsorHolder;
	/**
	 * Holds the views of the regular shop panel so onMarkerClick can fill them without looking
	 * them up again.
	 */
	class ShopHolder
	{
		public View view;     
		public TextView txtName;       
		public TextView txtAddress;       
		public TextView txtDistance; 
		public ImageView imgLogo;
		public ImageView imgIcon;
		public View listitemFooter;
	}
	
	/**
	 * Holds the sponsor panel views, which show only a name and a banner image.
	 */
	class SponsorHolder
	{
		public View view;     
		public TextView txtName;       
		public ImageView img;   
		public View listitemFooter;
	}
	
	/**
	 * getInfoWindow returns a full view inflated from no_info_window, so the map uses it as the
	 * whole window and does not consult getInfoContents; the context must be an Activity because
	 * of the cast.
	 */
	public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
	    private Context context = null;
	    
	    public MapWindowAdapter(Context context) {
	    	this.context = context;
	    }
	    @Override
        public View getInfoContents(Marker marker) {
	    	return null;
        }

	    @Override
	    public View getInfoWindow(Marker marker) {
	        View v = ((Activity)context).getLayoutInflater().inflate(R.layout.no_info_window, null);
	        return v;
	    }
	}
}
