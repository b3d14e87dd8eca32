/*
 * Wraps the decoded bitmap in a BitmapDrawable built with the context's resources, so it takes
 * their display density, and sets it as the layout's background on the handler's thread.
 */
package com.alteto.fd010.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

class BackgroundSetter implements Runnable {
    final BackgroundLoadTask loadTask;
    private final Context ctxt;
    private final Bitmap bitmap;
    private final RelativeLayout relativeLayout;

    BackgroundSetter(BackgroundLoadTask loadTask, Context ctxt, Bitmap bitmap, RelativeLayout relativeLayout) {
        this.loadTask = loadTask;
        this.ctxt = ctxt;
        this.bitmap = bitmap;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public void run() {
        BitmapDrawable drawable = new BitmapDrawable(ctxt.getResources(), bitmap);
        relativeLayout.setBackground(drawable);
    }
}
