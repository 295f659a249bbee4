/*
 * Shows one page of up to six category buttons, taken from a category list and belonging to one of
 * two category groups chosen by catType. The host must be a SearchShopsActivity. The fragment
 * reads the host's saved selection (cat0Btn or cat1Btn, a global index across pages) to highlight
 * a button again. On a click it writes the new index back and, for group 1, shows or hides the
 * dishes panel. category, catType and mNum must be set before onActivityCreated, which calls
 * initData once the view exists.
 */
package com.talvaro;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrovel.Category;
import com.solrovel.LandingCategory;
import com.zaltaro.Settings;

import java.util.ArrayList;

public class CategorySearchFragment extends SherlockFragment {
	/**
	 * The six button slots of a page; slot i shows the category at global index mNum * 6 + i.
	 */
	int[] btnID = new int[] { R.id.catBtn1, R.id.catBtn2, R.id.catBtn3,
			R.id.catBtn4, R.id.catBtn5, R.id.catBtn6 };
	/**
	 * Nineteen icon selectors indexed by a category's icon value, so icons 0 to 18 have a
	 * drawable.
	 */
	int[] btnDrawable = new int[] { R.drawable.category_btn_icon_00_selector, R.drawable.category_btn_icon_01_selector,
	R.drawable.category_btn_icon_02_selector,
	R.drawable.category_btn_icon_03_selector,
	R.drawable.category_btn_icon_04_selector,
	R.drawable.category_btn_icon_05_selector,
	R.drawable.category_btn_icon_06_selector,
	R.drawable.category_btn_icon_07_selector,
	R.drawable.category_btn_icon_08_selector,
	R.drawable.category_btn_icon_09_selector,
	R.drawable.category_btn_icon_10_selector,
	R.drawable.category_btn_icon_11_selector,
	R.drawable.category_btn_icon_12_selector,
	R.drawable.category_btn_icon_13_selector,
	R.drawable.category_btn_icon_14_selector,
	R.drawable.category_btn_icon_15_selector,
	R.drawable.category_btn_icon_16_selector,
	R.drawable.category_btn_icon_17_selector,
	R.drawable.category_btn_icon_18_selector };

	/**
	 * 0 or 1: picks which selection field on the host activity this page reads and writes; any
	 * other value skips both branches in initData and in the click handler.
	 */
	public int catType;
	/**
	 * Zero-based page number within category.
	 */
	public int mNum;
	ArrayList<Category> category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.search_shop_category_fragment, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initData();
	}

	/**
	 * The slice shown on this page; the click listener reads it by slot position to get a
	 * category's childs.
	 */
	ArrayList<Category> currentData;

	public void initData() {

		boolean unSelectedAll = true;
		// The saved highlight is restored only when no button on this page is already selected, so
		// a selection made on the live view is not overwritten.
		for (int i = 0; i < btnID.length; i++) {
			if (((Button) getView().findViewById(btnID[i])).isSelected()) {
				unSelectedAll = false;
			}
		}
		if (unSelectedAll) {
			// The saved value is a global index: dividing by 6 gives its page and the remainder
			// gives its slot. For example, cat0Btn 8 lies on page 1 and highlights slot 2, so only
			// the fragment with mNum 1 selects a button.
			if (catType == 0
					&& ((SearchShopsActivity) getActivity()).cat0Btn / 6 == mNum) {
				Button eachBtn = (Button) getView().findViewById(
						btnID[((SearchShopsActivity) getActivity()).cat0Btn % 6]);
				eachBtn.setSelected(true);

			} else if (catType == 1
					&& ((SearchShopsActivity) getActivity()).cat1Btn / 6 == mNum) {
				Button eachBtn = (Button) getView().findViewById(
						btnID[((SearchShopsActivity) getActivity()).cat1Btn % 6]);
				eachBtn.setSelected(true);

			}
		}
		currentData = new ArrayList<Category>();
		// With 14 categories and mNum 2 this copies indices 12 and 13, so only the first two
		// buttons are made visible; slots past the end keep whatever visibility the layout gives
		// them.
		for (int i = 0; i < 6; i++) {
			if (mNum * 6 + i < category.size()) {
				currentData.add(category.get(mNum * 6 + i));
			}
		}
		for (int i = 0; i < currentData.size(); i++) {
			Log.e("count", btnDrawable.length + "");
			Button eachBtn = (Button) getView().findViewById(btnID[i]);
			eachBtn.setVisibility(View.VISIBLE);
			// The name array is indexed by the current language's ordinal, so each category needs
			// an entry for every language in use.
			eachBtn.setText(currentData.get(i).name[Settings.getInstance().currentLanguage
					.ordinal()]);

			// pos is the slot on this page and num is the global index saved into the host
			// activity.
			final int pos = i, num = mNum * 6 + i;
			// Assumes each category is a LandingCategory. An icon at or above btnDrawable.length
			// leaves the button without an icon but still gets the click listener below, while a
			// negative icon throws.
			int tempInt = ((LandingCategory) currentData.get(i)).icon;
			// Icon 19 also gets no drawable and still gets the click listener.
			// Icons above 19 get no drawable but still get the listener.
			if (tempInt < btnDrawable.length) {
				if (tempInt >= 19) {
					continue;
				}
				eachBtn.setCompoundDrawablesWithIntrinsicBounds(
						btnDrawable[tempInt], 0, 0, 0);
			}

			eachBtn.setOnClickListener(new View.OnClickListener() {

				// Calls the host's setOtherBtnDisable with this group before marking the tapped
				// button selected; group 0 stores the index and always hides the dishes panel.
				@Override
				public void onClick(View v) {

					((SearchShopsActivity) getActivity())
							.setOtherBtnDisable(catType);
					((Button) v).setSelected(true);
					if (catType == 0) {
						((SearchShopsActivity) getActivity()).cat0Btn = num;
						((View) getActivity().findViewById(R.id.dishesLty))
								.setVisibility(View.GONE);

					} else if (catType == 1) {
						((SearchShopsActivity) getActivity()).cat1Btn = num;
						// In group 1 an index above 0 opens the dishes panel with that category's
						// children and the button label; index 0 hides the panel and resets
						// dishesId to -1.
						if (num > 0) {

							((View) getActivity().findViewById(R.id.dishesLty))
									.setVisibility(View.VISIBLE);
							((SearchShopsActivity) getActivity())
									.setDishesObj(currentData.get(pos).childs,
											((Button) v).getText().toString());

						} else {
							((View) getActivity().findViewById(R.id.dishesLty))
									.setVisibility(View.GONE);
							((SearchShopsActivity) getActivity()).dishesId = -1;

						}
					}
				}
			});
		}

	}

	/**
	 * Clears the selected state of all six slots; it does nothing while the fragment has no view,
	 * such as before onCreateView or after its view is destroyed.
	 */
	public void disableAllBtn() {
		for (int i = 0; i < btnID.length; i++) {
			if (this != null && this.getView() != null) {
				Button eachBtn = (Button) getView().findViewById(btnID[i]);
				eachBtn.setSelected(false);
			}
		}
	}
}
