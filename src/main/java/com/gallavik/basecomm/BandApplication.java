/*
 * Keeps process-wide handles. onCreate stores the application context and this instance in static
 * fields, which getAppContext and getInstance then return. The instance also holds the current
 * find-phone Activity, passed in through a setter and read back through a getter, and both of them
 * log the instance and the Activity.
 */
package com.gallavik.basecomm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.gallavik.basecomm.util.LogUtils;

public class BandApplication extends Application {
	/**
	 * Both static fields stay null until onCreate runs, so any caller reached earlier in process
	 * startup gets null from the static getters.
	 */
	private static Context applicationContext; // Context 对象
	private static BandApplication Instance = null;
	
	private Activity findingPhoneActivity;
	
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = getApplicationContext(); 
		Instance = this;
	}
	
	/**
	 * 获取Context对象
	 * @return
	 */
	public static Context getAppContext(){
		return applicationContext;
	}
	
	
	/**
	 * 获得BandApplication对象的单例的实例
	 * @return
	 */
	public static BandApplication getInstance(){
		return Instance;
	}
	
	/**
	 * 用全局变量保存找手机 Activity
	 * @param activity
	 */
	public void setFindingPhoneActivity(Activity activity) {
		LogUtils.i("FindingPhoneActivity", "BandApplication:"+Instance);
		LogUtils.i("FindingPhoneActivity", "setFindingPhoneActivity:"+activity);
		// The Activity reference is held until a caller sets it again, for example with null.
		this.findingPhoneActivity = activity;
	}
	
	
	/**
	 * 用来获取全局变量中的FindingPhoneActivity
	 * @return
	 */
	public Activity getFindingPhoneActivity() {
		LogUtils.i("FindingPhoneActivity", "BandApplication:"+Instance);
		LogUtils.i("FindingPhoneActivity", "getFindingPhoneActivity:"+findingPhoneActivity);
		return findingPhoneActivity;
	}
	
}
