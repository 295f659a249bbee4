/*
 * Places one Google Maps marker for each shop of each promotion and shows a small panel with the
 * promotion's short description and distance when a marker is tapped. onCreateView reads the
 * promotion list from promotionFragment, adds the markers and records each marker's promotion and
 * shop in promotionShopMap. onMarkerClick uses that map to find the tapped marker's data. It gives
 * the previously selected marker its normal icon back and the new one its selected icon. The first
 * location update moves the camera once, and onDestroyView clears the selection and removes the
 * map fragment.
 */
package com.talvaro;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solrovel.Promotion;
import com.solrovel.Shop;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PromotionMapFragment extends SherlockFragment implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener  {
	private GoogleMap googleMap;
	/**
	 * Filled only when the map is available, keyed by the Marker that addMarker returned, so a tap
	 * can be traced back to its promotion and shop.
	 */
	private Map<Marker, PromotionShop> promotionShopMap;
	/**
	 * One-shot flag: only the first location callback moves the camera, so later fixes leave the
	 * user's panning alone.
	 */
	private boolean focusMyLocation = true;
	/**
	 * Marker that currently carries the selected icon; it is null before the first tap and after
	 * the view is destroyed.
	 */
	private Marker currentMarker = null;
	
	/**
	 * Must be assigned before onCreateView runs, because that method reads its promotionList.
	 */
	public PromotionFragment promotionFragment;
	private ArrayList<Promotion> promotionList;
	private PromotionHolder promotionHolder;
	
	/**
	 * Views of the bottom panel, looked up once in onCreateView and refilled on each marker tap.
	 */
	class PromotionHolder {
		public View view;
		public TextView txtShortDesc;
		public TextView txtDistance;
	}
	/**
	 * A promotion with several shops gets one marker per shop, so each marker maps to one of these
	 * pairs.
	 */
	class PromotionShop {
		public Promotion promotion;
		public Shop shop;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that the first tap after the view is recreated does not try to restore an
		// icon on a marker of the old map.
		currentMarker = null;
		try {
		    // Removes the fragment found under R.id.map from the activity's fragment manager so
		    // that it does not outlive this view; any failure is only logged.
		    Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));
		    if (fragment != null){
			    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    ft.remove(fragment);
			    ft.commit();
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = (View) inflater.inflate(R.layout.promotion_map_fragment,
				container, false);
		// The map fragment is looked up by R.id.map in the activity's fragment manager.
		SupportMapFragment mapFragment = (SupportMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.map);
		Location location = GPSLocationManager.getInstance().getLastLocation();
		
		//        Initialize the map -- GoogleMap might be null if Google Play services APK is not available.
		googleMap = mapFragment.getMap();
		if (googleMap != null) {
			// Without a last fix the camera stays at the map default until onMyLocationChange
			// centres it.
			if(location != null) {
			    googleMap.moveCamera(CameraUpdateFactory
			    		.newLatLng(new LatLng(location.getLatitude(),location.getLongitude())));
			    // The zoom runs after the move, so the map ends centred on the user at level 15.
			    CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
			    googleMap.animateCamera(zoom);
			}
			promotionList = promotionFragment.promotionList;
			
			googleMap.setMyLocationEnabled(true);
			googleMap.setOnMyLocationChangeListener(this);
			googleMap.setOnMarkerClickListener(this);
			googleMap.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));
			// Built fresh each time, because markers belong to this GoogleMap instance.
			promotionShopMap = new HashMap<Marker, PromotionShop>();
			//setup list map shop
			for (int i = 0; i < promotionList.size(); i++) {
				Promotion promotion = promotionList.get(i);
				for (int j = 0; j < promotion.shops.size(); j++) {
					Shop shop = promotion.shops.get(j);
					PromotionShop promotionShop = new PromotionShop();
					promotionShop.promotion = promotion;
					promotionShop.shop = shop;
					
        			LatLng l = new LatLng(shop.latitude, shop.longitude);
            		MarkerOptions markerOptions = new MarkerOptions();
            		markerOptions.position(l);
            		// If no category matches, the marker keeps the default Maps pin; otherwise
            		// shops with a banner get the sponsor variant of the category icon.
            		LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
            		if (cat != null) {
                		int iconRes = Settings.getInstance().getIconRes(cat.icon, shop.banner == null ? Settings.IconType.MAP_MARKER : Settings.IconType.MAP_SPONSOR_MARKER);
                		markerOptions.icon(BitmapDescriptorFactory.fromResource(iconRes));
            		}
            		Marker marker = googleMap.addMarker(markerOptions);
            		
            		promotionShopMap.put(marker, promotionShop);
				}
			}
			

		}
		// set holders
		promotionHolder = new PromotionHolder();
		promotionHolder.view = view.findViewById(R.id.promotionLayout);
		promotionHolder.txtShortDesc  = (TextView) promotionHolder.view.findViewById(R.id.txtShortDesc);
		promotionHolder.txtDistance  = (TextView) promotionHolder.view.findViewById(R.id.txtDistance);
		// The listener does nothing, but setting it makes the panel clickable, so taps on the
		// panel are handled by the panel.
		promotionHolder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The panel stays hidden until the first marker tap.
		promotionHolder.view.setVisibility(View.GONE);
		return view;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Gives the previously selected marker its normal icon back, using the same banner rule as
		// at creation, before the new marker is selected.
		if (currentMarker != null) {
			PromotionShop promotionShop = promotionShopMap.get(currentMarker);
			LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(promotionShop.shop.cat_ids[0], 1, promotionShop.shop.cat_ids[1]);
			if (cat != null) {
				int iconRes = Settings.getInstance().getIconRes(cat.icon, promotionShop.shop.banner == null ? Settings.IconType.MAP_MARKER : Settings.IconType.MAP_SPONSOR_MARKER);
				currentMarker.setIcon(BitmapDescriptorFactory.fromResource(iconRes));
			}
			promotionHolder.view.setVisibility(View.GONE);
		}
		currentMarker = marker;
		// Uses MapWindowAdapter, so the window shown is the no_info_window layout.
		currentMarker.showInfoWindow();
		
		PromotionShop promotionShop = promotionShopMap.get(currentMarker);
		LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(promotionShop.shop.cat_ids[0], 1, promotionShop.shop.cat_ids[1]);
		if (cat != null) {
			int iconRes = Settings.getInstance().getIconRes(cat.icon, promotionShop.shop.banner == null ? Settings.IconType.MAP_MARKER_SELECT: Settings.IconType.MAP_SPONSOR_MARKER_SELECT);
			currentMarker.setIcon(BitmapDescriptorFactory.fromResource(iconRes));
		}
		// The language ordinal indexes the per-language arrays such as short_desc.
		int lang = Settings.getInstance().currentLanguage.ordinal();
		
		//update list
		promotionHolder.txtShortDesc.setText(promotionShop.promotion.short_desc[lang]);
		Location location = GPSLocationManager.getInstance().getLastLocation();
		if(location != null) {
			double lat2 = promotionShop.shop.latitude, long2 = promotionShop.shop.longitude;
			Location loc = new Location("");
			loc.setLatitude(lat2);
			loc.setLongitude(long2);
			float distance =  location.distanceTo(loc); 
			// Distances are in metres, and values above 1000 are truncated to whole kilometres:
			// 2750 becomes "2km", and exactly 1000 stays "1000m".
			if (distance > 1000) {
				promotionHolder.txtDistance.setText((int)(distance / 1000) + "km");	
			} else {
				promotionHolder.txtDistance.setText((int)distance + "m");
			}
		} else {
			promotionHolder.txtDistance.setText("");
		}
		promotionHolder.view.setVisibility(View.VISIBLE);
		// Returning false keeps the map's default marker behaviour as well, such as centring on
		// the marker.
		return false;
	}
	
	/**
	 * getInfoWindow supplies the whole window, so getInfoContents is never consulted; the context
	 * must be an Activity for the cast to work.
	 */
	public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private Context context = null;
		
		public MapWindowAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public View getInfoWindow(Marker marker) {
			View v = ((Activity)context).getLayoutInflater().inflate(R.layout.no_info_window, null);
			return v;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}
	
	@Override
	public void onMyLocationChange(Location location) {
        // Runs once, at the first fix, and centres at the same level 15 used in onCreateView.
        if (focusMyLocation){
        	focusMyLocation = false;
        	  
        	double latitude = location.getLatitude();
        	double longitude = location.getLongitude();
        	LatLng latLng = new LatLng( latitude, longitude);
        	googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        	googleMap.animateCamera( CameraUpdateFactory.zoomTo( 15.0f ));
        }
	 }
}
