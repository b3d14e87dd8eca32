/*
 * Each frame copies the animation's interpolated time into the chart view's progress field and
 * requests a layout so the view updates.
 */
package com.alteto.fd010.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alteto.fd010.ui.view.ChartView;

public class ChartRectAnimation extends Animation {
	private ChartView chartView;
	public ChartRectAnimation(ChartView view){
		chartView=view;
	}
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		chartView.progress=interpolatedTime;
		chartView.requestLayout();
	}
}
