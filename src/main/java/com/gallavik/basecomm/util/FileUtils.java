/*
 * Builds paths under a per-package folder on external storage and reads, writes, renames and
 * deletes files there, mostly images kept in an "image" subfolder. Every method works from the
 * shared static mPath, which initLocationFolder changes, so it must run before the path getters
 * for the new folder to apply; PHOTO_PATH is fixed when the class loads and does not follow it.
 * getFolderPath and getImgFolderPath create their directories on each call, and the save, load,
 * delete and rename helpers build their file paths from them. Bitmaps are downsampled toward a 720
 * by 480 target, and the text writers append lines to files in the same folder.
 */
package com.gallavik.basecomm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.gallavik.basecomm.BandApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static final String CAMERA_IMAGE_PATH = "DCIM/Camera/";

    private static String mfolderName = "xlab";
    /**
     * Evaluated once at class load from the application context, so BandApplication must already
     * have its context when FileUtils is first used; the value ends with a slash.
     */
    private static String mPath = Environment.getExternalStorageDirectory().getPath() + "/" +BandApplication.getAppContext().getPackageName() +  "/";
    /**
     * Built from the initial mPath, so later calls to initLocationFolder do not move it.
     */
    public static String PHOTO_PATH = mPath + CAMERA_IMAGE_PATH;

    public static void initLocationFolder(String folderName){
        FileUtils.mfolderName = folderName;
        // Appends to whatever mPath holds now: the first call turns ".../package/" into
        // ".../package/xlab"-style paths, and each further call appends the name again.
        FileUtils.mPath += FileUtils.mfolderName;
    }

    /******************************
     * 判断目录是否存在，否则创建
     *
     * @param strFolder
     ******************************/
    public static void isExist(String strFolder) {
        File file = new File(strFolder);
        if (!file.exists()) {
            // The lock only serializes the mkdirs calls made here; the exists check runs outside
            // it and a false result from mkdirs is ignored, so the directory may still be missing
            // afterwards.
            synchronized (FileUtils.class) {
                file.mkdirs();
            }
        }
    }

    /******************************
     * 获得文件夹路径
     *
     * @return
     ******************************/
    public static String getFolderPath() {
        String FolderPath = mPath;
        FileUtils.isExist(FolderPath);
        // Callers join file names straight onto the result, so the separator is added here; before
        // initLocationFolder runs mPath already ends in a slash, giving a doubled one.
        return FolderPath + "/";
    }

    /******************************
     * 获取文件夹路径
     *
     * @return
     ******************************/
    public static String getImgFolderPath() {
        String ImgPath = getFolderPath() + "image";
        isExist(ImgPath);
        return ImgPath + "/";
    }

    /******************************
     * 获取本地图片(Bitmap类型)
     *
     * @param imgPath
     * @return
     ******************************/
    public static Bitmap getLocalImage(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes only the header, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        int height = options.outHeight;
        int width = options.outWidth;
        int reqHeight = 480;
        int reqWidth = 720;
        int inSampleSize = 1;

        // 图片的宽高大于具体屏幕的宽高
        if (height > reqHeight || width > reqWidth) {
            int heightRadio = Math.round((float) height / (float) reqHeight);
            int widthRadio = Math.round((float) width / (float) reqWidth);
            // The smaller rounded ratio is used so neither side drops far below the target; for
            // 1920x1080, height 1080/480 rounds to 2 and width 1920/720 rounds to 3, so
            // inSampleSize is 2.
            inSampleSize = heightRadio < widthRadio ? heightRadio : widthRadio;
        }
        options.inSampleSize = inSampleSize;
        // Second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /******************************
     * 保存JPG图片到SDCard(bitmap)
     *
     * @param bitmap
     * @param fileName
     * @param compressSize
     ******************************/
    public static void saveJPGImageToSDCard(Bitmap bitmap, String fileName,
            int compressSize) {
        String path = getImgFolderPath();
        // A quality of 0 is treated as "not given" and replaced by 90.
        int size = compressSize == 0 ? 90 : compressSize;
        File file = new File(path, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (out != null) {
                // The stream is closed only on success; if compress or flush throws, the file is
                // left open and possibly partly written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, size, out);
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static void savePNGImageToSDCard(Bitmap bitmap, String fileName, int compressSize) {
        String path = getImgFolderPath();
        int size = compressSize == 0 ? 90 : compressSize;
        File file = new File(path, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (out != null) {
                // PNG is lossless, so Bitmap.compress ignores the quality value here.
                bitmap.compress(Bitmap.CompressFormat.PNG, size, out);
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /******************************
     * 根据路径从SD卡获取图片
     *
     * @param imgName
     ******************************/
    public static Bitmap getImageFromSDCard(String imgName) {
        Bitmap bitmap = null;
        String filepath = getImgFolderPath() + imgName;
        File file = new File(filepath);
        // Returns null when the file is missing or when BitmapFactory cannot decode it.
        if (file.exists()) {
            // 得到本地图片
            bitmap = BitmapFactory.decodeFile(filepath);
        }
        return bitmap;
    }

    /******************************
     * 保存文件到SDCard
     *
     * @param filename
     * @param is
     ******************************/
    public static void saveFile(Context context, String filename, InputStream is) {
        // With no name or no stream nothing is written, but a given stream is still closed, so the
        // caller's stream is consumed in every case.
        if (filename == null || is == null) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            bis = new BufferedInputStream(is, 1024);
            // The file goes into the base folder, not the image subfolder, and any existing file
            // of that name is overwritten.
            fos = new FileOutputStream(getFolderPath() + filename);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving whatever was already written on disk.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /******************************
     * 删除文件
     *
     * @param fileName
     ******************************/
    public static void deleteImageFile(String fileName) {
        String path = getImgFolderPath() + fileName;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /******************************
     * 从本地清除资源文件
     *
     * @param fileName
     ******************************/
    public static void deleteFile(String fileName) {
        String path = getFolderPath() + fileName;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /******************************
     * 删除文件夹
     *
     * @param folderPath
     ******************************/
    public static void deleteDir(File folderPath) {
        if (folderPath == null || !folderPath.exists()) {
            return;
        }
        // Children are removed first because File.delete does not remove a directory that still
        // has entries.
        if (folderPath.listFiles() != null) {
            for (File file : folderPath.listFiles()) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    file.delete();
                }
            }
        }
        folderPath.delete();
    }

    public static void renameForImage(String oldFileName, String newFileName) {
        String fileDir = getImgFolderPath();
        File file = new File(fileDir + oldFileName);
        // The boolean from renameTo is ignored, so a missing old file or an existing target fails
        // silently.
        file.renameTo(new File(fileDir + newFileName));
    }

    public static Bitmap scaleBitmap(Bitmap bmap, int w, int h) {
        Bitmap newbmp = null;
        if (bmap == null)
            return newbmp;

        int width = bmap.getWidth();
        int height = bmap.getHeight();
        // Separate factors allow the aspect ratio to change; a 200x100 bitmap scaled to 100x100
        // uses 0.5 horizontally and 1.0 vertically.
        float scaleWidght = (float) w / width;
        float scaleHeight = (float) h / height;
        // 缩放图片
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidght, scaleHeight);
        // 绘制缩放图片
        newbmp = Bitmap.createBitmap(bmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    public static void writeTOfile(String filename, String content) {

        // filename must contain a "/"; without one lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String dirName = filename.substring(0, filename.lastIndexOf("/"));
        isExist(getFolderPath() + dirName);
        File file = new File(getFolderPath() + filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opens in append mode, so each call adds one line; getBytes uses the platform default
            // charset.
            FileOutputStream out = new FileOutputStream(file, true);
            content += "\n";
            byte[] buf = content.getBytes();
            out.write(buf);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * error log active to clear file if file's size > 50M
     * @param filename
     * @param content
     */
    public static void writeTOfileAndActiveClear(String filename, String content) {
        // Unlike writeTOfile, no parent directories are created, so filename should name a file
        // directly in the base folder or in an existing subfolder.
        File file = new File(getFolderPath() + filename);
        try {
            if (!file.exists()){
                file.createNewFile();
            }
            FileInputStream fis = new FileInputStream(file);
            // available() is used as the file size here.
            long filesize = fis.available();
            fis.close();
            // At 50,000,000 bytes or more the file is deleted and this call's content is dropped;
            // the next call creates a new empty file and appends to it.
            if (filesize >= 50000000){//当文件大于50M时，清除掉
                file.delete();
            }else {
                FileOutputStream out = new FileOutputStream(file, true);
                content += "\n";
                byte[] buf = content.getBytes();
                out.write(buf);
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
