/*
 * Shows one calendar day's activity totals, progress bars and charts from the local sport
 * database, and keeps the band's Bluetooth connection alive while the screen is open. Calendar
 * taps, swipe-to-refresh, date-change broadcasts, live step results and finished downloads all end
 * in refreshViews(year, month, day), which stores the selected day and then redraws the progress
 * rows and the charts. A past day with no local records is fetched over HTTP, stored, and redrawn
 * only if it is still the selected day. Connection state changes are posted to baseHandler and
 * handled in onBleStateChanged, which retries after a drop. The bars stay still until
 * onWindowFocusChanged has measured the full bar width.
 */
package com.alteto.fd010.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.entity.IGoalSportData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.ICurMinStepsCallback;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpAsynTask;
import com.alteto.fd010.R;
import com.alteto.fd010.animation.ChartRectAnimation;
import com.alteto.fd010.animation.ProgressAnimation;
import com.alteto.fd010.db.entity.SportStatisticsData;
import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.receiver.NetBroadcastReceiver;
import com.alteto.fd010.ui.view.CaloriesChartView;
import com.alteto.fd010.ui.view.ChartView;
import com.alteto.fd010.ui.view.DistanceChartView;
import com.alteto.fd010.ui.view.StepsChartView;
import com.alteto.fd010.utils.AdvertisementUtil;
import com.alteto.fd010.utils.AppUpdateUtil;
import com.alteto.fd010.utils.DateTools;
import com.alteto.fd010.utils.DialogUtil;
import com.alteto.fd010.utils.FoodCalorieParser;
import com.alteto.fd010.utils.MainBroadsideUtil;
import com.alteto.fd010.utils.ReconnectBleUtil;
import com.alteto.fd010.utils.UploadUtil;
import com.alteto.fd010sdk.entity.FD010GoalSportData;
import com.alteto.fd010sdk.entity.FD010VersionData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.lorsavia.otherview.TargetProgressView;
import me.lorsavia.silkcal.DatePickerController;
import me.lorsavia.silkcal.DayPickerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Message codes for baseHandler: MSG_BLE_STATE carries a ConnectionState value in arg1, and
	 * MSG_REFRESH_COMPLETE stops the swipe-refresh spinner.
	 */
	private static final int MSG_BLE_STATE = 1;
	private static final int MSG_REFRESH_COMPLETE = 3;
	public static final String TAG = "MainActivity";
	private TextView stepStepsTextView;
	private TextView stepDetailTextView;

	private TextView calorieCaloriesTextView;
	private TextView calorieDetailTextView;

	private TextView distanceTextView;

	private TextView timeTextView;

	private View stepProgressView;
	private View calorieProgressView;

	private View distanceProgressView;
	private View timeProgressView;
	private View totalProgressProgressView;
	private TextView yearMonthTextView;

	private TextView totalProgressTextView;
	private TargetProgressView timeTargetProgressView;
	private TargetProgressView totalTargetProgressView;
	/**
	 * Cached by refreshProgress, so setViewVisible can animate the time and total target views
	 * without querying the database again; both are reset to 0 when the day has no statistics.
	 */
	private float timeProgress;
	private float totalProgress;

	/**
	 * Set when the user leaves through back, home or screen-off, so that onPause leaves
	 * ReconnectBleUtil's background flag at true; onResume clears it.
	 */
	private boolean isBacking = false;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ScrollView mScrollView;
	private CaloriesChartView caloriesChartView;
	private DistanceChartView distanceChartView;
	private StepsChartView stepsChartView;
	/**
	 * The one expandable panel (a chart or a target layout) now open; setViewVisible keeps at most
	 * one open at a time.
	 */
	private View unfoldView;
	private LinearLayout timeTargetLayout;
	private LinearLayout totalTargetLayout;
	private TextView timeTargetTextView;
	private TextView totalTargetTextView;
	private MainBroadsideUtil mMainBroadsideUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_layout_main);
		unfoldView = null;
		// Makes the first window focus measure the bar width and do the first full refresh.
		isFirst = true;
		// Resets ReconnectBleUtil's static flags before any reconnect attempt made from this
		// screen.
		ReconnectBleUtil.setFromBackground(true);
		ReconnectBleUtil.setDisconnectType(false);
		ReconnectBleUtil.setReconnectingState(false);
		registerDateChangedReceiver();
		registerHomeKeyEventBroadcastReceiver();

		// Built before initViews and given the same reconnect callback, so retries started from
		// the drawer report through the same dialog logic.
		mMainBroadsideUtil = new MainBroadsideUtil(this, mReconnectCallback);
		initViews();
		UploadUtil.uploadStatisticsSportData();
		NetBroadcastReceiver.sendDelayNetChangedAlarm(this);
		AdvertisementUtil.downloadAdvertisement();
	}

	/**
	 * On a failed reconnect, shows a dialog whose positive button opens BleScanActivity; on
	 * success or when a scan starts, closes that dialog. The isDestroyed checks guard results that
	 * arrive after the activity is gone.
	 */
	private final ReconnectBleUtil.ReconnectCallback mReconnectCallback = new ReconnectBleUtil.ReconnectCallback() {

		@Override
		public void onResult(boolean connected) {
			LogUtils.e(TAG, "ReconnectCallback = onResult(boolean connected) = " + connected);
			if (!connected) {
				DialogUtil.getInstance().showBleConnectFailedDialog(MainActivity.this,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									startActivity(new Intent(MainActivity.this, BleScanActivity.class));
								}
							}
						});
			} else {
				if (!isDestroyed()) {
					DialogUtil.getInstance().dismissBleConnectFailedDialog();
				}
			}
		}

		@Override
		public void onScanStart() {
			if (!isDestroyed()) {
				DialogUtil.getInstance().dismissBleConnectFailedDialog();
			}
		}
	};
	private boolean isFirst;
	/**
	 * Measured full width of a bar's gray background; stays 0 until first focus, and setProgress
	 * does nothing while it is 0.
	 */
	private int calendarListItemViewWidth;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Views have no measured size until layout is done, so the width is read on the first
		// focus gain only, and the first refresh is held until then so the bars animate against a
		// real width.
		if (hasFocus && isFirst) {
			isFirst = false;
			calendarListItemViewWidth = findViewById(R.id.calendar_list_step_background_gray).getMeasuredWidth();
			refreshViews(curYear, curMonth, curDay);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从后台回来时再显示一次广告
		if (!AdvertisementUtil.hasShowedAd()) {
			startActivity(new Intent(this, WelcomeActivity.class).putExtra("from", "MainActivity"));
		}
		if (AppUpdateUtil.shouldCheckNewAppVersion()) {
			new AppUpdateUtil(this).requestNewAppVersion(true, false);
		}
		isBacking = false;
		// If the day has turned while the app was away, the stored "today" is stale; initCalendar
		// resets the today, selected and shown dates to now.
		if (!DateTools.isToday(todayYear, todayMonth, todayDay)) {
			initCalendar();
		}

		refreshViews(curYear, curMonth, curDay);

		mMainBroadsideUtil.refreshUserInfo();
		ReconnectBleUtil.getInstance().onResume(this);
	}

	@Override
	protected void onBindSuccess() {
		ReconnectBleUtil.getInstance().onBindSuccess(binder);
		mMainBroadsideUtil.onBindSuccess(binder);
		// Right after binding, a band that is not connected gets one reconnect try; a toast
		// appears only when tryReconnectBle declines to start one.
		if (binder.getConnectionState() != ConnectionState.STATE_CONNECTED) {
			boolean canReconnect = ReconnectBleUtil.getInstance().tryReconnectBle(this, mReconnectCallback);
			if (!canReconnect) {
				Toast.makeText(this, R.string.myband_toast_ble_not_connect, Toast.LENGTH_SHORT).show();
			}
			mMainBroadsideUtil.enableBleConnStatus(false);
		} else {
			mMainBroadsideUtil.enableBleConnStatus(true);
		}
		// Registered before super.onBindSuccess so later state changes reach
		// iHealthDeviceCallback; onDestroy unregisters it.
		binder.register(iHealthDeviceCallback);
		super.onBindSuccess();
	}

	private final IHealthDeviceCallback iHealthDeviceCallback = new IHealthDeviceCallback() {
		@Override
		public void onDeviceConnectionStateChanged(ConnectionState state) {
			// Posts the state value as arg1 to baseHandler rather than touching views from the
			// callback's caller.
			baseHandler.obtainMessage(MSG_BLE_STATE, state.getValue(), 0).sendToTarget();
		}
	};

	/**
	 * On a drop, marks the status as off and retries after 500 ms unless the disconnect was
	 * manual. On connect, clears the reconnect flags, closes the failure dialog and sends an
	 * FD010VersionData request to the band. Other states are passed to the drawer helper only.
	 */
	private void onBleStateChanged(int state) {
		mMainBroadsideUtil.onBleStateChanged(state);
		if (state == ConnectionState.STATE_DISCONNECTED.getValue()) {
			mMainBroadsideUtil.enableBleConnStatus(false);
			if (!ReconnectBleUtil.isDisconnectManually()) {
				ReconnectBleUtil.getInstance().tryReconnectBleDelayed(this, mReconnectCallback, 500);
			}
		} else if (state == ConnectionState.STATE_CONNECTED.getValue()) {
			ReconnectBleUtil.setDisconnectType(false);
			ReconnectBleUtil.setReconnectingState(false);
			DialogUtil.getInstance().dismissBleConnectFailedDialog();
			binder.sendCommand(new FD010VersionData().getBytes());
			mMainBroadsideUtil.enableBleConnStatus(true);
		}
	}

	@Override
	protected void baseHandler(Message msg) {
		switch (msg.what) {
			case MSG_BLE_STATE:
				onBleStateChanged(msg.arg1);
				break;

			case MSG_REFRESH_COMPLETE:
				mSwipeRefreshLayout.setRefreshing(false);
				break;
		}
	}

	private DrawerLayout mDrawerLayout;

	/**
	 * Finds every view once; ends with initCalendar, so the selected and today dates are set
	 * before any refresh uses them.
	 */
	private void initViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		yearMonthTextView = (TextView) findViewById(R.id.tv_year_month);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		stepProgressView = findViewById(R.id.calendar_list_step_background_progress);
		calorieProgressView = findViewById(R.id.calendar_list_calorie_background_progress);
		distanceProgressView = findViewById(R.id.calendar_list_distance_background_progress);
		timeProgressView = findViewById(R.id.calendar_list_time_background_progress);
		totalProgressProgressView = findViewById(R.id.calendar_list_total_progress_background_progress);

		stepStepsTextView = (TextView) findViewById(R.id.step_steps);
		stepDetailTextView = (TextView) findViewById(R.id.step_detail);
		calorieCaloriesTextView = (TextView) findViewById(R.id.calorie_calories);
		calorieDetailTextView = (TextView) findViewById(R.id.calorie_detail);
		distanceTextView = (TextView) findViewById(R.id.distance_distances);
		timeTextView = (TextView) findViewById(R.id.time_times);
		totalProgressTextView = (TextView) findViewById(R.id.total_progress);

		caloriesChartView = (CaloriesChartView) findViewById(R.id.chart_calories);
		distanceChartView = (DistanceChartView) findViewById(R.id.chart_distance);
		stepsChartView = (StepsChartView) findViewById(R.id.chart_step);
		timeTargetProgressView = (TargetProgressView) findViewById(R.id.time_progressView);
		totalTargetProgressView = (TargetProgressView) findViewById(R.id.total_progress_progressView);
		timeTargetLayout = (LinearLayout) findViewById(R.id.time_progress_ll);
		totalTargetLayout = (LinearLayout) findViewById(R.id.total_progress_ll);
		timeTargetTextView = (TextView) findViewById(R.id.time_progress_tv);
		totalTargetTextView = (TextView) findViewById(R.id.total_progress_tv);
		initCalendar();
	}

	/**
	 * 请求当前分钟的步数
	 */
	public void getCurrentMinuteSteps() {
		// The answer arrives in mCurMinStepsCallback.
		binder.getCurrentMinuteSteps(mCurMinStepsCallback);
	}

	private final ICurMinStepsCallback mCurMinStepsCallback = new ICurMinStepsCallback() {

		@Override
		public void onResult(SportData sportData) {
			// Null or non-positive step counts are ignored, and results are used only while the
			// selected day is today.
			if (sportData == null || sportData.getSteps() <= 0) {
				LogUtils.i(TAG, "ICurMinStepsCallback, sportData:" + sportData);
				return;
			}
			LogUtils.i(TAG, "Received curMinSteps:" + sportData.getSteps());
			if (DateTools.isToday(curYear, curMonth, curDay)) {
				// With a timestamp, the sample is stored like any other record and the whole
				// screen is redrawn. Without one, it is only added on screen to the stored daily
				// total (type 0) and not saved: 3000 stored steps plus 25 live steps shows 3025.
				if (sportData.getTime() > 0) {
					ArrayList<SportData> sportDatas = new ArrayList<SportData>(1);
					sportDatas.add(sportData);
					SportDB.getInstance().insertDataSet(sportDatas);
					refreshViews(curYear, curMonth, curDay);
				} else {
					SportStatisticsData data = SportDB.getInstance().queryStatistics(0, curYear,
							curMonth, curDay);
					int steps = sportData.getSteps();
					if (data != null) {
						steps += data.getSteps();
					}
					stepStepsTextView.setText(getString(R.string.calendar_list_step_steps, steps));
				}
			} else {
				LogUtils.e(TAG, "Received curMinSteps, but not today!");
			}
		}
	};

	private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		// Disconnected or unknown state starts a reconnect. Connected state moves the calendar
		// back to today if needed, redraws the selected day and asks the band for the current
		// minute's steps. Other states only stop the spinner.
		@Override
		public void onRefresh() {
			if (binder.getConnectionState() == ConnectionState.STATE_DISCONNECTED
					|| binder.getConnectionState() == ConnectionState.STATE_UNKNOWN) {
				ReconnectBleUtil.getInstance().tryReconnectBle(MainActivity.this, mReconnectCallback);
			} else if (binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
				if (!DateTools.isToday(curYear, curMonth, curDay)
						|| !DateTools.isCurrentMonth(showYear, showMonth)) {
					calendarView.scrollToToday();
				}
				refreshViews(curYear, curMonth, curDay);
				getCurrentMinuteSteps();
			}

			// The spinner is cleared 300 ms later in every branch, so it never stays on waiting
			// for the reconnect.
			baseHandler.sendEmptyMessageDelayed(MSG_REFRESH_COMPLETE, 300);
		}
	};
	/**
	 * showYear/showMonth are the month the calendar is paged to, curYear/curMonth/curDay the
	 * selected day; months are 0-based as in Calendar.MONTH.
	 */
	private int showYear;
	private int showMonth;
	private int curYear;
	private int curMonth;
	private int curDay;

	/**
	 * Requests a single day by passing the same date as begin and end; the progress dialog is
	 * closed in GetSportDetailResultListener.
	 */
	private void downloadSportDetails(int year, int month, int day) {
		CustomProgressDialog.showProgessDialog(this);
		String token = XUserManage.getToken(BandApplication.getAppContext());
		String datebegin = DateTools.convertDateToString(year, month, day);
		HttpManager.getSportDetail(token, datebegin, datebegin, new GetSportDetailResultListener(year, month, day));
	}

	/**
	 * Holds the requested date, so the response is stored for that day even if the user has
	 * selected another day meanwhile.
	 */
	private class GetSportDetailResultListener implements HttpAsynTask.HttpResultListener {
		private final int year;
		private final int month;
		private final int day;

		public GetSportDetailResultListener(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		@Override
		public void onResult(BaseHttpRespone httpBaseRespone) {
			// A response after destruction is dropped without touching the dialog or the database.
			if (!isDestroyed()) {
				CustomProgressDialog.closeProgessDialog();
				if (httpBaseRespone != null) {
					LogUtils.i(TAG, "httpBaseRespone.getRetcode():" + httpBaseRespone.getRetcode());
					// Only return code "10000" (after trimming) is treated as success; any other
					// code stores nothing.
					if (httpBaseRespone.getRetcode() != null && "10000".equals(httpBaseRespone.getRetcode().trim())) {
						// An empty record for the requested day is written before the payload is
						// parsed, whatever the payload holds.
						SportDB.getInstance().insertEmpteyData(DateTools.getTimeSec(year, month, day));
						if (httpBaseRespone.getRetstring() != null) {
							try {
								JSONArray jsonArray = new JSONArray(httpBaseRespone.getRetstring());
								// Only the first array element is read: "calendar" is the day's
								// date text and "detail" a comma-separated list, both converted by
								// LoginActivity.convertSportDataList.
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String calendar = jsonObject.getString("calendar");
								String detail = jsonObject.getString("detail");
								String[] details = detail.split(",");
								List<SportData> sportDatas = LoginActivity.convertSportDataList(calendar, details);
								if (sportDatas != null && sportDatas.size() > 0) {
									SportDB.getInstance().insertDataSet(sportDatas);
								} else {
									try {
										// With no entries, an empty record is written for the
										// "calendar" date itself, parsed as yyyy-MM-dd in the
										// default time zone and turned into epoch seconds; a bad
										// date is logged and skipped.
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

										Date date = sdf.parse(calendar);// 把字符串转换为日期类型
										int time = (int) (date.getTime() / 1000);
										SportDB.getInstance().insertEmpteyData(time);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								// Redraws only if the downloaded day is still the selected one.
								if (curDay == day && curMonth == month && curYear == year)
									refreshViews(year, month, day);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	private final DatePickerController mDatePickerController = new DatePickerController() {
		@Override
		public void onDayOfMonthSelected(int year, int month, int day) {
			Log.i(TAG, "onDayOfMonthSelected--year:" + year + ", month:" + month + ", day:" + day);
			refreshViews(year, month, day);
			int queryDataCount = SportDB.getInstance().queryDataCount(-1, year, month, day);
			if (queryDataCount <= 0) {
				if (DateTools.getTimeSec(year, month, day) <= DateTools.getTimeSec(todayYear, todayMonth, todayDay)) {
					LogUtils.i(TAG, "Selected day have no data.");
					downloadSportDetails(year, month, day);
				}
			}
		}

		@Override
		public void onMonthChanged(int year, int month) {
			// The month is 0-based, hence month + 1 in the title.
			showYear = year;
			showMonth = month;
			yearMonthTextView.setText(getString(R.string.calendar_title_date, year, month + 1));
		}
	};

	private int todayYear;
	private int todayMonth;
	private int todayDay;
	private DayPickerView calendarView;

	/**
	 * Resets shown, selected and today dates to the current date and rebuilds the calendar's month
	 * range.
	 */
	private void initCalendar() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
		int defaultSelectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		showYear = thisYear;
		curYear = thisYear;
		todayYear = thisYear;
		showMonth = thisMonth;
		curMonth = thisMonth;
		todayMonth = thisMonth;
		curDay = todayDay = defaultSelectedDay;

		// 日历的结束月份为下个月
		thisYear += (thisMonth + 1) / 12;
		// The range ends one month after the current one, wrapping the year: month index 11
		// becomes index 0 of the next year.
		thisMonth = (thisMonth + 1) % 12;

		int startYear = 2015;
		int startMonth = 5;
		// Months are compared as year * 12 + month. The range normally starts at year 2015, month
		// index 5, but if the end is not after that start (a clock set earlier), it starts twelve
		// months before the end.
		if (thisYear * 12 + thisMonth <= startYear * 12 + startMonth) {
			startYear = thisYear - 1;
			startMonth = thisMonth;
		}

		calendarView = (DayPickerView) findViewById(R.id.calendar_view);
		calendarView.setController(mDatePickerController, startYear, startMonth, thisYear, thisMonth);
	}


	/**
	 * Registered in onCreate and unregistered in onDestroy; on a date change it rebuilds the
	 * calendar, which reselects today, and redraws.
	 */
	private final BroadcastReceiver mDateChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e(TAG, "Date changed!");
			initCalendar();
			refreshViews(curYear, curMonth, curDay);
		}
	};

	protected void registerDateChangedReceiver() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
		registerReceiver(mDateChangedReceiver, intentFilter);
	}

	protected void unregisterDateChangedReceiver() {
		unregisterReceiver(mDateChangedReceiver);
	}

	/**
	 * Redraws only when the selected day is today, so new data does not change a past day the user
	 * is viewing.
	 */
	public void refreshViews() {
		if (DateTools.isToday(curYear, curMonth, curDay)) {
			refreshViews(curYear, curMonth, curDay);
		}
	}

	/**
	 * Every redraw path ends here; storing the date first keeps the selected day in step with what
	 * is drawn.
	 */
	private void refreshViews(int year, int month, int day) {
		this.curYear = year;
		this.curMonth = month;
		this.curDay = day;
		refreshProgress(year, month, day);

		refreshChartViews(year, month, day);
	}

	private void refreshChartViews(int year, int month, int day) {
		LogUtils.e(TAG, "++refreshChartViews++");

		// The last list element is split off and its calories, distance and steps are passed with
		// the remaining elements to each chart. The list is changed in place. With a null or empty
		// list the charts keep their previous data.
		ArrayList<SportStatisticsData> sportPeriodDatas = SportDB.getInstance().queryChartViewStatisticsList(year, month, day);
		if (sportPeriodDatas != null && sportPeriodDatas.size() > 0) {
			SportStatisticsData lastSportData = sportPeriodDatas.get(sportPeriodDatas.size() - 1);
			sportPeriodDatas.remove(sportPeriodDatas.size() - 1);

			caloriesChartView.setSportStatisticsDatas(sportPeriodDatas, lastSportData.getHCal());
			caloriesChartView.invalidate();

			distanceChartView.setSportStatisticsDatas(sportPeriodDatas, lastSportData.getDistance());
			distanceChartView.invalidate();

			stepsChartView.setSportStatisticsDatas(sportPeriodDatas, lastSportData.getSteps());
			stepsChartView.invalidate();
		}
		LogUtils.e(TAG, "++end refreshChartViews++");
	}

	private String getDistanceString(float distance) {
		String distanceString = "";
		// Under 1000 the distance is shown as whole meters (850.7 shows 850), otherwise as
		// kilometers (2500 shows 2.5 in the km format).
		if (distance < 1000) {
			distanceString = getString(R.string.calendar_list_distance_distances_m, (int) distance);
		} else {
			distanceString = getString(R.string.calendar_list_distance_distances_km, distance / 1000f);
		}
		return distanceString;
	}

	private void refreshProgress(int year, int month, int day) {
		LogUtils.e(TAG, "++refreshProgress++");
		// Type 0 is the day's overall statistics; without it every row is zeroed.
		SportStatisticsData sportStatisticsData = SportDB.getInstance().queryStatistics(0, year, month, day);
		if (sportStatisticsData != null) {
			IGoalSportData goalSportData = GoalSportDB.getInstance().queryData(0);
			// A missing goal is replaced by the SDK default and a goal under 1000 steps by fixed
			// minimum goals; both are written back, so the next query returns them.
			if (goalSportData == null) {
				goalSportData = FD010GoalSportData.createDefaultGoalSportData();
				GoalSportDB.getInstance().updateData(goalSportData);
			} else if (goalSportData.getGoalSteps() < 1000) {
				goalSportData = new IGoalSportData();
				goalSportData.setSportType(0);
				goalSportData.setGoalSteps(1000);
				goalSportData.setGoalDistance(500);
				goalSportData.setGoalCalorie(40);
				goalSportData.setGoalTotalTime(10);
				GoalSportDB.getInstance().updateData(goalSportData);
			}

			// Type 2 gives the run steps and type 1 the jog steps for the detail line; a missing
			// one counts as 0.
			SportStatisticsData runStatisticsData = SportDB.getInstance().queryStatistics(2, year, month, day);
			SportStatisticsData jogStatisticsData = SportDB.getInstance().queryStatistics(1, year, month, day);
			int stepsRun = 0;
			int stepsJog = 0;
			if (runStatisticsData != null) {
				stepsRun = runStatisticsData.getSteps();
			}
			if (jogStatisticsData != null) {
				stepsJog = jogStatisticsData.getSteps();
			}

			// Stored minutes split into hours and minutes: 135 gives 2 and 15.
			int hour = sportStatisticsData.getMinutes() / 60;
			int minute = sportStatisticsData.getMinutes() % 60;

			float setpProgress = DateTools.divide(sportStatisticsData.getSteps(), goalSportData.getGoalSteps());
			// Calories are stored at 1000 times the displayed unit, so the goal is scaled up by
			// 1000 to compare, and the text divides by 1000: 45000 shows 45.0.
			float calorieProgress = DateTools.divide(sportStatisticsData.getHCal(), (goalSportData.getGoalCalorie() * 1000));
			float distanceProgress = DateTools.divide(sportStatisticsData.getDistance(), goalSportData.getGoalDistance());
			timeProgress = DateTools.divide(sportStatisticsData.getMinutes(), goalSportData.getGoalTotalTime());
			// Total progress is the step ratio alone; the percentage truncates it, so 0.876 shows
			// 87%.
			totalProgress = setpProgress;
			stepStepsTextView.setText(getString(R.string.calendar_list_step_steps, sportStatisticsData.getSteps()));
			stepDetailTextView.setText(getString(R.string.calendar_list_step_detail, stepsJog, stepsRun));
			calorieCaloriesTextView
					.setText(getString(R.string.calendar_list_calorie_calories, sportStatisticsData.getHCal() / 1000f));
			calorieDetailTextView.setText(FoodCalorieParser.convertCalorieToFood(this, sportStatisticsData.getHCal() / 1000f));
			LogUtils.e(TAG, "refreshProgress==getDistance():" + sportStatisticsData.getDistance());
			distanceTextView.setText(getDistanceString(sportStatisticsData.getDistance()));

			timeTextView.setText(getString(R.string.calendar_list_time_detail, hour, minute));
			timeTargetTextView.setText(timeTextView.getText());
			totalProgressTextView.setText(new StringBuilder().append((int) (setpProgress * 100)).append("%").toString());
			totalTargetTextView
					.setText(totalProgressTextView.getText());
			setProgress(stepProgressView, setpProgress);
			setProgress(calorieProgressView, calorieProgress);
			setProgress(distanceProgressView, distanceProgress);
			setProgress(timeProgressView, timeProgress);
			setProgress(totalProgressProgressView, setpProgress);
		} else {
			timeProgress = 0;
			totalProgress = 0;
			stepStepsTextView.setText(getString(R.string.calendar_list_step_steps, 0));
			stepDetailTextView.setText(getString(R.string.calendar_list_step_detail, 0, 0));
			calorieCaloriesTextView.setText(getString(R.string.calendar_list_calorie_calories, 0f));
			calorieDetailTextView.setText(FoodCalorieParser.convertCalorieToFood(this, 0f));
			distanceTextView.setText(getDistanceString(0));
			timeTextView.setText(getString(R.string.calendar_list_time_detail, 0, 0));
			timeTargetTextView.setText(timeTextView.getText());
			totalProgressTextView.setText("0%");
			totalTargetTextView.setText(totalProgressTextView.getText());
			setProgress(stepProgressView, 0);
			setProgress(calorieProgressView, 0);
			setProgress(distanceProgressView, 0);
			setProgress(timeProgressView, 0);
			setProgress(totalProgressProgressView, 0);
		}
	}

	/**
	 * 根据百分比值设置进度条
	 */
	private void setProgress(View view, float proportion) {
		// Animates the bar to proportion of the measured width over 500 ms; calls made before the
		// width is known do nothing.
		if (calendarListItemViewWidth > 0) {
			ProgressAnimation progressAnimation = new ProgressAnimation(view, proportion, calendarListItemViewWidth);
			progressAnimation.setDuration(500);
			view.startAnimation(progressAnimation);
		}
	}

	/**
	 * 播放图表的展开动画
	 */
	private void setChartProgress(ChartView view, float proportion) {
		// Plays a 500 ms ChartRectAnimation on the chart when it is opened.
		ChartRectAnimation progressAnimation = new ChartRectAnimation(view);
		progressAnimation.setDuration(500);
		view.startAnimation(progressAnimation);
	}

	public boolean checkBleStatus() {
		boolean canUseBle = false;
		// True only with a bound binder in the connected state; otherwise shows the not-connected
		// toast and returns false.
		if (binder != null && binder.getConnectionState() == ConnectionState.STATE_CONNECTED) {
			canUseBle = true;
		} else {
			Toast.makeText(this, R.string.myband_toast_ble_not_connect, Toast.LENGTH_SHORT).show();
		}
		return canUseBle;
	}


	public void closeDrawer() {
		mDrawerLayout.closeDrawer(Gravity.RIGHT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the right drawer. Otherwise the activity is not finished: it is marked
		// as backgrounded, pending data is uploaded, and the home screen is started on top.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.i(TAG, "Back key clicked!");
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
				return true;
			}
			isBacking = true;
			ReconnectBleUtil.setFromBackground(true);
			AdvertisementUtil.setHasShowedAd(false);
			UploadUtil.uploadDetailSportDatas();
			UploadUtil.uploadStatisticsSportData();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the home key (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey") and screen-off the
	 * same way as back; screen-on and other reasons are only logged.
	 */
	private final HomeKeyEventBroadcastReceiver mHomeKeyEventBroadcastReceiver = new HomeKeyEventBroadcastReceiver();

	private void registerHomeKeyEventBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		/* 按下Home键会收到的Action, 按下电源键会收到的Action */
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mHomeKeyEventBroadcastReceiver, filter);
	}

	private void unregisterHomeKeyEventBroadcastReceiver() {
		unregisterReceiver(mHomeKeyEventBroadcastReceiver);
	}

	class HomeKeyEventBroadcastReceiver extends BroadcastReceiver {
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			LogUtils.i(TAG, "action:" + intent.getAction());
			LogUtils.i(TAG, "HomeKeyEventBroadcastReceiver called!reason:" + reason);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				isBacking = true;
				ReconnectBleUtil.setFromBackground(true);
				AdvertisementUtil.setHasShowedAd(false);
				UploadUtil.uploadDetailSportDatas();
				UploadUtil.uploadStatisticsSportData();
			}
		}
	}

	/**
	 * The Today button shows the spinner and runs the same refresh as a swipe. The row buttons
	 * toggle their panel, and any other id goes to the drawer helper.
	 */
	public void viewOnClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.iv_settings:
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				break;
			case R.id.tv_today:
				mSwipeRefreshLayout.setRefreshing(true);
				mOnRefreshListener.onRefresh();
				break;
			case R.id.ll_btn_step:
				setViewVisible(stepsChartView, id);
				break;
			case R.id.ll_btn_calorie:
				setViewVisible(caloriesChartView, id);
				break;
			case R.id.ll_btn_distance:
				setViewVisible(distanceChartView, id);
				break;
			case R.id.ll_btn_time:
				setViewVisible(timeTargetLayout, id);
				break;
			case R.id.ll_btn_total_progress:
				setViewVisible(totalTargetLayout, id);
				break;
			default:
				mMainBroadsideUtil.viewOnClick(view);
				break;
		}
	}

	/**
	 * Accordion toggle: the open panel is always closed; tapping it again leaves nothing open,
	 * otherwise the new panel opens with its animation. After 300 ms, once layout has settled, the
	 * scroll view moves to the tapped button's top.
	 */
	private void setViewVisible(View view, final int progressViewId) {
		if (unfoldView != null) {
			unfoldView.setVisibility(View.GONE);
			if (unfoldView.equals(view)) {
				unfoldView = null;
				return;
			}
		}
		view.setVisibility(View.VISIBLE);
		unfoldView = view;
		if (view instanceof LinearLayout) {
			if (timeTargetLayout.equals(view)) {
				timeTargetProgressView.setProgress(timeProgress, true);
			} else if (totalTargetLayout.equals(view)) {
				totalTargetProgressView.setProgress(totalProgress, true);
			}
		} else if (view instanceof ChartView) {
			setChartProgress((ChartView) view, 1);
		}
		mScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				View target = findViewById(progressViewId);
				mScrollView.smoothScrollTo(mScrollView.getLeft(), target.getTop());
				LogUtils.i(TAG, "getScrollY():" + mScrollView.getScrollY() + ", getY():" + target.getY() + ", getTop():"
						+ target.getTop());
			}
		}, 300);
	}

	@Override
	protected void onPause() {
		LogUtils.i(TAG, "++onPause");
		if (!isBacking) {
			ReconnectBleUtil.setFromBackground(false);
		}
		ReconnectBleUtil.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		binder.unregister(iHealthDeviceCallback);
		DialogUtil.getInstance().dismissBleConnectFailedDialog();
		CustomProgressDialog.closeProgessDialog();
		unregisterDateChangedReceiver();
		unregisterHomeKeyEventBroadcastReceiver();
		super.onDestroy();
	}

}
