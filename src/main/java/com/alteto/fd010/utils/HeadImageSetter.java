/*
 * Puts the loaded head image into the ImageView on the handler's thread. When isCircular is true,
 * it first passes the image through ImageUtils.getRoundedCornerBitmap with a border colour from
 * resources; otherwise it sets the image unchanged.
 */
package com.alteto.fd010.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alteto.fd010.R;
import com.gallavik.basecomm.util.ImageUtils;

class HeadImageSetter implements Runnable {
    final HeadImageLoadTask loadTask;
    private final boolean isCircular;
    private final Context ctxt;
    private final ImageView imageView;
    private final Bitmap bitmap;

    HeadImageSetter(HeadImageLoadTask loadTask, boolean isCircular, Context ctxt, ImageView imageView, Bitmap bitmap) {
        this.loadTask = loadTask;
        this.isCircular = isCircular;
        this.ctxt = ctxt;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The rounded copy and its border colour are worked out again on each run, not cached.
        if (isCircular) {
            int borderColor = ctxt.getResources().getColor(R.color.moments_title_head_list_border);
            imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, borderColor));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
