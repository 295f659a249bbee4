/*
 * Shows one promotion fetched from a server, with its period, short and long description, picture,
 * distance and a selectable list of the shops taking part. onCreate reads promotion_id and
 * root_cat from the launching intent, binds views, wires click handlers, shows a loading indicator
 * and calls requestPromotionDetail. That method sends the id, category and last known coordinates
 * to the server. The response listener parses the JSON into the promotion field, fills the views,
 * takes the first shop as the current shop and builds the shop list adapter. The shop field is
 * shared by updateShopDisplay, the favourite toggle, the map button and onItemClick; picking a
 * list row replaces it and refreshes the shop header.
 */
package com.talvaro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.dravora.LoadingView;
import com.brasatix.FavouriteDataSource;
import com.solrovel.Favourite;
import com.solrovel.LandingCategory;
import com.solrovel.Promotion;
import com.solrovel.Shop;
import com.solrovel.networkpackage.GetLBSPromotionInfoData;
import com.zaltaro.GPSLocationManager;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetailActivity extends SherlockBaseActivity implements AdapterView.OnItemClickListener {
	private int promotion_id;
	private int root_cat;
	private TextView txtShortDesc;
	private TextView txtName;
	private TextView txtAddress;
	private TextView txtDate;
	private TextView txtDistance;
	private ImageView imgIcon;
	private ImageView imgPromotion;
	
	private View layoutFavourite;
	private TextView txtFavourite;
	private ImageView imgFavourite;
	
	private TextView txtPopUp;
	private ImageView imgPopUp;
	private View popup;
	
	private TextView txtWeb;
	private ListView listView;
	private TextView txtMore;
	private ImageView imgMore;
	
	private Promotion promotion;
	private Shop shop;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only while the inherited quited flag is false; otherwise the activity is left
        // with no layout and no request is sent.
        if(!quited){
        	showAd = false;
        	setContentView(R.layout.promotion_detail_activity);
        	// The intent must carry extras holding promotion_id and root_cat; Bundle.getInt yields
        	// 0 for a missing key.
        	Bundle b = this.getIntent().getExtras();
        	this.promotion_id = b.getInt("promotion_id");
        	this.root_cat = b.getInt("root_cat");
        	txtShortDesc = (TextView) findViewById(R.id.txtShortDesc);
        	txtName = (TextView) findViewById(R.id.txtName);
        	txtAddress = (TextView) findViewById(R.id.txtAddress);
        	txtDate = (TextView) findViewById(R.id.txtDateValue);
        	txtDistance = (TextView) findViewById(R.id.txtDistance); 
        	imgPromotion = (ImageView) findViewById(R.id.imgPromotion);
        	
        	imgIcon = (ImageView) findViewById(R.id.imgIcon);
        	layoutFavourite = findViewById(R.id.layoutFavourite);
        	imgFavourite = (ImageView) findViewById(R.id.imgFavourite);
        	txtFavourite = (TextView) findViewById(R.id.txtFavourite);
        	
        	popup = findViewById(R.id.popup);
        	txtPopUp = (TextView) findViewById(R.id.txtPopUp);
        	imgPopUp = (ImageView) findViewById(R.id.imgPopUp);  	
        	
        	txtWeb = (TextView) findViewById(R.id.txtWeb);
        	// LinkMovementMethod makes links in the HTML long description clickable once it is set
        	// as text.
        	txtWeb.setMovementMethod(LinkMovementMethod.getInstance());
        	listView = (ListView) findViewById(R.id.list);
        	
        	
        	txtMore = (TextView) findViewById(R.id.txtMoreShop);
        	imgMore = (ImageView) findViewById(R.id.imgMoreShop);
        	// The text and the arrow icon run the same toggle. Any visibility other than GONE,
        	// INVISIBLE included, counts as shown and is switched to GONE.
        	txtMore.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(listView.getVisibility() == View.GONE){
						listView.setVisibility(View.VISIBLE);
					}
					else{
						listView.setVisibility(View.GONE);
					}

				}	
        	});
        	imgMore.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(listView.getVisibility() == View.GONE){
						listView.setVisibility(View.VISIBLE);
					}
					else{
						listView.setVisibility(View.GONE);
					}
				}  			
        	});
        	// The list starts hidden and has no adapter until the response has been parsed.
        	listView.setVisibility(View.GONE);
        	
        	// Tapping the popup hides it before the delayed hide in the favourite handler runs.
        	popup.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					popup.setVisibility(View.GONE);
				}
        	});
        	
        	txtFavourite.setOnClickListener(favouriteOnClickListener);     
            imgFavourite.setOnClickListener(favouriteOnClickListener);
        	
        	View layoutAddress = findViewById(R.id.layoutAddress);
        	// The map screen gets the shop through the Settings singleton, not intent extras, so
        	// the current shop is stored there just before the activity starts.
        	layoutAddress.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Settings.getInstance().shop = shop;
					Intent myIntent = new Intent(PromotionDetailActivity.this, PromotionDetailMapActivity.class);
					PromotionDetailActivity.this.startActivity(myIntent);
				}	
        	});
        	
        	Settings.setActionBar(getSupportActionBar(), getString(R.string.promotion_detail_title), false, true, 0);
			// The indicator stays up until the response listener hides it.
			LoadingView.showLoading(this);
        	requestPromotionDetail();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Pending image loads are stopped. The picture is detached from its view before its bitmap
    	// is recycled, so the view never draws a recycled bitmap.
    	ImageLoader.getInstance().stop();
        if(imgPromotion != null && imgPromotion.getDrawable() != null){
        	final BitmapDrawable drawable = (BitmapDrawable)imgPromotion.getDrawable();
            final Bitmap oldBitmap = drawable.getBitmap();
            imgPromotion.setImageDrawable(null);
            if(oldBitmap != null){
            	oldBitmap.recycle();
            }      
        }
        System.gc();
    }
    
    /**
     * A favourite is keyed by shop_id plus the first category id, cat_ids[0]. The same pair is
     * used by isInFavouriteList, removeFavourite and deleteRecord. Each change updates both the
     * in-memory list and the database, opening and closing the data source around the single
     * write.
     */
    View.OnClickListener favouriteOnClickListener = new View.OnClickListener(){    	
		@Override
		public void onClick(View v) {
			if(!Settings.getInstance().isInFavouriteList(shop.shop_id, shop.cat_ids[0])){
				Favourite fav = new Favourite(shop.shop_id, shop.cat_ids[0]);
				fav.shop = shop;
				Settings.getInstance().favourites.add(fav);
				
				FavouriteDataSource.getInstance().open();
				FavouriteDataSource.getInstance().createRecord(fav);
				FavouriteDataSource.getInstance().close();
				
				txtPopUp.setText(getString(R.string.shop_detail_text3));
				imgPopUp.setImageResource(R.drawable.icon_favourite_select);
				popup.setVisibility(View.VISIBLE);
				// The confirmation popup appears only when adding and hides itself after 600 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						popup.setVisibility(View.GONE);					
					}					
				}, 600);		
				
				// Label and icon use the same resources as the favourite branch of
				// updateShopDisplay.
				txtFavourite.setText(getString(R.string.shop_detail_text2));        			
    			imgFavourite.setImageResource(R.drawable.icon_favourite_select);
			}
			else{
				Settings.getInstance().removeFavourite(shop.shop_id, shop.cat_ids[0]);
				
				FavouriteDataSource.getInstance().open();
				FavouriteDataSource.getInstance().deleteRecord(shop.shop_id, shop.cat_ids[0]);
				FavouriteDataSource.getInstance().close();
				
				// Removing shows no popup; only the label and icon change back.
				txtFavourite.setText(getString(R.string.shop_detail_text1));        			
    			imgFavourite.setImageResource(R.drawable.icon_favourite);	
			}			
		}		
	};
	
// ******************* Network related section  ****************************
	public void requestPromotionDetail(){
		GetLBSPromotionInfoData data;
		// With no last location, "0" is sent for both coordinates. Longitude is passed before
		// latitude in both constructor calls.
		Location loc = GPSLocationManager.getInstance().getLastLocation();
		if(loc == null){	
			data = new GetLBSPromotionInfoData(this.promotion_id, this.root_cat, "0", "0");
		}
		else{
			// Doubles are turned into strings by concatenation, e.g. 114.17 becomes "114.17".
			data = new GetLBSPromotionInfoData(this.promotion_id, this.root_cat, ""+loc.getLongitude(), ""+loc.getLatitude());
		}	
		
		String url = "http://apps1.promo-backend.example/cms/index.php?r=api/getLBSPromotionInfo";
		NetworkSetting.sendRequest(data, url, this, new GetPromotionDetailResponseListener());
	}
	
	public class GetPromotionDetailResponseListener implements NetworkResponseListener{
		@Override
		public void response(String response) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				// When success is false, the errorMessage object is handed to
				// NetworkSetting.errorHandle and no view is filled.
				boolean success = jsonObj.getBoolean("success");
				if(success){
					JSONObject object = jsonObj.getJSONObject("promotions");
					int promotion_id = object.getInt("promotion_id");
					String image = object.getString("image");
					String publish_date = object.getString("publish_at");
					String end_date = object.getString("end_at");
					
					String short_description_en = object.getString("short_description_en");
					String short_description_zhtw = object.getString("short_description_zhtw");
					String short_description_zhcn = object.getString("short_description_zhcn");
					
					String long_description_en = object.getString("long_description_en");
					String long_description_zhtw = object.getString("long_description_zhtw");
					String long_description_zhcn = object.getString("long_description_zhcn");
					
					// Short descriptions go through the constructor. Long descriptions are stored
					// at index 0 for en, 1 for zhtw and 2 for zhcn. Both arrays are later indexed
					// by currentLanguage.ordinal(), so the enum's order must match.
					promotion = new Promotion(promotion_id, short_description_en, short_description_zhtw, short_description_zhcn);
					
					promotion.long_desc[0] = long_description_en;
					promotion.long_desc[1] = long_description_zhtw;
					promotion.long_desc[2] = long_description_zhcn;
					
					promotion.image = image;
					promotion.publish_date = publish_date;
					promotion.end_date = end_date;
					
					// Every shop in the array is added in server order. The code below reads
					// shops.get(0), so at least one shop is needed.
					JSONArray jsonarray = object.getJSONArray("shops");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject obj = jsonarray.getJSONObject(i);
						Shop shop = NetworkSetting.getShopFromJSONObj(obj, false);
						promotion.shops.add(shop);
					}
					// The height is written into the existing LayoutParams object before the image
					// loads, and takes effect at the view's next layout.
					ViewGroup.LayoutParams params = imgPromotion.getLayoutParams();
	    			if(params != null){
	    				params.height = Settings.shopImageHeight;
	    			}
	    			ImageLoader.getInstance().displayImage(promotion.image, imgPromotion);
	    			int lang_id = Settings.getInstance().currentLanguage.ordinal();
	    			
    				txtDate.setText(promotion.publish_date+" - "+promotion.end_date);
    				txtShortDesc.setText(promotion.short_desc[lang_id]);
    				// The first shop becomes the current shop shown in the header until a list row
    				// is picked.
    				shop = promotion.shops.get(0);
    				
    				Location location = GPSLocationManager.getInstance().getLastLocation();
	        		if(location != null){
	        			double latitude = promotion.shops.get(0).latitude;
	        			double longitude = promotion.shops.get(0).longitude;
	        			
	        			Location loc = new Location("");
	        			loc.setLatitude(latitude);
	        			loc.setLongitude(longitude);
	        			
	        			// distanceTo returns metres. Above 1000 the value is truncated to whole
	        			// kilometres, e.g. 1850 gives "1km". 1000 itself gives "1000m", and 999.7
	        			// gives "999m".
	        			float distance = location.distanceTo(loc);
	        			if (distance > 1000){
	        				txtDistance.setText((int)(distance/1000) + "km");
	        			}
	        			else{
	        				txtDistance.setText((int)distance + "m");
	        			}
	        		}
	        		else{
	        			// Without a fix, any earlier distance text is cleared.
	        			txtDistance.setText("");
	        		}	   				
    				
	    			updateShopDisplay();
    				
	    			txtWeb.setText(Html.fromHtml(promotion.long_desc[lang_id]));
	    			txtWeb.setMovementMethod(LinkMovementMethod.getInstance());
	    			
	    			// The adapter is built only after promotion is set, since getCount and getView
	    			// read promotion.shops.
	    			SimapleListViewAdapter adapter = new SimapleListViewAdapter(PromotionDetailActivity.this);
	    	        listView.setAdapter(adapter);
	    	        listView.setOnItemClickListener(PromotionDetailActivity.this);
				}
				else{
					NetworkSetting.errorHandle(PromotionDetailActivity.this, jsonObj.getJSONObject("errorMessage"));
				}
				// Reached after both the success and the server-error branch. The JSONException
				// path below hides the indicator too.
				LoadingView.hideLoading();
			} 
            catch(JSONException e){
				e.printStackTrace();
				LoadingView.hideLoading();
			}
		}

		@Override
		public void error(String message) {
		}
	}
	
	/**
	 * Fills the shop header from the shop field, which must already be set. The icon comes from
	 * the category found with the shop's first two category ids and is cast to LandingCategory.
	 * The favourite label and icon follow the shop's current favourite state.
	 */
	public void updateShopDisplay(){
		int lang_id = Settings.getInstance().currentLanguage.ordinal();
		
		txtName.setText(shop.name[lang_id]);
		txtAddress.setText(shop.address[lang_id]);
		
		LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
		int icon_res = Settings.getInstance().getIconRes(cat.icon, Settings.IconType.LIST_ICON);
		imgIcon.setImageResource(icon_res);
		imgIcon.setVisibility(View.VISIBLE);
		
		if(!Settings.getInstance().isInFavouriteList(shop.shop_id, shop.cat_ids[0])){					
			txtFavourite.setText(getString(R.string.shop_detail_text1));        			
			imgFavourite.setImageResource(R.drawable.icon_favourite);
		}
		else{
			txtFavourite.setText(getString(R.string.shop_detail_text2));        			
			imgFavourite.setImageResource(R.drawable.icon_favourite_select);
		}
		
		// The favourite controls appear only once a shop has been shown.
		layoutFavourite.setVisibility(View.VISIBLE);
	}
	
	/**
	 * One row per shop in promotion.shops. getItem returns null and getItemId returns 0, so clicks
	 * are resolved by position in onItemClick.
	 */
	public class SimapleListViewAdapter extends BaseAdapter{
		LayoutInflater inflator;

		SimapleListViewAdapter(Context context)
		{
			inflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return promotion.shops.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ShopHolder holder;

			// A new row is inflated only when no recycled view is given. The holder cached in the
			// tag saves findViewById on reuse.
			if (contentView == null) {
					
				holder = new ShopHolder();
				contentView = inflator.inflate(R.layout.promotion_shop_listview_cell, null);

				holder.txtName = (TextView)contentView.findViewById(R.id.shopListViewName);
				holder.imgIcon = (ImageView)contentView.findViewById(R.id.shopListViewIcon);

				contentView.setTag(holder);

			} 
			else
			{
				holder = (ShopHolder)contentView.getTag();		
			}
				
			// Name and icon use the same language index and category lookup as updateShopDisplay.
			Shop shop = promotion.shops.get(position);
			int language_id = Settings.getInstance().currentLanguage.ordinal(); 
			holder.txtName.setText(shop.name[language_id]);
			
			LandingCategory cat = (LandingCategory) Settings.getInstance().getCatByLevelAndID(shop.cat_ids[0], 1, shop.cat_ids[1]);
			int icon_res = Settings.getInstance().getIconRes(cat.icon, Settings.IconType.LIST_ICON);
			holder.imgIcon.setImageResource(icon_res);
				
			
			return contentView;
		}


		class ShopHolder
		{
			public TextView txtName;
			public ImageView imgIcon;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The picked row becomes the current shop. The header, favourite state and map target
		// follow it, and the list collapses.
		shop = promotion.shops.get(position);
		updateShopDisplay();
		listView.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
}
