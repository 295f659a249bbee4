package com.talvaro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brasatix.FavouriteDataSource;
import com.dravora.LoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.Favourite;
import com.solrovel.Shop;
import com.solrovel.networkpackage.GetShopInfoData;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shop (shop_id under root category root_cat) from getShopInfo: name, address (opens the shop
 * map), phone (dials), opening hours, info, and the favourite switch kept in FavouriteDataSource.
 */
public class ShopDetailActivity extends SherlockBaseActivity implements NetworkResponseListener {
	private int shop_id;
	private int root_cat;
	private boolean disableSearchIcon;
	private Shop shop;

	private TextView txtFavourite;
	private ImageView imgFavourite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (quited)
			return;

		showAd = false;
		setContentView(R.layout.shop_detail_activity);
		Bundle b = getIntent().getExtras();
		shop_id = b.getInt("shop_id");
		root_cat = b.getInt("root_cat");
		disableSearchIcon = b.getBoolean("disableSearchIcon");
		Settings.setActionBar(getSupportActionBar(), getString(R.string.shop_detail_title), false, true, 0);

		txtFavourite = (TextView) findViewById(R.id.txtFavourite);
		imgFavourite = (ImageView) findViewById(R.id.imgFavourite);
		findViewById(R.id.layoutFavourite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shop != null)
					toggleFavourite();
			}
		});
		findViewById(R.id.layoutAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shop != null) {
					Settings.getInstance().shop = shop;
					startActivity(new Intent(ShopDetailActivity.this, ShopDetailMapActivity.class));
				}
			}
		});
		findViewById(R.id.txtPhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shop != null && shop.phoneNumber != null && !shop.phoneNumber.equals(""))
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.phoneNumber.replaceAll(" ", ""))));
			}
		});

		LoadingView.showLoading(this);
		NetworkSetting.sendRequest(new GetShopInfoData(shop_id, root_cat), NetworkSetting.getShopInfoURL, this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!disableSearchIcon)
			getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			startActivity(new Intent(this, SearchShopsActivity.class));
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void toggleFavourite() {
		if (!Settings.getInstance().isInFavouriteList(shop.shop_id, shop.cat_ids[0])) {
			Favourite fav = new Favourite(shop.shop_id, shop.cat_ids[0]);
			fav.shop = shop;
			Settings.getInstance().favourites.add(fav);
			FavouriteDataSource.getInstance().open();
			FavouriteDataSource.getInstance().createRecord(fav);
			FavouriteDataSource.getInstance().close();
		} else {
			Settings.getInstance().removeFavourite(shop.shop_id, shop.cat_ids[0]);
			FavouriteDataSource.getInstance().open();
			FavouriteDataSource.getInstance().deleteRecord(shop.shop_id, shop.cat_ids[0]);
			FavouriteDataSource.getInstance().close();
		}
		updateFavourite();
	}

	private void updateFavourite() {
		boolean isFavourite = Settings.getInstance().isInFavouriteList(shop.shop_id, shop.cat_ids[0]);
		txtFavourite.setText(getString(isFavourite ? R.string.shop_detail_text2 : R.string.shop_detail_text1));
		imgFavourite.setImageResource(isFavourite ? R.drawable.icon_favourite_select : R.drawable.icon_favourite);
	}

	@Override
	public void response(String response) {
		LoadingView.hideLoading();
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (jsonObj.getBoolean("success")) {
				JSONObject obj = jsonObj.getJSONObject("shop");
				shop = NetworkSetting.getShopFromJSONObj(obj, false);
				String[] lang = {"en", "zhtw", "zhcn"};
				for (int i = 0; i < lang.length; i++) {
					shop.openHour[i] = obj.optString("open_hour_" + lang[i]);
					shop.info[i] = obj.optString("info_" + lang[i]);
				}
				shop.phoneNumber = obj.optString("phone_number");
				shop.banner = obj.optString("banner", null);

				int l = Settings.getInstance().currentLanguage.ordinal();
				((TextView) findViewById(R.id.txtName)).setText(shop.name[l]);
				((TextView) findViewById(R.id.txtAddress)).setText(shop.address[l]);
				((TextView) findViewById(R.id.txtPhone)).setText(shop.phoneNumber);
				((TextView) findViewById(R.id.txtOpenHour)).setText(shop.openHour[l]);
				((TextView) findViewById(R.id.txtInfo)).setText(shop.info[l]);
				if (shop.banner != null)
					ImageLoader.getInstance().displayImage(shop.banner, (ImageView) findViewById(R.id.imgShop));
				Settings.getInstance().setFavouriteShop(shop);
				updateFavourite();
			} else {
				NetworkSetting.errorHandle(this, jsonObj.optJSONObject("errorMessage"));
			}
		} catch (JSONException e) {
			NetworkSetting.errorHandle(this, null);
		}
	}

	@Override
	public void error(String error) {
		LoadingView.hideLoading();
		NetworkSetting.errorHandle(this, null);
	}
}
