/*
 * Shows the About Us screen. Once the activity exists, it wires four rows to open
 * AboutUsWebViewBrowserActivity, each with a URL built from the current language and a title
 * copied from the row's label, and it sets the host's action bar.
 */
package com.talvaro.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaro.R;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.HelperFunction;

public class AboutUsFragment extends Fragment {

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs here rather than in onCreateView because getView() returns the layout only
		// after onCreateView has returned.
		setViewData();
		setActionBar();
	}
	
	public void setViewData(){
		((LinearLayout)getView().findViewById(R.id.aboutUsBtn1)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutUsWebViewBrowserActivity.class);
				// Language 0 maps to "en", 1 to "zh" and any other value to "cn"; with language 1,
				// the URL is the base followed by "/zh/installation.html". The language is read at
				// click time.
				intent.putExtra("url", GlobalSettings.aboutUsMobileWebsite_BASE+"/"+(HelperFunction.getLanguage()==0?"en":(HelperFunction.getLanguage()==1?"zh":"cn")) + "/installation.html");
				// The title is the text the row's label shows at click time.
				intent.putExtra("title", ((TextView)getView().findViewById(R.id.abt_us_01)).getText().toString());
				startActivity(intent);
			}
		});
		((LinearLayout)getView().findViewById(R.id.aboutUsBtn2)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutUsWebViewBrowserActivity.class);
				intent.putExtra("url", GlobalSettings.aboutUsMobileWebsite_BASE+"/"+(HelperFunction.getLanguage()==0?"en":(HelperFunction.getLanguage()==1?"zh":"cn")) + "/contact_us.html");
				intent.putExtra("title",((TextView)getView().findViewById(R.id.abt_us_02)).getText().toString());
				startActivity(intent);
			}
		});
		((LinearLayout)getView().findViewById(R.id.aboutUsBtn3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutUsWebViewBrowserActivity.class);
				intent.putExtra("url", GlobalSettings.aboutUsMobileWebsite_BASE+"/"+(HelperFunction.getLanguage()==0?"en":(HelperFunction.getLanguage()==1?"zh":"cn")) + "/t&c.html");
				intent.putExtra("title", ((TextView)getView().findViewById(R.id.abt_us_03)).getText().toString());
				startActivity(intent);
			}
		});
		((LinearLayout)getView().findViewById(R.id.aboutUsBtn4)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutUsWebViewBrowserActivity.class);
				intent.putExtra("url", GlobalSettings.aboutUsMobileWebsite_BASE+"/"+(HelperFunction.getLanguage()==0?"en":(HelperFunction.getLanguage()==1?"zh":"cn")) + "/privacy.html");
				intent.putExtra("title",((TextView) getView().findViewById(R.id.abt_us_04)).getText().toString());
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * The cast throws ClassCastException if the host is not a HomePageActivity.
	 */
	public void setActionBar(){
		((HomePageActivity) getActivity()).setActionBarSkin(false,8);
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		// Because no parent is given, the layout_ attributes of the root in the XML are ignored.
		return View.inflate(getActivity(), R.layout.about_us_fragment, null);
	}
	
}
