/*
 * Base view that holds a public progress value for subclasses to scale their drawing by; it adds
 * nothing else to View.
 */
package com.alteto.fd010.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图表控件的基类：子类在 onDraw 中按 progress（0 到 1）缩放柱高，ChartRectAnimation 把它从 0 增长到 1。
 */
public class ChartView extends View {

	/**
	 * Written directly from outside; nothing here clamps it to 0 to 1.
	 */
	public float progress;

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
