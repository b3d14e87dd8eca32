/*
 * Loads bitmap resources scaled to fit inside a bounding box, and converts dp values to pixels
 * using a screen density that is cached in a static field after the first lookup.
 */
package me.lorsavia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * A value of -1 marks the density as not yet read.
     */
    private static float density = -1;

    /**
     * 在指定的最大宽高范围内按比例缩放一张图，使其大小接近目标区域大小
     */
    public static Bitmap getScaledBitmap(Resources res, int resId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass decodes only the header, filling outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.decodeResource(res, resId, options);

        int targetDensity = res.getDisplayMetrics().densityDpi;

        // The larger ratio wins so that both sides fit; a 1000x500 image in a 250x250 box gives
        // max(4, 2) = 4.
        double startScale = Math.max(
                (double) options.outWidth / (double) maxWidth,
                (double) options.outHeight / (double) maxHeight);

        options.inJustDecodeBounds = false;
        options.inScaled = true;
        // Declaring the source density as targetDensity*startScale makes the decoder scale by
        // 1/startScale; at 480 dpi and a scale of 4, inDensity is 1920, so each side is quartered.
        options.inDensity = (int)(targetDensity * startScale);
        options.inTargetDensity = targetDensity;

        Log.i(TAG, "inSampleSize:" + options.inSampleSize + ", inDensity:" + options.inDensity
                + ", inTargetDensity:" + options.inTargetDensity + ", startScale:" + startScale);

        return BitmapFactory.decodeResource(res, resId, options);
    }


    /**
     * 根据密度将dp转换成像素
     * 0.5f为四舍五入
     */
    public static float dpToPix(Context context, int value)
    {
        if (density < 0.0f)
        {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; 10 dp at
        // density 2.75 gives 28.
        return (int) (value * density + 0.5f);
    }
}
