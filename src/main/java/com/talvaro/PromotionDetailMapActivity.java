/*
 * Shows a map screen, opened from the promotion detail address row, by placing a
 * ShopDetailMapV3Fragment in the content frame. Before launching, the caller stores the shop in
 * Settings.getInstance().shop.
 */
package com.talvaro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.zaltaro.Settings;

public class PromotionDetailMapActivity extends SherlockBaseActivity{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!quited){
        	showAd = false;
        	setContentView(R.layout.shop_detail_map_activity);        
        	Settings.setActionBar(getSupportActionBar(), getString(R.string.promotion_detail_map_title), false, true, 0);
        	
        	
        	// This also runs when savedInstanceState is non-null, so replace swaps any restored
        	// fragment for a new one.
        	Fragment newFragment = new ShopDetailMapV3Fragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();    
            transaction.replace(R.id.content_frame, newFragment);
            transaction.commit();
        }
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
	@Override
    public void onResume(){
		super.onResume();
	}
}
