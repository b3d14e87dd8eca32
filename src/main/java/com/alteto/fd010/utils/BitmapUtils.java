/*
 * Hands image loading to a shared pool of five threads; each task posts its UI change back through
 * handler.
 */
package com.alteto.fd010.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    
    /**
     * Made without a Looper argument, so it binds to the thread that first loads this class, which
     * must have a Looper.
     */
    static Handler handler = new Handler();
    
    /**
     * Tasks beyond five wait in the pool's unbounded queue.
     */
    private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);// 创建大小为5的线程池  
    
    public static void setBackground(Context ctxt, String imageUrl, RelativeLayout relativeLayout) {
        fixedThreadPool.execute(new BackgroundLoadTask(imageUrl, ctxt, relativeLayout));
    }
    
    /**
     * 将本地保存的用户头像显示到控件上
     */
    public static void displayImage(Context ctxt, String imageUrl, ImageView imageView, boolean isCircular) {
        fixedThreadPool.execute(new HeadImageLoadTask(isCircular, ctxt, imageView));
    }
}
