package com.valrito.phonemove.utils;

import android.content.Context;

/**
 * Unit conversion for layout sizes.
 */
public class DisplayUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive values, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 → 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
