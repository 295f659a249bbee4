/*
 * Supplies four fixed theme sets, one per virtual character style, built from drawable and color
 * resources on first use and then served from a static list.
 */
package com.talvaro.helper;

import android.content.Context;

import com.talvaro.R;
import com.talvaro.theme.ThemeDrawableSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the virtual character style sets once and caches them.
 */
public class VirtualCharacterStyles {

    /**
     * Null until the first getStyles call, then the same list for the life of the process; every
     * caller receives and can modify this one shared list.
     */
    private static List<ThemeDrawableSet> styleCache = null;

    public static List<ThemeDrawableSet> getStyles(Context ctx) {
        // Only the first call's Context is used: each set's third argument is a color value
        // resolved through it, while the ninth and tenth arguments stay raw color resource IDs.
        if (styleCache == null) {
            styleCache = new ArrayList<>();
            // Add order fixes the index: the style1 set is element 0 and the style4 set element 3.
            styleCache.add(new ThemeDrawableSet(R.drawable.blogger_tag_btn_style1, R.drawable.blogger_tag_btn_selected_style1, ctx.getResources().getColor(R.color.vc_color1), R.drawable.avator1_profile, R.drawable.circular_blogger_share_btn1, R.drawable.blogger_profile_bubble_blue, R.drawable.fav_blue_btn, R.drawable.editor_blue_icon, R.color.vc_color1, R.color.vc_color1_1, R.drawable.blogger_profile_bubble_blue, R.drawable.all_hip, R.drawable.blogger_board_hip, R.drawable.vc_icon_style1));
            styleCache.add(new ThemeDrawableSet(R.drawable.blogger_tag_btn_style2, R.drawable.blogger_tag_btn_selected_style2, ctx.getResources().getColor(R.color.vc_color2), R.drawable.avator2_profile, R.drawable.circular_blogger_share_btn2, R.drawable.blogger_profile_bubble_green, R.drawable.fav_green_btn, R.drawable.editor_green_icon, R.color.vc_color2, R.color.vc_color2_1, R.drawable.blogger_profile_bubble_green, R.drawable.all_mong, R.drawable.blogger_board_mong, R.drawable.vc_icon_style2));
            styleCache.add(new ThemeDrawableSet(R.drawable.blogger_tag_btn_style3, R.drawable.blogger_tag_btn_selected_style3, ctx.getResources().getColor(R.color.vc_color3), R.drawable.avator3_profile, R.drawable.circular_blogger_share_btn3, R.drawable.blogger_profile_bubble_pink, R.drawable.fav_pink_btn, R.drawable.editor_pink_icon, R.color.vc_color3, R.color.vc_color3_1, R.drawable.blogger_profile_bubble_pink, R.drawable.all_al, R.drawable.blogger_board_al, R.drawable.vc_icon_style3));
            styleCache.add(new ThemeDrawableSet(R.drawable.blogger_tag_btn_style4, R.drawable.blogger_tag_btn_selected_style4, ctx.getResources().getColor(R.color.vc_color4), R.drawable.avator4_profile, R.drawable.circular_blogger_share_btn4, R.drawable.blogger_profile_bubble_orange, R.drawable.fav_orange_btn, R.drawable.editor_orange_icon, R.color.vc_color4, R.color.vc_color4_1, R.drawable.blogger_profile_bubble_orange, R.drawable.all_fat, R.drawable.blogger_board_fat, R.drawable.vc_icon_style4));
        }
        return styleCache;
    }
}
