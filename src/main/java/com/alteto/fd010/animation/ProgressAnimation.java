/*
 * Grows a view's layout width from zero toward proportion times fullWidth over the animation's
 * run, by rewriting the width in its layout params on every frame.
 */
package com.alteto.fd010.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 进度条动画：把进度条的宽度从 0 增长到整条宽度的 proportion 倍。
 */
public class ProgressAnimation extends Animation {
	private View bar;
	private float proportion;
	private int fullWidth;

	public ProgressAnimation(View bar, float proportion, int fullWidth) {
		this.bar = bar;
		this.proportion = proportion;
		this.fullWidth = fullWidth;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = bar.getLayoutParams();
		// The cast truncates: for fullWidth 300, proportion 0.5 and interpolatedTime 0.4 the width
		// is 60 px, reaching 150 px at the end.
		params.width = (int) (fullWidth * proportion * interpolatedTime);
		bar.setLayoutParams(params);
	}
}
