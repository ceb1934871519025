package com.bellavia.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts between dp and pixel values using the display metrics of the given context.
 */
public class PxDipChangeUtil
{
    /**
     * 把传入的值按 dp 单位换算成 px(像素)
     * @param dp
     * @param context
     * @return
     */
    public static int dpToPx (int dp, Context context)
    {
        // Treats the input as dp and returns pixels, truncated toward zero.
        int pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return pxValue;

    }

    /**
     * 根据手机的 densityDpi 把 dp 换算成 px(像素)，结果另加 2
     * @param dpValue
     * @param context
     * @return
     */
    public static float dipToPx (int dpValue, Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, densityDpi 320 and dpValue 10 give 320 / 160 × 10 + 2 = 22.
        float pxValue = dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dpValue + 2;

        return pxValue;
    }

}
