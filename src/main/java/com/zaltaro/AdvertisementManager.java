package com.zaltaro;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.solrovel.Advertisement;
import com.solrovel.networkpackage.CuisineById;
import com.solrovel.networkpackage.GetBannerListData;
import com.solrovel.networkpackage.ShopCategoryById;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementManager implements NetworkResponseListener {
	
	public static AdvertisementManager instance = null;
	
	public ArrayList<Advertisement> advertisements = null;
	long lastUpdateTime = -1;
	
	private Context context;
	
	public void requestBanner(Context context, int advertisement_reference_type, String reference_id)
	{
		this.context = context;
		Log.e("", "order = " + reference_id + ", icon = " + advertisement_reference_type);
		if(advertisement_reference_type <= 12 && advertisement_reference_type >= 10)//cuisine
		{
			CuisineById data = new CuisineById(reference_id);
			
			NetworkSetting.sendRequest(data,
					"http://apps1.shopservice.example/cms/index.php?r=api/getAdvertisementListByCuisineId",
					this.context, this);
		}
		else
		{
			ShopCategoryById data = new ShopCategoryById(reference_id);
			NetworkSetting.sendRequest(data,
					"http://apps1.shopservice.example/cms/index.php?r=api/getAdvertisementListByShopCategoryId",
					this.context, this);
		}
	}
	
	public void requestBanner(Context context, String disable)
	{
		this.context = context;
		String disableFlag = disable;
		Long current = System.currentTimeMillis();
		lastUpdateTime = current;

		GetBannerListData data = new GetBannerListData(disableFlag);
		
		NetworkSetting.sendRequest(data,
				"http://apps1.shopservice.example/cms/index.php?r=api/getAdvertisementList",
				this.context, this);
	}

	@Override
	public void response(String result) {
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) 
			{
				JSONArray jsonArray = object.getJSONArray("ads");
				
				advertisements = new ArrayList<Advertisement>();
				
				for(int i=0; i<jsonArray.length(); ++i)
				{
					String string = jsonArray.getJSONObject(i).toString();
					Advertisement advertisement = new Gson().fromJson(string,
							Advertisement.class);
					advertisements.add(advertisement);
				}
				
				Intent intent = new Intent("RefreshAdvertisement");
				context.sendBroadcast(intent);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void error(String error) {
		
	}
	
}
