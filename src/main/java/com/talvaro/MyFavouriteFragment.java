package com.talvaro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.dravora.LoadingView;
import com.solrovel.Favourite;
import com.solrovel.Shop;
import com.solrovel.networkpackage.GetFavouriteListData;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainMenuActivity's favourites page: the shops kept in Settings.favourites, filled in from
 * getFavouriteList; a row opens ShopDetailActivity.
 */
public class MyFavouriteFragment extends SherlockFragment implements NetworkResponseListener {
	private ListView listView;
	private ArrayList<Shop> shops = new ArrayList<Shop>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favourite_listview_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.favouriteListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
				Bundle b = new Bundle();
				b.putInt("shop_id", shops.get(position).shop_id);
				b.putInt("root_cat", shops.get(position).cat_ids[0]);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		GetFavouriteListData data = new GetFavouriteListData();
		for (Favourite fav : Settings.getInstance().favourites) {
			data.addShop(fav.shop_id, fav.cat_id_0);
		}
		LoadingView.showLoading(getActivity());
		NetworkSetting.sendRequest(data, NetworkSetting.getFavouriteListURL, getActivity(), this);
	}

	@Override
	public void response(String response) {
		LoadingView.hideLoading();
		if (getActivity() == null)
			return;
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (jsonObj.getBoolean("success")) {
				JSONArray array = jsonObj.getJSONArray("shops");
				shops.clear();
				int lang = Settings.getInstance().currentLanguage.ordinal();
				ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					Shop shop = NetworkSetting.getShopFromJSONObj(array.getJSONObject(i), false);
					if (shop == null || !Settings.getInstance().isInFavouriteList(shop.shop_id, shop.cat_ids[0]))
						continue;
					Settings.getInstance().setFavouriteShop(shop);
					shops.add(shop);
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", shop.name[lang]);
					row.put("address", shop.address[lang]);
					rows.add(row);
				}
				listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
						new String[] {"name", "address"}, new int[] {android.R.id.text1, android.R.id.text2}));
			} else {
				NetworkSetting.errorHandle(getActivity(), jsonObj.optJSONObject("errorMessage"));
			}
		} catch (JSONException e) {
			NetworkSetting.errorHandle(getActivity(), null);
		}
	}

	@Override
	public void error(String error) {
		if (getActivity() != null)
			NetworkSetting.errorHandle(getActivity(), null);
	}
}
