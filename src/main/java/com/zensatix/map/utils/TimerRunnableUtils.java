/*
 * Ticks a callback once a second: run calls it and then reposts itself to the handler after 1000
 * ms.
 */
package com.zensatix.map.utils;

import android.os.Handler;

/**
 * @Description<跳动的时间>
 */
public class TimerRunnableUtils implements Runnable {
	Handler timeHandler;
	ISecondCallBack mSecondCallBack;
	
	public interface ISecondCallBack{
		void onSecondDida();
	}
	
	public TimerRunnableUtils(Handler timeHandler,ISecondCallBack secondCallBack) {
		this.timeHandler = timeHandler;
		this.mSecondCallBack = secondCallBack;
	}

	@Override
	public void run() {
		// With a null callback nothing is reposted, so the chain stops.
		if(mSecondCallBack!=null){
			mSecondCallBack.onSecondDida();
			if(timeHandler!=null){
				timeHandler.postDelayed(this, 1000);
			}
		}
	}
	public void startTimer(){
		// Pending posts are removed first, so a restart does not leave two chains ticking.
		stopTimer();
		if(timeHandler!=null){
			timeHandler.postDelayed(this, 1000);
		}
	}
	
	public void stopTimer(){
		if(timeHandler!=null){
			timeHandler.removeCallbacks(this);
		}
	}
}
