/*
 * Shows one recorded track on a Baidu map with its mileage, speed, calorie and duration figures,
 * and lets the user share an image of it. onCreate fills the text views from the MapSegmentInfo
 * and BDLocation intent extras. initMap then centres on the location and draws a start marker, a
 * red polyline and an end marker from the segment's points. The share buttons go through share,
 * which snapshots the map, merges it with a capture of the stats layout and passes the saved file
 * path to the ShareSDKUtils singleton. onPause, onResume and onDestroy forward to the MapView, and
 * onDestroy also releases the marker icons.
 */
package com.zensatix.map.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.zensatix.map.R;
import com.zensatix.map.modle.MapSegmentInfo;
import com.zensatix.map.modle.PointInfo;
import com.zensatix.map.utils.ShareSDKUtils;
import com.zensatix.map.utils.TextSpannableUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.gallavik.basecomm.util.ImageUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MapTrackShowActivity extends Activity implements IWeiboHandler.Response{
	private final String TAG = this.getClass().getName();
	
	private TextView distance_tv;
	private TextView speed_tv;
	private TextView kcal_tv;
	private TextView casttime_tv;
	private TextView loc_tv;
	private LinearLayout dataLayout;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MapSegmentInfo mapSegmentInfo;
	
	private LocationClient mLocClient = null;

	private List<LatLng> pointsList = new ArrayList<LatLng>();
	private List<PointInfo> mPointsList = null;

	private BDLocation curBDLocation;
	private String locAdrress;

	/**
	 * Marker icons are loaded when the activity object is constructed and recycled in onDestroy,
	 * so they stay valid for the whole lifetime of the map.
	 */
	BitmapDescriptor start_bd = BitmapDescriptorFactory
			.fromResource(R.drawable.map_icon_start);
	BitmapDescriptor end_db = BitmapDescriptorFactory
			.fromResource(R.drawable.map_icon_end);

	boolean isFromTimeLine = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialised before setContentView inflates the layout that
		// contains the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.act_map_track_show);
		// Views are looked up before the extras are read because the stats are written straight
		// into them.
		initView();
		Intent intent = getIntent();
		mapSegmentInfo = (MapSegmentInfo) intent.getSerializableExtra("list");
		if (mapSegmentInfo != null) {
			mPointsList = mapSegmentInfo.getPointInfoList();
			distance_tv.setText(String.valueOf(mapSegmentInfo.getMileage()));
			speed_tv.setText(String.valueOf(mapSegmentInfo.getSpeed()));
			kcal_tv.setText(String.valueOf(mapSegmentInfo.getCalorie()));
			// Duration is rendered as HH:MM:SS from the segment's second count, e.g. 3725 becomes
			// 01:02:05.
			casttime_tv.setText(TextSpannableUtils.createDurationValueForm(this, mapSegmentInfo.getCastSeconds()));
		}
		curBDLocation = intent.getParcelableExtra("location");

		if (curBDLocation != null) {
			locAdrress = curBDLocation.getAddrStr();
		}
		// initMap runs after mPointsList is set and may overwrite locAdrress with a point's
		// address, so the location text is filled in only afterwards; when neither source gives an
		// address, the string resource is shown.
		initMap();
		loc_tv.setText(locAdrress == null ? getString(R.string.act_map_track_show_local_adrress_null): locAdrress);
	}

	private void initView() {
		distance_tv = (TextView) findViewById(R.id.act_map_track_show_distance_tv);
		speed_tv = (TextView) findViewById(R.id.act_map_track_show_speed_tv);
		kcal_tv = (TextView) findViewById(R.id.act_map_track_show_kac_tv);
		casttime_tv = (TextView) findViewById(R.id.act_map_track_show_time_tv);
		loc_tv = (TextView) findViewById(R.id.act_map_track_show_loc_tv);
		dataLayout=(LinearLayout) findViewById(R.id.data_layout);
	
	}
	
	private void saveMap() {
	}
	

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		if (curBDLocation != null) {
			// Accuracy 0 and a fixed direction of 100 degrees are fed to the location layer
			// together with the coordinates from the extra.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(0)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(curBDLocation.getLatitude())
					.longitude(curBDLocation.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// 移动地图到当前位置
			LatLng latLng = new LatLng(curBDLocation.getLatitude(),
					curBDLocation.getLongitude());
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
					latLng, 16));
		}

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(16).build()));

		// With no points or a single point, nothing is drawn and no message is shown, so the map
		// stays on the location view.
		if (mPointsList == null || mPointsList.size() < 2) {
			return;
		}

		for (PointInfo pointInfo : mPointsList) {

			LatLng latLng = new LatLng(pointInfo.getLat(), pointInfo.getLng());
			pointsList.add(latLng);
			
			// After the loop, locAdrress holds the address of the last point that has one, and it
			// replaces the address taken from the location extra.
			if (pointInfo != null && pointInfo.getLocAddr() != null) {
				locAdrress = pointInfo.getLocAddr();
			}
		}

		// A polyline needs at least two points; the same list feeds the start marker (first
		// entry), the line, and the end marker (last entry), with both markers at zIndex 9 and the
		// line at width 5 in translucent red ARGB.
		if (pointsList.size() >= 2) {

			// 移动地图到起点
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(pointsList.get(0));
			mBaiduMap.animateMapStatus(mapStatusUpdate);

			// 添加起点图标
			OverlayOptions ooStart = new MarkerOptions()
					.position(pointsList.get(0)).icon(start_bd).zIndex(9)
					.draggable(true);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ooStart);

			// 添加路线（轨迹）
			OverlayOptions ooPolyline = new PolylineOptions().width(5)
					.color(0xAAFF0000).points(pointsList);
			// 在地图上添加路线
			mBaiduMap.addOverlay(ooPolyline);

			// 添加终点图标
			OverlayOptions ooEnd = new MarkerOptions()
					.position(pointsList.get(pointsList.size() - 1))
					.icon(end_db).zIndex(9).draggable(true);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ooEnd);

		} else {
			Toast.makeText(this,
					getString(R.string.act_map_track_show_invild),
					Toast.LENGTH_SHORT).show();
			return;
		}

	}
	private int getHeight(Activity activity){
		Rect outRect=new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		
		return outRect.height(); 
	}
	/**
	 * A share is refused while ShareSDKUtils still shows its progress dialog, so a second tap
	 * during a share only logs a message.
	 */
	private void share(final int plateformId){
		ShareSDKUtils mShareSDKUtils=ShareSDKUtils.getInstance(this);
		if(mShareSDKUtils.isSharing()){
			LogUtils.i(TAG, "Share failed! It has been sharing...");
			return;
		}
		// The snapshot arrives asynchronously; the callback reads dataLayout's top (getY) and
		// height at that moment, and these select the region passed to ImageUtils.getCutView for
		// merging onto the map image.
		mMapView.getMap().snapshot(new BaiduMap.SnapshotReadyCallback() {
			
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				int top=(int) dataLayout.getY();
				Bitmap frontBitmap=ImageUtils.getCutView(MapTrackShowActivity.this, top,dataLayout.getHeight());
				Bitmap cutBitmap=ImageUtils.mergeImage(snapshot, frontBitmap);//合并图片
				String mCutBitmapPath=ImageUtils.saveBitmapToSD(cutBitmap);//保存图片
				// getInstance is called with this activity again, which also makes it the context
				// ShareSDKUtils uses for its dialog and platforms; the String overload is chosen
				// because the path is a String.
				ShareSDKUtils.getInstance(MapTrackShowActivity.this).sharedSimple(plateformId,mCutBitmapPath );
			}
		});
	}

	/**
	 * Maps the back button to finish and the three share buttons to their ShareSDKUtils platform
	 * ids; any other view id is ignored.
	 */
	public void onViewClick(View v) {
		int vid = v.getId();
		// 返回按钮
		if (vid == R.id.act_map_track_show_back_ib) {
			finish();
		} else if (vid == R.id.show_wetchatment_txt) {
			share(ShareSDKUtils.WECHATMOMENTS_PLATFORM);
		} else if (vid == R.id.show_weixin_txt) {
			share(ShareSDKUtils.WECHAT_PLATFORM);
		} else if (vid == R.id.show_weibo_txt) {
			share(ShareSDKUtils.SINA_PLATFORM);
		}
		
	}

	protected void onPause() {
		// The MapView has to receive the activity's pause, resume and destroy events to manage its
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	protected void onDestroy() {
		// The progress dialog belongs to the shared ShareSDKUtils instance and is closed here so
		// it does not outlive this activity's window.
		ShareSDKUtils.getInstance(MapTrackShowActivity.this).closeProgressDialog();
		if (mLocClient != null)
			mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.onDestroy();
		mMapView = null;
		// The marker descriptors are released last, after the map that displayed them has been
		// destroyed.
		start_bd.recycle();
		end_db.recycle();
		super.onDestroy();
	}


	// 微博分享
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		default:
			break;
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		intent.setAction("com.sina.weibo.sdk.action.ACTION_SDK_AND_REQ_ACTIVITY");
		
	}

}
