package com.talvaro.main;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.talvaro.R;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.LogActivity;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.model.receivefromserver.Category;
import com.talvaro.model.receivefromserver.CategoryAPI;
import com.talvaro.model.receivefromserver.VirtualCharacterList;
import com.talvaro.objInterface.ConnectionResponseHandler;

import java.util.ArrayList;

/**
 * The middle version's home screen. It shows one page at a time under the action bar of
 * action_bar_bg: 0 home, 1 renew ICCID, 3 favourites, 4 nearby promotions, 5 useful telephone,
 * 6 language, 8 about us (extra startPage; after registration, extra fromRegistration opens page 1).
 * The pages read the category and virtual-character lists kept here, which it first loads from
 * /merchant/getCategoryList.
 */
public class HomePageActivity extends LogActivity {

	public static ArrayList<Category> categories;
	public static ArrayList<VirtualCharacterList> virtualCharacterList;
	public static CategoryAPI categoryAPI;

	public boolean sideMenuLoading = false;
	public boolean fromRegistration = false;
	View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_activity);
		fromRegistration = getIntent().getBooleanExtra("fromRegistration", false);
		final int startPage = getIntent().getIntExtra("startPage", fromRegistration ? 1 : 0);
		setHeaderView();
		sideMenuLoading = true;
		NetworkConnect.getWithEncryption("/merchant/getCategoryList/" + HelperFunction.networkLangCode[HelperFunction.getLanguage()], new ConnectionResponseHandler() {
			@Override
			public void onSuccess(Object obj) {
				categoryAPI = (CategoryAPI) obj;
				categories = categoryAPI.category;
				virtualCharacterList = categoryAPI.virtualCharacterList;
				sideMenuLoading = false;
				setPage(startPage);
			}

			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				sideMenuLoading = false;
				Toast.makeText(HomePageActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void setHeaderView() {
		header = View.inflate(this, R.layout.action_bar_bg, null);
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(header);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		header.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPage(0);
			}
		});
	}

	public void setPage(int page) {
		Fragment fragment;
		switch (page) {
		case 0: fragment = new HomePageFragment(); break;
		case 1: fragment = new RenewICCIDFragment(); break;
		case 3: fragment = new MyFavouriteFragment(); break;
		case 4: fragment = new LBSPromotionFragment(); break;
		case 5: fragment = new UsefulTelephoneWebViewBrowserFragment(); break;
		case 6: fragment = new LanguageFragment(); break;
		case 8: fragment = new AboutUsFragment(); break;
		default: return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.homePageContainer, fragment).commitAllowingStateLoss();
	}

	/** Home (page 0) shows the menu button and the menu colour; the other pages a back button and the detail colour. */
	public void setActionBarSkin(boolean home, int page) {
		header.findViewById(R.id.menuLty).setVisibility(home ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.backBtn).setVisibility(home ? View.GONE : View.VISIBLE);
		header.findViewById(R.id.starTitle).setVisibility(page == 3 ? View.VISIBLE : View.GONE);
		String theme = "aac20c";
		if (TalvaRoApplication.configuration != null)
			theme = home ? TalvaRoApplication.configuration.menu_theme : TalvaRoApplication.configuration.detail_theme;
		header.findViewById(R.id.actionBarBgColor).setBackgroundColor(Color.parseColor("#" + theme));
	}
}
