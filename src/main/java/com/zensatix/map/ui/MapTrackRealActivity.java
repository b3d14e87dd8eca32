/*
 * Records a live workout route on a Baidu map while a one-second timer updates elapsed time,
 * distance, speed and calories, then hands the finished segment to MapTrackShowActivity. onCreate
 * builds the screen, then starts tracking at once if GPS is on; otherwise it asks the user to
 * enable GPS and waits for the start button. Location fixes from LocationClient flow through
 * MyLocationListenner into drawTrackStart, which filters points, grows the point lists and redraws
 * the route polyline. The timer callback and the location listener share mPointsList,
 * mapSegMentInfo and the SportValueUtils singleton, which collects the running totals. Pause,
 * resume and stop work by stopping or restarting both the timer and the location client and by
 * swapping which buttons are visible.
 */
package com.zensatix.map.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.zensatix.map.R;
import com.zensatix.map.modle.MapSegmentInfo;
import com.zensatix.map.modle.PointInfo;
import com.zensatix.map.utils.SportValueUtils;
import com.zensatix.map.utils.TextSpannableUtils;
import com.zensatix.map.utils.TimerRunnableUtils;
import com.zensatix.map.view.CustomDialog;
import com.gallavik.basecomm.util.ConvertUtils;
import com.gallavik.basecomm.util.DateConvertUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapTrackRealActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag, taken from the runtime class name.
	 */
	public final String TAG = getClass().getName();	
	private TextView infoTextView;
	private Button start_bt;
	private Button pause_bt;
	private Button resume_bt;
	private Button stop_bt;
	private MapView mMapView;
	private TextView distance_tv;
	private TextView time_tv;
	private TextView kac_tv;
    private TextView speed2_tv;

	private Context context;

	private BaiduMap mBaiduMap;
	/**
	 * Marker icons for the first and last route points; both are recycled in onDestroy, so they
	 * must not be used after the activity is destroyed.
	 */
	public BitmapDescriptor start_bd = BitmapDescriptorFactory
			.fromResource(R.drawable.map_icon_start);
	public BitmapDescriptor end_db = BitmapDescriptorFactory
			.fromResource(R.drawable.map_icon_end);

	private LocationClient mLocClient = null;
	public MyLocationListenner myLocListener = null;
	/**
	 * Becomes true on the first fix that passes the type and radius filter, so that the start
	 * marker and start time are set only once.
	 */
	private boolean isFisrt = false;
	/**
	 * Set when tracking begins; while true, the back key and the back button are blocked with a
	 * toast.
	 */
	private boolean isStart = false;
	/**
	 * Most recent fix that passed the null and type checks; it is passed on to the summary screen
	 * when one exists.
	 */
	private BDLocation curBDLocation;

	DecimalFormat dfDecimalFormat = new DecimalFormat("0.0");
	private enum TargetUnit{
		Time,
		Calorie,
		Distance
	}

	private TargetUnit mTargetUnit = TargetUnit.Distance;

	/**
	 * Route points as LatLng for drawing the polyline; kept in step with mPointsList.
	 */
	private List<LatLng> pointsList = null;
	/**
	 * Route points with time and address; this list feeds the speed calculation and is attached to
	 * the segment on stop.
	 */
	private ArrayList<PointInfo> mPointsList = null;
	private MapSegmentInfo mapSegMentInfo = null;
	/**
	 * Polylines added so far; clear() removes all but the newest one.
	 */
	private List<Overlay> overLayList = null;
	/**
	 * Location request interval in seconds; initLocation multiplies it by 1000, so 2 gives a 2000
	 * ms scan span.
	 */
	private int mScanSpan = 2;
	/**
	 * Largest accepted fix radius in meters: a fix reporting 25 is kept, one reporting 45 is not
	 * added to the track.
	 */
	private float mRadius = 30;
	/**
	 * Elapsed tracking seconds, one added per timer tick; it is not reset between pause and
	 * resume.
	 */
	private int recLen = 0;
	private Handler handler = new Handler();
	private TimerRunnableUtils  timerRunnableUtils;
    /**
     * Goal value in the unit chosen by mTargetUnit; it falls back to 6 when no positive goal is
     * stored.
     */
    private int target = 0;
	/**
	 * Per-tick callback: adds a second, refreshes the time text, checks the goal, then reads
	 * totals from SportValueUtils. All three values are parsed before any view or segment field is
	 * set, so if one fails to parse, that tick leaves the display and mapSegMentInfo unchanged.
	 */
	TimerRunnableUtils.ISecondCallBack iSecondCallBack = new TimerRunnableUtils.ISecondCallBack() {
		@Override
		public void onSecondDida() {
			recLen++;
			String castTime = TextSpannableUtils.createDurationValueForm(context, recLen);
			time_tv.setText(castTime);
			checkIfAchievedGoal();
			String distance = SportValueUtils.getInstance().getDistance();

			String speed = SportValueUtils.getInstance().getSpeed(mPointsList);
			String castKcal = SportValueUtils.getInstance().getKcal();

			try {
				float distanceF = Float.valueOf(distance);
                float speedF = Float.valueOf(speed);
				float castKcalF = Float.valueOf(castKcal);

                distance_tv.setText(distance);
				speed2_tv.setText(speed);
                kac_tv.setText(castKcal);


				// Keeps the segment current on every tick, so its values are up to date whenever
				// stop is pressed; end time is stored in seconds.
				mapSegMentInfo.setCastSeconds(recLen);
				mapSegMentInfo.setCalorie(castKcalF);
				mapSegMentInfo.setMileage(distanceF);
                mapSegMentInfo.setSpeed(speedF);
				mapSegMentInfo.setEndTime(System.currentTimeMillis()/1000);

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The Baidu SDK has to be initialized before the layout containing the MapView is
        // inflated.
        SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.act_map_track_real);
		// The stub must be inflated before initView, so that the views it holds can be found.
		inflateBottom();
		context = this;
		timerRunnableUtils = new TimerRunnableUtils(handler, iSecondCallBack);
		myLocListener = new MyLocationListenner();
		pointsList = new ArrayList<LatLng>();
		overLayList = new ArrayList<Overlay>();
		mPointsList = new ArrayList<PointInfo>();
		mapSegMentInfo = new MapSegmentInfo();
		// initMap finds the buttons that initGps makes visible, so it must run before initGps.
		initView();
		initMap();
		initGps();
	}

	/**
	 * Compares the current value in the chosen unit against target. Time is counted in whole
	 * minutes: at recLen 125 the value is 2, which does not reach a target of 3. Calorie and
	 * distance use the SportValueUtils strings as they are.
	 */
	private void checkIfAchievedGoal(){
		String curValue = null;
		if(mTargetUnit == TargetUnit.Time){
			curValue = String.valueOf(recLen/60);
		}else if(mTargetUnit == TargetUnit.Calorie){
			curValue = SportValueUtils.getInstance().getKcal();
		}else if(mTargetUnit == TargetUnit.Distance){
			curValue = SportValueUtils.getInstance().getDistance();
		}

		// Skipped when no value is available; otherwise showReachTargetDialog itself makes sure
		// the dialog appears only once.
		if(!TextUtils.isEmpty(curValue)){
			float value = Float.valueOf(curValue);
			if(value >= target){
				showReachTargetDialog();
			}
		}
	}

	/**
	 * Chooses the bottom panel layout from the stored goal name: the two names tested here pick
	 * the time and calorie layouts, and any other value, including none, picks distance.
	 */
	private void inflateBottom(){
		String name = SharedPreferencesUtils.getSharedStringData(this,SharedPreferencesUtils.MAP_TARGET_NAME);
		int resId = R.layout.layout_map_track_real_distance;
		if("时间".equals(name)){
			resId = R.layout.layout_map_track_real_time;
		}else if("卡路里".equals(name)){
			resId = R.layout.layout_map_track_real_calorie;
		}

		ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
		viewStub.setLayoutResource(resId);
		viewStub.inflate();
	}

	/**
	 * Finds the stat views and loads the stored goal; the name tests match inflateBottom, so the
	 * panel and the goal unit agree.
	 */
	private void initView() {

		infoTextView = (TextView) findViewById(R.id.information);
		distance_tv = (TextView) findViewById(R.id.act_map_track_real_distance_tv);
		time_tv = (TextView) findViewById(R.id.act_map_track_real_time_tv);
		kac_tv = (TextView) findViewById(R.id.act_map_track_real_kac_tv);
        speed2_tv = (TextView) findViewById(R.id.act_map_track_real_speed2_tv);

		String name = SharedPreferencesUtils.getSharedStringData(this,SharedPreferencesUtils.MAP_TARGET_NAME);
		int num = SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.MAP_TARGET_NUM);
		TextView unitTextView = (TextView) findViewById(R.id.act_map_track_real_value_unit);
		// The unit and "/ num" label are shown only for a positive stored goal; otherwise the
		// labels keep their layout defaults and target becomes 6.
		if(num > 0){
			String unit = SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_UNIT);
			unitTextView.setText(unit);
			TextView targetTextView = (TextView) findViewById(R.id.act_map_track_real_value_target);
			targetTextView.setText("/ " + num);
			target = num;
		}else{
			target = 6;
		}

		if("时间".equals(name)){
			mTargetUnit = TargetUnit.Time;
		}else if("卡路里".equals(name)){
			mTargetUnit = TargetUnit.Calorie;
		}else{
			mTargetUnit =TargetUnit. Distance;
		}
	}

	/**
	 * With GPS on, starts the timer and location updates immediately and shows the pause button;
	 * otherwise it shows the start button and the GPS prompt, leaving isStart false.
	 */
	private void initGps() {
		if (isGpsOPen(context)) {
			timerRunnableUtils.startTimer();
			pause_bt.setVisibility(View.VISIBLE);
			initLocation();
			isStart = true;
		} else {
			start_bt.setVisibility(View.VISIBLE);
			openGpsDialog();
		}
	}

	private void initMap() {

		start_bt = (Button) findViewById(R.id.act_map_track_real_start_bt);
		start_bt.setOnClickListener(this);
		
		pause_bt = (Button) findViewById(R.id.act_map_track_real_pause_bt);
		pause_bt.setOnClickListener(this);
		
		resume_bt = (Button) findViewById(R.id.act_map_track_real_resume_bt);
		resume_bt.setOnClickListener(this);
		
		stop_bt = (Button) findViewById(R.id.act_map_track_real_stop_bt);
		stop_bt.setOnClickListener(this);

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		//隐藏缩放按钮
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMyLocationEnabled(true);//开启定位图层

		// Starts at zoom level 16; the listener later recenters the map on each fix without
		// changing the zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16F).build()));


		//获取地图UI控件
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		//隐藏指南针
		mUiSettings.setCompassEnabled(false);

		//禁止俯视手势
		mUiSettings.setOverlookingGesturesEnabled(false);

		//禁止旋转
		mUiSettings.setRotateGesturesEnabled(false);

		//设置允许移动
		mUiSettings.setScrollGesturesEnabled(true);

		//设置允许缩放
		mUiSettings.setZoomGesturesEnabled(true);

	}

	/**
	 * Creates a new client each time tracking is started and requests bd09ll coordinates with
	 * address details every mScanSpan seconds; fixes arrive in myLocListener.
	 */
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(1);
		option.disableCache(false);//不禁用缓存定位
		option.setIsNeedAddress(true);//返回定位信息的地址
		option.setScanSpan(mScanSpan * 1000);
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 判断GPS是否开启
	 *
	 * @param context
	 * @return true 表示开启
	 */
	public static final boolean isGpsOPen(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}


	/**
	 * Handles each fix: fixes of types 66 and 67 are ignored, and any other fix moves the location
	 * dot and recenters the map. Only GPS or network fixes within mRadius reach the track.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Location types 66 and 67 are returned early, before the map or the track is touched.
			if (location.getLocType() == 67
					|| location.getLocType() == 66)
				return;
			curBDLocation = location;
			// Direction is fixed at 100 and accuracy at 0, whatever the fix reports.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(0.0f)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng latLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(latLng);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
				if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation) {
					if (location.getRadius() <= mRadius) {
							// The first accepted fix is added to both lists directly, skipping the
							// validity check, and gets the start marker and start time.
							if (!isFisrt) {
								isFisrt = true;
								LatLng tempLatLng = new LatLng(location.getLatitude(),
										location.getLongitude());
								pointsList.add(tempLatLng);

							PointInfo pointInfo = new PointInfo();
							pointInfo.setLat(tempLatLng.latitude);
							pointInfo.setLng(tempLatLng.longitude);
							// The fix's time string is parsed with this pattern and the result
							// divided by 1000.
							pointInfo.setLocTime(DateConvertUtils.convertUserToUTCMill(location.getTime(), "yyyy-MM-dd HH:mm:ss")/1000);
							pointInfo.setLocAddr(location.getAddrStr());
							mPointsList.add(pointInfo);

							OverlayOptions ooStart = new MarkerOptions()
									.position(tempLatLng).icon(start_bd).zIndex(9)
									.draggable(true);

							mBaiduMap.addOverlay(ooStart);

							mapSegMentInfo.setStartTime(System.currentTimeMillis()/1000);
						}	
						// Every accepted fix, including the first, then goes through
						// drawTrackStart's validity check.
						drawTrackStart(location, latLng);
				}
			}
		}

	}

	/**
	 * Opens the system location settings; after returning, tracking begins only when the user taps
	 * the start button, which initGps left visible.
	 */
	public void openGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0);
	}

	/**
	 * Cancel closes the activity; OK sends the user to the location settings.
	 */
	private void openGpsDialog() {
		CustomDialog.Builder dialog = new CustomDialog.Builder(
				MapTrackRealActivity.this);
		dialog.setTitle(getString(R.string.act_map_track_real_dialog_title));
		TextView textView = new TextView(MapTrackRealActivity.this);
		textView.setText(getString(R.string.act_map_track_real_dialog_content));
		textView.setTextColor(Color.BLACK);
		int padding = ConvertUtils.dip2px(MapTrackRealActivity.this,20);
		textView.setPadding(padding,padding,padding,padding);
		textView.setTextSize(15);

		dialog.setContentView(textView);
		dialog.setMessage(getString(R.string.act_map_track_real_dialog_content));
		dialog.setNegativeButton(getString(R.string.act_map_track_real_dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		dialog.setPositiveButton(getString(R.string.act_map_track_real_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openGPS(context);
					}
				});
		dialog.create().show();
	}

	private void stopDialog() {
		CustomDialog.Builder dialog = new CustomDialog.Builder(
				MapTrackRealActivity.this);

		TextView textView = new TextView(MapTrackRealActivity.this);
		String content = getString(R.string.act_map_track_real_dialog_content2);
		textView.setText(content);
		textView.setTextColor(Color.BLACK);
		int padding = ConvertUtils.dip2px(MapTrackRealActivity.this,20);
		textView.setPadding(padding,padding,padding,padding);
		textView.setTextSize(15);

		dialog.setContentView(textView);
		dialog.setNegativeButton(getString(R.string.act_map_track_real_dialog_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MapTrackRealActivity.this.finish();
					}
				});

		dialog.setPositiveButton(getString(R.string.act_map_track_real_dialog_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						timerRunnableUtils.startTimer();
						if (mLocClient != null) {
							mLocClient.start();
						}
						pause_bt.setVisibility(View.VISIBLE);
						resume_bt.setVisibility(View.GONE);
						stop_bt.setVisibility(View.GONE);
					}
				});
		dialog.create().show();
	}

	private boolean hasShowedReachTargetDialog = false;
	/**
	 * The flag makes this dialog appear at most once per activity, even though the goal check runs
	 * on every tick. The positive button pauses tracking, and the negative one only closes the
	 * dialog.
	 */
	private void showReachTargetDialog(){
		if(!hasShowedReachTargetDialog){
			hasShowedReachTargetDialog = true;
			CustomDialog.Builder dialog = new CustomDialog.Builder(
					MapTrackRealActivity.this);

			TextView textView = new TextView(MapTrackRealActivity.this);
			String content = getString(R.string.act_map_track_real_dialog_reach_target_title);
			textView.setText(content);
			textView.setTextColor(Color.BLACK);
			int padding = ConvertUtils.dip2px(MapTrackRealActivity.this,20);
			textView.setPadding(padding,padding,padding,padding);
			textView.setTextSize(15);

			dialog.setContentView(textView);
			dialog.setNegativeButton(getString(R.string.act_map_track_real_dialog_reach_target_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog.setPositiveButton(getString(R.string.act_map_track_real_dialog_reach_target_pause),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								pause();
						}
					});
			dialog.create().show();
		}
	}

	/**
	 * Shown after stop has already halted the timer and location client. The negative button
	 * finishes the workout, and the positive button restarts both and restores the pause button.
	 */
	private void stopDialogMore() {
		CustomDialog.Builder dialog = new CustomDialog.Builder(
				MapTrackRealActivity.this);
		
		TextView textView = new TextView(MapTrackRealActivity.this);
		String content = getString(R.string.act_map_track_real_dialog_content3);
		textView.setText(content);
		textView.setTextColor(Color.BLACK);
		int padding = ConvertUtils.dip2px(MapTrackRealActivity.this,20);
		textView.setPadding(padding,padding,padding,padding);
		textView.setTextSize(15);
		
		dialog.setContentView(textView);
		dialog.setNegativeButton(getString(R.string.act_map_track_real_dialog_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Puts the end marker on the last recorded LatLng; with no points, no
						// marker is drawn.
						if (pointsList.size() > 0) {
							OverlayOptions ooEnd = new MarkerOptions()
									.position(
											pointsList.get(pointsList.size() - 1))
									.icon(end_db).zIndex(9).draggable(true);
							mBaiduMap.addOverlay(ooEnd);

						}
						resume_bt.setVisibility(View.GONE);
						stop_bt.setVisibility(View.GONE);
						Intent intent = new Intent(MapTrackRealActivity.this,
								MapTrackShowActivity.class);
						// Attaches the point list to the segment just before sending it, together
						// with the last fix when there is one.
						mapSegMentInfo.setPointInfoList(mPointsList);
						intent.putExtra("list", mapSegMentInfo);
						if(curBDLocation != null){
							intent.putExtra("location", curBDLocation);
						}
						startActivity(intent);
						MapTrackRealActivity.this.finish();
					}
				});

		dialog.setPositiveButton(getString(R.string.act_map_track_real_dialog_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mLocClient != null) {
							mLocClient.start();
						}
						timerRunnableUtils.startTimer();
						pause_bt.setVisibility(View.VISIBLE);
						resume_bt.setVisibility(View.GONE);
						stop_bt.setVisibility(View.GONE);
					}
				});
		dialog.create().show();
	}

	/**
	 *  绘制轨迹-起点
	 */
	private void drawTrackStart(final BDLocation location,final LatLng latLng) {
		PointInfo pointInfo = new PointInfo();
		pointInfo.setLat(latLng.latitude);
		pointInfo.setLng(latLng.longitude);
		pointInfo.setLocTime(DateConvertUtils.convertUserToUTCMill(location.getTime(), "yyyy-MM-dd HH:mm:ss")/1000);
		pointInfo.setLocAddr(location.getAddrStr());

		if(SportValueUtils.getInstance().isValidPoiont(this, mPointsList, pointInfo)) {
			mPointsList.add(pointInfo);

			pointsList.add(latLng);
			OverlayOptions overlayOptions = new PolylineOptions().width(5)
					.color(0xAAFF0000).points(pointsList);
			Overlay overlay = mBaiduMap.addOverlay(overlayOptions);
			overLayList.add(overlay);
			// Each new polyline already holds the whole route, so older ones are removed to leave
			// a single line.
			clear();
		}
	}

	/**
	 * Removes every overlay except the last in the list; with 3 entries it removes indexes 0 and
	 * 1. With one entry or none, nothing happens.
	 */
	private void clear() {
		if(overLayList != null && overLayList.size() > 1){
			for(int i=0;i < overLayList.size() - 1;i++){
				overLayList.get(i).remove();
			}
		}
	}

	/**
	 *  绘制轨迹-暂停
	 */
	private void drawTrackPause() {
		if (mLocClient != null) {
			mLocClient.stop();
		}

	}

	/**
	 *  绘制轨迹-结束
	 */
	private void drawTrackStop() {
		if(timerRunnableUtils != null){
			timerRunnableUtils.stopTimer();
		}

		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (mBaiduMap != null) {
			Log.i(TAG, "pointsList.size---" + pointsList.size());
			stopDialogMore();
		}
		
	}


	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		SportValueUtils.getInstance().clear();

		timerRunnableUtils.stopTimer();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		start_bd.recycle();
		end_db.recycle();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (isStart && keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, getString(R.string.act_map_track_real_stop_sport),
					Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Applies the same back rule to the on-screen back button: it finishes the activity only if
	 * tracking has not started.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.act_map_track_real_back_ib:
				if (isStart) {
					Toast.makeText(this, getString(R.string.act_map_track_real_stop_sport),
							Toast.LENGTH_SHORT).show();
				} else {

					finish();

				}

				break;
			default:
				break;
		}
	}

	/**
	 * Halts the timer and location updates, then swaps the pause button for resume and stop.
	 */
	private void pause(){
		timerRunnableUtils.stopTimer();
		drawTrackPause();
		pause_bt.setVisibility(View.GONE);
		resume_bt.setVisibility(View.VISIBLE);
		stop_bt.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_map_track_real_start_bt:
			// Tracking begins here only if GPS is now on; otherwise the prompt is shown again.
			if (isGpsOPen(context)) {
				timerRunnableUtils.startTimer();
				start_bt.setVisibility(View.GONE);
				pause_bt.setVisibility(View.VISIBLE);
				initLocation();
				isStart = true;
			} else {
				openGpsDialog();
			}

			break;
		case R.id.act_map_track_real_pause_bt:
			pause();
			break;
		case R.id.act_map_track_real_resume_bt:
			// Resume restarts the existing client; recLen and the point lists carry on from where
			// they were paused.
			timerRunnableUtils.startTimer();
			if (mLocClient != null) {
				mLocClient.start();
			}
			pause_bt.setVisibility(View.VISIBLE);
			resume_bt.setVisibility(View.GONE);
			stop_bt.setVisibility(View.GONE);
			break;
		case R.id.act_map_track_real_stop_bt:
			drawTrackStop();
			break;
		default:
			break;
		}

	}

}
