/*
 * Shares an image to Sina Weibo or WeChat through one lazily created singleton. Each entry point
 * shows a non-cancellable progress dialog, settles filePath on a worker thread, then posts a
 * message to myHandler. The handler calls share or shareSimple, which rebuild the platform objects
 * with init, pass filePath to the chosen platform and close the dialog. mContext is static and
 * replaced on every getInstance call, so dialogs and platforms use the activity that asked most
 * recently.
 */
package com.zensatix.map.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.sinasharesdk.SinaSharePlatform;
import com.wechatsharesdk.WechatSharePlatform;
import com.gallavik.basecomm.util.ImageUtils;

/**
 * @Description<ShareSDK分享工具类>
 */
public class ShareSDKUtils {
	public static final int SINA_PLATFORM = 1;
	public static final int WECHATMOMENTS_PLATFORM = 2;
	public static final int WECHAT_PLATFORM = 5;
	public static final int BAIDU_PLATFORM = 6;
    public static final int DOUBAN_PLATFORM = 7;
	private ProgressDialog dialog;
	private static ShareSDKUtils instance;
	private SinaSharePlatform sinaShare;
	private WechatSharePlatform wechatShare;
	private String filePath;
	private CountDownLatch imageSaved;
	private static Activity mContext;

	public static ShareSDKUtils getInstance(Activity context) {
		if (instance == null) {
			instance = new ShareSDKUtils();
		}
		// The context is overwritten even when the instance already exists, so getInstance has to
		// be called from the activity that will show the dialog.
		mContext = context;
		return instance;
	}

	public ShareSDKUtils() {
		
	}

	public void init() {
		// 初始化需要分享的平台
		sinaShare = new SinaSharePlatform(mContext);
		wechatShare = new WechatSharePlatform(mContext);
	}
	  
	public void GetandSaveCurrentImage(MapView mapView,final Bitmap... bmps)  
    {  
        // The latch is created before the snapshot is requested, so the thread waiting in shared
        // cannot miss the countDown from the callback.
        imageSaved = new CountDownLatch(1);
        mapView.getMap().snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                // 将地图与其他内容合并
                Bitmap Bmp = ImageUtils.mosaicImage(snapshot, bmps);
                filePath = ImageUtils.saveBitmapToSD(Bmp);
                imageSaved.countDown();
            }
        });
    }  

	/**
	 * filePath is written asynchronously by the snapshot callback, so the share waits until that
	 * callback has saved the image.
	 */
	public void shared(final int platformId,final MapView mapView,final Bitmap... bmps) {
		// The arguments are a null title, the message, indeterminate true and cancelable false, so
		// the dialog stays up until closeProgressDialog dismisses it.
		dialog = ProgressDialog.show(mContext, null, "分享", true, false);
		dialog.show();
		new Thread(){
			public void run() {
				super.run();
				  GetandSaveCurrentImage(mapView,bmps);
				  try {
					  imageSaved.await();
				  } catch (InterruptedException e) {
					  // An interrupt only prints the trace; the message is still sent with
					  // whatever filePath holds.
					  e.printStackTrace();
				  }
				  Message msg=myHandler.obtainMessage();
				  msg.what=1;
				  msg.arg1=platformId;
				  myHandler.sendMessage(msg);
			};
		}.start();
	}
	public void sharedSimple(final int platformId,final int viewHeight) {
		dialog = ProgressDialog.show(mContext, null, "分享", true, false);
		dialog.show();
		new Thread(){
			public void run() {
				super.run();
				// Passes y = 0 and viewHeight to ImageUtils.getCutView and saves the result; what
				// = 2 routes to shareSimple after a 1000 ms delay.
				filePath=ImageUtils.saveBitmapToSD(ImageUtils.getCutView(mContext, 0, viewHeight));
				Message msg=myHandler.obtainMessage();
				msg.what=2;
				msg.arg1=platformId;
				myHandler.sendMessageDelayed(msg, 1000);
			};
		}.start();	
	}
	
	public boolean isSharing(){
		if(dialog!=null&&dialog.isShowing()){
			return true;
		}else{
			return false;
		}
	}
	
	public void sharedSimple(final int platformId,final String imgPath) {
		dialog = ProgressDialog.show(mContext, null, "分享", true, false);
		dialog.show();
		new Thread(){
			public void run() {
				super.run();
				filePath=imgPath;
				Message msg=myHandler.obtainMessage();
				msg.what=2;
				msg.arg1=platformId;
				myHandler.sendMessageDelayed(msg, 1000);
			};
		}.start();	
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that created this object, so share
	 * and shareSimple run on the thread that first called getInstance.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {        
             super.handleMessage(msg);
             switch (msg.what) {    
            	case 1:
            		share(msg.arg1);
            		break;
            	case 2:
            		shareSimple(msg.arg1);
            		break;
                default:
                        break;    
             }    
             
          }
     };

    public void share(int platformId) {
    	init();
    	
    	// Only ids 1, 2 and 5 reach a platform; BAIDU_PLATFORM, DOUBAN_PLATFORM and unknown ids
    	// just close the dialog. The flag passed to WechatSharePlatform is false for moments and
    	// true for the WeChat id.
    	switch (platformId) {
		case SINA_PLATFORM:
			sinaShare.share(filePath);
			break;
		case WECHATMOMENTS_PLATFORM:
			wechatShare.share(filePath,false);
			break;
		case WECHAT_PLATFORM:
			wechatShare.share(filePath,true);
			break;

		default:
			break;
		}
    	closeProgressDialog();
    }
    public void shareSimple(int platformId) {
    	init();
    	switch (platformId) {
		case SINA_PLATFORM:
			sinaShare.share(filePath);
			break;
		case WECHATMOMENTS_PLATFORM:
			wechatShare.share(filePath,false);
			break;
		case WECHAT_PLATFORM:
			wechatShare.share(filePath,true);
			break;

		default:
			break;
		}
    	closeProgressDialog();
    }
    
    public void closeProgressDialog(){
    	// dialog is cleared only when it was showing, which is also the state isSharing tests.
    	if (dialog != null) {
    		if(dialog.isShowing()){
    			dialog.dismiss();
    			dialog = null;
    		}
    		
		}
    }
}
