/*
 * Sizes and fills a portrait view. The target height comes from the screen metrics, and
 * resizePortrait applies it to the view's layout params. setPortrait then sets a radial-gradient
 * version of the bitmap as the view's background.
 */
package com.alteto.fd010.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.gallavik.basecomm.util.ImageUtils;
import com.gallavik.basecomm.util.LogUtils;

public class PortraitUtil {

    private static final String TAG = "PortraitUtil";

    public static float getPortraitHeightPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        StringBuilder sb = new StringBuilder();
        sb.append("widthPixels:").append(dm.widthPixels)
                .append(", heightPixels:").append(dm.heightPixels)
                .append(", densityDpi:").append(dm.densityDpi)
                .append(", density:").append(dm.density)
                .append(", xdpi:").append(dm.xdpi)
                .append(", ydpi:").append(dm.ydpi);
        LogUtils.i(TAG, sb.toString());
        // ydpi is multiplied in and divided back out, so the result is the width over 1.5; for
        // example, 1080 px wide gives 720.
        return dm.widthPixels * dm.ydpi / dm.ydpi / 1.5f;
    }

    public static void setPortrait(Activity activity, int id, Bitmap b) {
        // A null activity or bitmap makes the call a no-op.
        if (activity == null || b == null)
            return;
        View view = resizePortrait(activity, id);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(),
                ImageUtils.getRadialGradientBitmap(b));
        view.setBackground(bitmapDrawable);
        view.invalidate();
    }

    public static View resizePortrait(Activity activity, int id) {
        float dstHeight = getPortraitHeightPixels(activity);
        View view = activity.findViewById(id);
        // Fractional heights are truncated, so 666.67 becomes 666, and requestLayout applies the
        // new height.
        view.getLayoutParams().height = (int) dstHeight;
        view.requestLayout();
        return view;
    }

}
