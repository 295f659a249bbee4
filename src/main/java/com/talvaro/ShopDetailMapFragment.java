/*
 * Shows one shop, taken from Settings, on a map with its marker and a details panel. onCreateView
 * centres the camera on the shop at zoom 15, adds a selected-style marker and fills exactly one of
 * two panels: the regular panel when the shop has no banner, the sponsor panel otherwise.
 * onMarkerClick repeats the icon and panel fill. Tapping either panel finishes the host activity.
 * The map fragment is looked up in the activity's fragment manager, so onDestroyView removes it
 * from there.
 */
package com.talvaro;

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

public class ShopDetailMapFragment extends SherlockFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener
{
	/**
	 * View references for the regular-shop panel, looked up once in onCreateView and reused by
	 * onMarkerClick.
	 */
	class ShopHolder
	{
		public ImageView imgIcon;
		public ImageView imgLogo;
		public TextView txtAddress;
		public TextView txtDistance;
		public TextView txtName;
		public View view;
		public View listitemFooter;
	}

	/**
	 * View references for the sponsor panel, used when the shop has a banner.
	 */
	class SponsorHolder
	{
		public ImageView img;
		public TextView txtName;
		public View view;
		public View listitemFooter;
	}

	private GoogleMap googleMap;
	private Shop shop;
	private ShopHolder shopHolder;
	private SponsorHolder sponsorHolder;
	/**
	 * When true, the next location update recentres the camera once and clears the flag. It starts
	 * false.
	 */
	private boolean focusMyLocation = false;
	private Marker currentMarker = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Fragment fragment;
		try
		{
	    	// The map is found by R.id.map and removed through the activity's manager, matching
	    	// where onCreateView looks it up. Any exception is only printed.
	    	fragment = getFragmentManager().findFragmentById(R.id.map);
	    	if (null != fragment)
	    	{
	    		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	            ft.remove(fragment);
	            ft.commit();
	    	}
	    }catch (Exception ex){
	    	ex.printStackTrace();
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.shop_map_fragment, container, false);

		shop = Settings.getInstance().shop;
		// Needs shop.cat_ids to hold at least two entries. A null category falls back to icon 0 in
		// every icon lookup below.
		LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1,
				shop.cat_ids[1]);

		// Set up the map
		SupportMapFragment mapFragment = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
		// When getMap returns null, no marker is placed and no map listeners are set, but the
		// panel is still filled.
		googleMap = mapFragment.getMap();
		if (googleMap != null)
		{
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(shop.latitude, shop.longitude)));
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
			googleMap.animateCamera(zoom);
			googleMap.setMyLocationEnabled(true);
			googleMap.setOnMyLocationChangeListener(this);
			googleMap.setOnMarkerClickListener(this);

			LatLng l = new LatLng(shop.latitude, shop.longitude);

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(l);

			// The marker style follows the panel choice: a shop without a banner gets the selected
			// map marker, and a sponsored shop gets the selected sponsor marker.
			if (null == shop.banner)
			{
				markerOptions.icon(BitmapDescriptorFactory.fromResource(Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon,
						Settings.IconType.MAP_MARKER_SELECT)));
			}
			else
			{
				markerOptions.icon(BitmapDescriptorFactory.fromResource(Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon,
						Settings.IconType.MAP_SPONSOR_MARKER_SELECT)));
			}
			currentMarker = googleMap.addMarker(markerOptions);
		}

		shopHolder = new ShopHolder();
		sponsorHolder = new SponsorHolder();

		// Initialize the shop and sponsor holders
		shopHolder.view = view.findViewById(R.id.shopLayout);
		shopHolder.txtName = (TextView) shopHolder.view.findViewById(R.id.shopListViewName);
		shopHolder.txtAddress = (TextView) shopHolder.view.findViewById(R.id.shopListViewAddress);
		shopHolder.txtDistance = (TextView) shopHolder.view.findViewById(R.id.txtDistance);
		shopHolder.imgLogo = (ImageView) shopHolder.view.findViewById(R.id.shopListViewLogo);
		shopHolder.imgIcon = (ImageView) shopHolder.view.findViewById(R.id.shopListViewIcon);
		shopHolder.listitemFooter = (View) shopHolder.view.findViewById(R.id.listitemFooter);
		// The footer of each panel is hidden.
		shopHolder.listitemFooter.setVisibility(View.GONE);

		sponsorHolder.view = (View) view.findViewById(R.id.sponsorShopLayout);
		sponsorHolder.txtName = (TextView) sponsorHolder.view.findViewById(R.id.shopListViewName);
		sponsorHolder.img = (ImageView) sponsorHolder.view.findViewById(R.id.shopListViewImage);
		sponsorHolder.listitemFooter = (View) sponsorHolder.view.findViewById(R.id.listitemFooter);
		sponsorHolder.listitemFooter.setVisibility(View.GONE);

		// The sponsor image gets Settings.sponsorHeight only if the view already has layout
		// params.
		ViewGroup.LayoutParams params = sponsorHolder.img.getLayoutParams();
		if (params != null)
		{
			params.height = Settings.sponsorHeight;
		}

		// Both panels start hidden, so only the one chosen below becomes visible.
		shopHolder.view.setVisibility(View.GONE);
		sponsorHolder.view.setVisibility(View.GONE);

		if (null == shop.banner)
		{
			// shop.name and shop.address are indexed by the language ordinal, so they need an
			// entry for each language.
			int lang = Settings.getInstance().currentLanguage.ordinal();
			shopHolder.txtName.setText(shop.name[lang]);
			shopHolder.txtAddress.setText(shop.address[lang]);
			ImageLoader.getInstance().displayImage(shop.thumbnail, shopHolder.imgLogo);
			int holderIconRes = Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon, Settings.IconType.LIST_ICON);
			shopHolder.imgIcon.setImageResource(holderIconRes);

			// With no last known location, the distance text is left empty.
			Location location = GPSLocationManager.getInstance().getLastLocation();
			if (null != location)
			{
				double lat2 = shop.latitude;
				double long2 = shop.longitude;

				Location loc = new Location("");
				loc.setLatitude(lat2);
				loc.setLongitude(long2);

				final float distance = location.distanceTo(loc);
				// Above 1000 m the distance shows whole kilometres, rounded down: 2500 m becomes
				// 2km and 1999 m becomes 1km. At 1000 m or less it shows whole metres, so 850.7
				// becomes 850m.
				if (distance > 1000)
				{
					shopHolder.txtDistance.setText((int) (distance / 1000) + "km");
				}
				else
				{
					shopHolder.txtDistance.setText(((int) distance) + "m");
				}
			}
			else
			{
				shopHolder.txtDistance.setText("");
			}

			shopHolder.view.setVisibility(View.VISIBLE);
		}
		else
		{
			int lang = Settings.getInstance().currentLanguage.ordinal();
			sponsorHolder.txtName.setText(shop.name[lang]);
			ImageLoader.getInstance().displayImage(shop.banner, sponsorHolder.img);

			sponsorHolder.view.setVisibility(View.VISIBLE);
		}

		// A tap on either panel closes the map screen by finishing the activity.
		shopHolder.view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});

		sponsorHolder.view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();

			}
		});

		return view;
	}

	@Override
	public void onMyLocationChange(Location location)
	{
		// This is a one-shot move: the flag is cleared first, so later updates leave the camera
		// where it is.
		if (focusMyLocation)
		{
			focusMyLocation = false;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker)
	{
		// A tapped marker becomes currentMarker and gets the shop's selected icon. The panel is
		// refilled from the same shop, because only one marker is added.
		currentMarker = marker;

		LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1,
				shop.cat_ids[1]);

		int iconRes = Settings.getInstance().getIconRes(
				cat == null ? 0 : cat.icon,
				(null == shop.banner ? Settings.IconType.MAP_MARKER_SELECT : Settings.IconType.MAP_SPONSOR_MARKER_SELECT));
		currentMarker.setIcon(BitmapDescriptorFactory.fromResource(iconRes));

		if (null == shop.banner)
		{
			int lang = Settings.getInstance().currentLanguage.ordinal();
			shopHolder.txtName.setText(shop.name[lang]);
			shopHolder.txtAddress.setText(shop.address[lang]);
			ImageLoader.getInstance().displayImage(shop.thumbnail, shopHolder.imgLogo);
			int holderIconRes = Settings.getInstance().getIconRes(cat == null ? 0 : cat.icon, Settings.IconType.LIST_ICON);
			shopHolder.imgIcon.setImageResource(holderIconRes);

			shopHolder.view.setVisibility(View.VISIBLE);
		}
		else
		{
			int lang = Settings.getInstance().currentLanguage.ordinal();
			sponsorHolder.txtName.setText(shop.name[lang]);
			ImageLoader.getInstance().displayImage(shop.banner, sponsorHolder.img);
			sponsorHolder.view.setVisibility(View.VISIBLE);
		}

		// Returning false lets the map run its default marker behaviour, which centres on the
		// marker and shows its info window if it has one.
		return false;
	}
}
