/*
 * Lists three language choices and shows a check image beside the current one, which is read from
 * Settings when the view is created. Tapping a choice stores it through Settings, moves the check
 * image and broadcasts a "LanguageChange" intent, which LeftMenuFragment listens for to rebuild
 * its menu. After half a second the host returns to its first page and the left menu's version
 * label and greeting are rewritten. The host must be a MainMenuActivity, since onActivityCreated
 * and the delayed step both cast to it.
 */
package com.talvaro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zaltaro.Settings;

public class LanguageFragment extends SherlockFragment implements View.OnClickListener {
	private ImageView imgEng;
	private ImageView imgTC;
	private ImageView imgSC;

	private TextView txtEng;
	private TextView txtTC;
	private TextView txtSC;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainMenuActivity) getActivity()).setHeader(getString(R.string.left_menu_title8));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.language_fragment, container, false);
		imgEng 	= (ImageView) view.findViewById(R.id.imgEng);
		imgTC  	= (ImageView) view.findViewById(R.id.imgTC);
		imgSC 	= (ImageView) view.findViewById(R.id.imgSC);
		txtEng 	= (TextView) view.findViewById(R.id.txtEng);
		txtTC 	= (TextView) view.findViewById(R.id.txtTC);
		txtSC 	= (TextView) view.findViewById(R.id.txtSC);
		
		txtEng.setOnClickListener(this);
		txtTC.setOnClickListener(this);
		txtSC.setOnClickListener(this);
		
		// Only the image that matches the stored language is made visible; if the language is none
		// of the three, all images keep their layout visibility.
		Settings.LanguageType lang = Settings.getInstance().currentLanguage;
		if (lang == Settings.LanguageType.EN) {
			imgEng.setVisibility(View.VISIBLE);
		} else if (lang == Settings.LanguageType.TC) {
			imgTC.setVisibility(View.VISIBLE);
		} else if (lang == Settings.LanguageType.SC) {
			imgSC.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	@Override
	public void onClick(final View view) {
		
		// All three check images are hidden first, so that only the tapped one is visible after
		// the branch below.
		if (view == txtEng || view == txtTC || view == txtSC) {
			((ImageView) imgEng).setVisibility(View.GONE);
			((ImageView) imgTC).setVisibility(View.GONE);
			((ImageView) imgSC).setVisibility(View.GONE);
		}
		if (view == txtEng) {
			Settings.getInstance().changeLanguage(Settings.LanguageType.EN);
			imgEng.setVisibility(View.VISIBLE);
		} else if (view == txtTC) {
			Settings.getInstance().changeLanguage(Settings.LanguageType.TC);
			imgTC.setVisibility(View.VISIBLE);
		} else if (view == txtSC) {
			Settings.getInstance().changeLanguage(Settings.LanguageType.SC);
			imgSC.setVisibility(View.VISIBLE);
		}
		// The intent is sent through the activity, and LeftMenuFragment's registered receiver
		// picks it up to rebuild its menu texts.
		if (view == txtEng || view == txtTC || view == txtSC) {
			refresh();
			Intent intent = new Intent("LanguageChange");
			getActivity().sendBroadcast(intent);
		}
		
		// Unlike the steps above, the dialog and the delayed update run for any view passed in.
		final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.loading));
		pd.show();
		
		// After 500 ms the dialog closes and the first PageIndex page comes to the front; the
		// greeting is rebuilt from the welcome string and the user's name in Settings.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pd.dismiss();
				((MainMenuActivity) getActivity()).setFrontFragment(MainMenuActivity.PageIndex.values()[0]);
				((MainMenuActivity) getActivity()).leftMenuFragment.updateVersionNumber();
				((TextView) ((MainMenuActivity) getActivity()).leftMenuFragment.header.findViewById(R.id.txtNickname)).setText(getString(R.string.welcomeMessage) + " " + Settings.getInstance().user.name);
				
			}
		}, 500);
	}
	
	/**
	 * Empty; onClick calls it after each language change.
	 */
	public void refresh() {}
}
