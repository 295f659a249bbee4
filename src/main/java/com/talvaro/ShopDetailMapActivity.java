/*
 * Shows the shop map screen by setting a titled action bar, placing a ShopDetailMapV3Fragment in
 * content_frame and inflating the main menu.
 */
package com.talvaro;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.zaltaro.Settings;

public class ShopDetailMapActivity extends SherlockBaseActivity
{
	@Override
	protected void onCreate(final Bundle arg0)
	{
		super.onCreate(arg0);
		// When the inherited quited flag is set, no layout or fragment is created.
		if (!quited)
		{
			showAd = false;
			setContentView(R.layout.shop_detail_map_activity);
			Settings.setActionBar(getSupportActionBar(), getString(R.string.shop_detail_map_title), false, true, 0);
			ShopDetailMapV3Fragment shopDetailMapFragment = new ShopDetailMapV3Fragment();
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.content_frame, shopDetailMapFragment);
			t.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.main, menu);
	    return true;
	}
}
