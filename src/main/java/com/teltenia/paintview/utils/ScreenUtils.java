/*
 * Converts density-independent pixels to pixels with the context's display density; e.g. 10 dip at
 * density 2.0 gives 20.
 */
package com.teltenia.paintview.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }


    public static float dip2px(Context context, float dipValue) {
        return dipValue * getDisplayMetrics(context).density;
    }
}
