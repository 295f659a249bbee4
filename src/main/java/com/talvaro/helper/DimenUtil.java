package com.talvaro.helper;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels with the display metrics of the given context.
 */
public class DimenUtil {

    public static int dpToPx(int dp, Context context) {
        return Math.round(toPixels(dp, context));
    }

    public static int spToPx(int sp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    // dp to pixels, unrounded.
    public static float toPixels(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
