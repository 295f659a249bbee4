/*
 * Builds a list of four theme sets on first use, each pairing drawable and color resources for one
 * color variant, and caches it in a static field. Later calls return the same list object, so any
 * change a caller makes to it is seen by every caller.
 */
package com.talvaro.helper;

import com.talvaro.R;
import com.talvaro.theme.ThemeColorSet;

import java.util.ArrayList;
import java.util.List;

public class ThemeProvider {
	/**
	 * Null until the first getThemes call fills it.
	 */
	private static List<ThemeColorSet> themes = null;

	public static List<ThemeColorSet> getThemes() {
		// Filled only on the first call; every later call skips straight to the return.
		if (themes == null) {
			themes = new ArrayList<ThemeColorSet>();

			// Index 0, the variant whose bubble drawable is named blue. All four entries pass
			// their resources in the same 18-argument order, with the variant's color resource in
			// the 10th, 11th and last places.
			themes.add(new ThemeColorSet(
				R.drawable.blogger_profile_bubble_blue,
				R.drawable.circular_blogger_share_btn1,
				R.drawable.line_vc1_top_01,
				R.drawable.line_01_vc1,
				R.drawable.line_02_vc1,
				R.drawable.line_03_vc1,
				R.drawable.line_04_vc1,
				R.drawable.new_fav_icon_vc1,
				R.drawable.blogger_tag_btn_style1,
				R.color.vc_color1,
				R.color.vc_color1,
				R.drawable.blogger_tag_btn_selected_style1,
				R.drawable.line_vc1_top_02,
				R.drawable.line_vc1_last_01,
				R.drawable.line_vc1_last_02,
				R.drawable.line_vc1_last_03,
				R.drawable.line_vc1_last_04,
				R.color.vc_color1));

			// Index 1, the green variant, using the resources with suffix 2.
			themes.add(new ThemeColorSet(
				R.drawable.blogger_profile_bubble_green,
				R.drawable.circular_blogger_share_btn2,
				R.drawable.line_vc2_top_01,
				R.drawable.line_01_vc2,
				R.drawable.line_02_vc2,
				R.drawable.line_03_vc2,
				R.drawable.line_04_vc2,
				R.drawable.new_fav_icon_vc2,
				R.drawable.blogger_tag_btn_style2,
				R.color.vc_color2,
				R.color.vc_color2,
				R.drawable.blogger_tag_btn_selected_style2,
				R.drawable.line_vc2_top_02,
				R.drawable.line_vc2_last_01,
				R.drawable.line_vc2_last_02,
				R.drawable.line_vc2_last_03,
				R.drawable.line_vc2_last_04,
				R.color.vc_color2));


			// Index 2, the pink variant, using the resources with suffix 3.
			themes.add(new ThemeColorSet(
				R.drawable.blogger_profile_bubble_pink,
				R.drawable.circular_blogger_share_btn3,
				R.drawable.line_vc3_top_01,
				R.drawable.line_01_vc3,
				R.drawable.line_02_vc3,
				R.drawable.line_03_vc3,
				R.drawable.line_04_vc3,
				R.drawable.new_fav_icon_vc3,
				R.drawable.blogger_tag_btn_style3,
				R.color.vc_color3,
				R.color.vc_color3,
				R.drawable.blogger_tag_btn_selected_style3,
				R.drawable.line_vc3_top_02,
				R.drawable.line_vc3_last_01,
				R.drawable.line_vc3_last_02,
				R.drawable.line_vc3_last_03,
				R.drawable.line_vc3_last_04,
				R.color.vc_color3));

			// Index 3, the orange variant, using the resources with suffix 4.
			themes.add(new ThemeColorSet(
				R.drawable.blogger_profile_bubble_orange,
				R.drawable.circular_blogger_share_btn4,
				R.drawable.line_vc4_top_01,
				R.drawable.line_01_vc4,
				R.drawable.line_02_vc4,
				R.drawable.line_03_vc4,
				R.drawable.line_04_vc4,
				R.drawable.new_fav_icon_vc4,
				R.drawable.blogger_tag_btn_style4,
				R.color.vc_color4,
				R.color.vc_color4,
				R.drawable.blogger_tag_btn_selected_style4,
				R.drawable.line_vc4_top_02,
				R.drawable.line_vc4_last_01,
				R.drawable.line_vc4_last_02,
				R.drawable.line_vc4_last_03,
				R.drawable.line_vc4_last_04,
				R.color.vc_color4));
		}

		// Always holds four entries here, in the order they were added above.
		return themes;
	}
}
