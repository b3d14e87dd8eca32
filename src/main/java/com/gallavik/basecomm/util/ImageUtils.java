/*
 * Bitmap helpers built on Canvas drawing. Each transform draws its sources into a newly created
 * ARGB_8888 bitmap and does not draw on the input bitmaps. Porter-Duff modes do the masking for
 * the fade and the circle crop. The saveBitmapToSD variants write PNG files into
 * FileUtils.getImgFolderPath and return the absolute path, or null on failure.
 */
package com.gallavik.basecomm.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理：圆形头像、渐隐背景、截屏、拼图和保存到 SD 卡。
 */
public class ImageUtils {

    /**
     * 由中心向边缘渐隐的图：中心不透明，到短边一半处完全透明
     */
    public static Bitmap getRadialGradientBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The source must be drawn first so that DST_IN has destination pixels to mask.
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(width / 2f, height / 2f, Math.min(width, height) / 2f,
                new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0f, 0.6f, 1f},
                Shader.TileMode.CLAMP));
        // DST_IN keeps the drawn image scaled by the paint's alpha: fully opaque out to 60% of the
        // radius, then fading to transparent at the radius. CLAMP makes everything beyond the
        // radius transparent. For 200x100 the radius is 50, so the image stays opaque within 30 px
        // of the center.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return output;
    }

    /**
     * 取图片中间的正方形裁成圆形
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as the mask; SRC_IN then keeps bitmap pixels only where the
        // circle was drawn.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets center the image, e.g. a 300x200 image gives size 200 and is drawn at x
        // -50, so 50 px are cropped from each side.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * 圆形头像外加一圈 borderColor 颜色的边框，边框宽为直径的 1/20
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int borderColor) {
        Bitmap output = getRoundedCornerBitmap(bitmap);
        int size = output.getWidth();
        // E.g. a 200 px image gets a 10 px border.
        float borderWidth = size / 20f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        // The stroke is centered on the path, so shrinking the radius by half the stroke width
        // keeps the border's outer edge on the bitmap's edge.
        new Canvas(output).drawCircle(size / 2f, size / 2f, (size - borderWidth) / 2f, paint);
        return output;
    }

    /**
     * 截取当前界面从 top 起高 height 的一条（整个宽度）
     */
    public static Bitmap getCutView(Activity activity, int top, int height) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of zero makes createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // top plus height must fit within the screen height, otherwise createBitmap throws.
        return Bitmap.createBitmap(screen, 0, top, screen.getWidth(), height);
    }

    /**
     * 把前景图从左上角起盖在背景图上，结果与背景图同大小
     */
    public static Bitmap mergeImage(Bitmap background, Bitmap foreground) {
        Bitmap output = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(background, 0, 0, null);
        // Any part of the foreground beyond the background's size is clipped.
        canvas.drawBitmap(foreground, 0, 0, null);
        return output;
    }

    /**
     * 把几张图自上而下拼成一张，宽为其中最宽者
     */
    public static Bitmap mosaicImage(Bitmap first, Bitmap... others) {
        // E.g. bitmaps of 100x50 and 80x60 give a 100x110 result; narrower images are
        // left-aligned, and the space beside them stays transparent.
        int width = first.getWidth();
        int height = first.getHeight();
        for (Bitmap bitmap : others) {
            width = Math.max(width, bitmap.getWidth());
            height += bitmap.getHeight();
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(first, 0, 0, null);
        int top = first.getHeight();
        for (Bitmap bitmap : others) {
            canvas.drawBitmap(bitmap, 0, top, null);
            top += bitmap.getHeight();
        }
        return output;
    }

    /**
     * 以当前时间命名保存为 PNG，返回文件路径，失败时返回 null
     */
    public static String saveBitmapToSD(Bitmap bitmap) {
        return saveBitmap(bitmap, System.currentTimeMillis() + ".png");
    }

    /**
     * 把输入流解码成图片后以 fileName 保存，返回文件路径；流为空或解码失败时返回 null
     */
    public static String saveBitmapToSD(InputStream inputStream, String fileName) {
        if (inputStream == null) {
            return null;
        }
        // The stream is closed here whether or not decoding succeeds.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap == null ? null : saveBitmap(bitmap, fileName);
    }

    private static String saveBitmap(Bitmap bitmap, String fileName) {
        // FileOutputStream replaces any existing file with the same name.
        File file = new File(FileUtils.getImgFolderPath(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
