/*
 * Reads the stored user record on a pool thread and, if it holds a head image bitmap, posts a
 * HeadImageSetter to BitmapUtils.handler so the ImageView is updated on that handler's thread.
 * When there is no record or no bitmap, the view is left unchanged.
 */
package com.alteto.fd010.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010sdk.entity.FD010UserInfoData;

class HeadImageLoadTask implements Runnable {

    private final boolean isCircular;
    private final Context ctxt;
    private final ImageView imageView;

    HeadImageLoadTask(boolean isCircular, Context ctxt, ImageView imageView) {
        this.isCircular = isCircular;
        this.ctxt = ctxt;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // 查询本地数据库获取头像
        FD010UserInfoData userData = UserInfoDB.getInstance().queryData();
        // 还没有存过用户信息时没有头像
        Bitmap bitmap = userData == null ? null : userData.getHeadImgBitmap();
        
        if (bitmap != null) {
            BitmapUtils.handler
                    .post(new HeadImageSetter(this, isCircular, ctxt, imageView, bitmap));
        }
    }

}
