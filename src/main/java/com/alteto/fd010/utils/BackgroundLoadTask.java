/*
 * Downloads an image into the app's image folder on a pool thread, then posts a BackgroundSetter
 * to BitmapUtils.handler to apply it as a layout background. The image is read back from the
 * target path even when the download fails, so an earlier file with the same name can still be
 * shown.
 */
package com.alteto.fd010.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.zensatix.net.net.HttpClientHelp;
import com.gallavik.basecomm.util.FileUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

class BackgroundLoadTask implements Runnable {

    private final String imageUrl;
    private final Context ctxt;
    private final RelativeLayout relativeLayout;

    BackgroundLoadTask(String imageUrl, Context ctxt, RelativeLayout relativeLayout) {
        this.imageUrl = imageUrl;
        this.ctxt = ctxt;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public void run() {
        // lastIndexOf keeps the leading slash, so the name joins the folder path directly; a URL
        // with no slash gives -1, and substring then throws.
        String imageName = imageUrl.substring(imageUrl.lastIndexOf("/"));
        String filepath = FileUtils.getImgFolderPath() + imageName;
        InputStream inputStream = HttpClientHelp.getFileFromServerByHttpClient(imageUrl);
        
        if (inputStream != null) {
            // 出错时两个流也都关上
            try (InputStream in = inputStream; FileOutputStream fos = new FileOutputStream(filepath)) {
                byte[] b = new byte[2048];// 2k
                int len;
                while ((len = in.read(b)) != -1) {
                    fos.write(b, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bitmap bitmap = FileUtils.getLocalImage(filepath);
        if (bitmap != null)
            BitmapUtils.handler.post(new BackgroundSetter(this, ctxt, bitmap, relativeLayout));
    }
}
