/*
 * Keeps a locally cached advertisement image and the date window in which it may be shown.
 * downloadAdvertisement asks the server for the ad push, stores its start and end dates and its
 * link through XUserManage, then downloads the image on a new thread. AdHandler records the saved
 * file path on the main thread. getAdvertisement later reads that path and decodes the file only
 * while isValid finds the current time inside the stored window, so nothing is returned until a
 * download has stored both dates and a path. hasShowedAd is a process-wide flag that callers read
 * and set; nothing else in this class changes it.
 */
package com.alteto.fd010.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.net.HttpClientHelp;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.ImageUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementUtil {
    
    private static final String TAG = "AdvertisementUtil";
    /**
     * Starts as true and only setHasShowedAd changes it; being static, it lasts for the life of
     * the process rather than per screen.
     */
    private static boolean hasShowedAd = true;
    
    public static boolean hasShowedAd() {
        return hasShowedAd;
    }
    
    public static void setHasShowedAd(boolean hasShowedAd) {
        AdvertisementUtil.hasShowedAd = hasShowedAd;
    }
    
    /**
     * Returns null when no path is stored, when the date window is missing, unparsable or not
     * current, or when the file cannot be opened; BitmapFactory.decodeStream can also return null
     * for a file that is not a decodable image.
     */
    public static Bitmap getAdvertisement() {
        //1.获取广告存储路径
        String adImagePath = XUserManage.getAdImagePath(BandApplication.getAppContext());
        if (adImagePath != null) {
            //2.判断广告图片是否在有效时间之内
            if (isValid()) {
                try {
                    Bitmap adBitmap = null;
                    FileInputStream fis = new FileInputStream(adImagePath);
                    adBitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                    return adBitmap;
                } catch (IOException e) {
                    // An unreadable or missing file ends here and falls through to the null
                    // return.
                    Log.e(TAG, "获取本地图片失败");
                }
            }
        }
        return null;
    }

    /**
     * Both stored dates are parsed as yyyy-MM-dd in the default time zone, so each becomes local
     * midnight; a null date or a ParseException gives false.
     */
    private static boolean isValid() {
        try {
            String adPushStart = XUserManage.getAdPushStart(BandApplication.getAppContext());
            String adPushEnd = XUserManage.getAdPushEnd(BandApplication.getAppContext());
            if (adPushStart != null && adPushEnd != null) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()); 
                Date startDate = df.parse(adPushStart);
                long adPushStartTime = startDate.getTime();
                Date endDate = df.parse(adPushEnd);
                // 结束日整天有效：到结束日的下一天 0 点为止
                long adPushEndTime = endDate.getTime() + 24 * 60 * 60 * 1000L;
                
                long currentTime = System.currentTimeMillis();
                // Start is inclusive and the end bound exclusive. Example: with start and end on
                // the same day, the window runs from that midnight for 24 * 60 * 60 * 1000 =
                // 86,400,000 ms, and the next midnight is already outside it.
                if (currentTime >= adPushStartTime && currentTime < adPushEndTime) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * On a response with a body, the steps run in order: start, end, link, image. Any missing key
     * throws JSONException and stops the remaining steps, so a body without "url" leaves the new
     * dates stored but keeps the old link and image path.
     */
    public static void downloadAdvertisement() {
        String token = XUserManage.getToken(BandApplication.getAppContext());
        String pushType = "6";
        HttpManager.getAdPush(token, pushType, new HttpAsynTask.HttpResultListener() {
            @Override
            public void onResult(BaseHttpRespone httpBaseRespone) {
                if (httpBaseRespone != null) {
                    LogUtils.i(TAG, "getAdPush==httpBaseRespone:" + httpBaseRespone.toString());
                    String jsonStr = httpBaseRespone.getRetstring();
                    if (jsonStr != null) {
                        try {
                            JSONObject result = new JSONObject(jsonStr);
                            //保存start 和 end
                            String start = result.getString("start");
                            XUserManage.setAdPushStart(BandApplication.getAppContext(), start);
                            String end = result.getString("end");
                            XUserManage.setAdPushEnd(BandApplication.getAppContext(), end);
                                                        
                            String adUrl = result.getString("url");
                            // An empty url clears the stored link instead of storing just the
                            // prefix; a non-empty one gets the https scheme prepended, so the
                            // value is treated as having no scheme of its own.
                            if (!TextUtils.isEmpty(adUrl)) {
                                adUrl = "https://" + adUrl;
                                XUserManage.setAdUrl(BandApplication.getAppContext(), adUrl);
                            }else{
                                XUserManage.setAdUrl(BandApplication.getAppContext(), null);
                            }

                            // The imageresolution value is appended directly after the port, so it
                            // has to start with a path separator to form a usable URL.
                            String imageUrl = "https://adserver.example:8202" + result.getString("imageresolution");
                            downLoadAdPushImage(imageUrl);
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Runs the blocking download on a new plain thread so the HTTP callback is not held up. The
     * stream is saved as push.png, and whatever path saveBitmapToSD returns is passed on to
     * AdHandler without a check.
     */
    private static void downLoadAdPushImage(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream fileInputStream = null;
                fileInputStream = HttpClientHelp.getFileFromServerByHttpClient(imageUrl);
                String ImagePathString = ImageUtils.saveBitmapToSD(fileInputStream, "push.png");
                // Creating the handler on this background thread works because its constructor
                // binds it to the main looper, not to the current thread's.
                AdHandler handler = new AdHandler();
                handler.obtainMessage(0, ImagePathString).sendToTarget();
            }
        }).start();
    }

    /**
     * Stores the path carried in each message's obj through XUserManage; the message's what value
     * is not inspected.
     */
    static class AdHandler extends Handler {

        public AdHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            String ImagePathString = (String) msg.obj;
            Log.i(TAG, "AdPushPath : " + ImagePathString);
            XUserManage.setAdImagePath(BandApplication.getAppContext(), ImagePathString);
            super.handleMessage(msg);
        }
    }
    
}
