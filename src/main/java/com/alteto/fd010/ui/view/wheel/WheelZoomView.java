/*
 * Draws a vertical wheel of seven text rows around a highlighted middle row, with the selected row
 * between two lines, and lets the user drag, fling and snap it. Touch moves and per-tick animation
 * steps all change offsetY, and each onDraw folds that offset back into one row height by stepping
 * curPos through content as a ring. A fling schedules MSG_SCROLL ticks from a background executor
 * to AnimationHandler until its speed curve ends; justify() then schedules MSG_JUSTIFY ticks that
 * ease offsetY to a rest position. Only one executor runs at a time, because start() and justify()
 * both call stop() first.
 */
package com.alteto.fd010.ui.view.wheel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自定义轮盘滚动控件
 * 
 */
public class WheelZoomView extends View {
	
	private static final String TAG = "WheelZoomView";
	
	private static final boolean D = true;
	
	/**
	 * Tick period in ms for both animations, so a fling lasts 1700 / 17 = 100 ticks and a snap
	 * lasts 170 / 17 = 10 ticks.
	 */
	private static final int DELAY_TIME = 17;
	
	private static final int SCROLL_TIME = 1700;
	
	private static final int JUSTIFY_TIME = 170;
	
	private static final int MSG_SCROLL = 0x00;
	
	private static final int MSG_JUSTIFY = 0x01;
	
	private ScrollAnimaiton mScrollAnimaiton;

	private GestureDetector mGestureDetector;

	/**
	 * True while an executor is ticking; setCurrentItemIndex refuses to act and queued MSG_JUSTIFY
	 * messages are dropped once it is false.
	 */
	private boolean isScrolling;

	private AnimationHandler mAnimationHandler;

	private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

	private int lineSpace = 5;

	private String[] content;

	/**
	 * Index in content of the row drawn first, in the hidden slot above the view; the selected
	 * item is three rows further on.
	 */
	private int curPos;

	/**
	 * Y of each row boundary at rest, one more entry than rows. With lineSpace 5 at density 1 it
	 * is -32, 0, 32, 70, 114, 152, 184, 216, so rows 1 to 5 fill the view.
	 */
	private int[] lineSeparator;

	private Context mContext;
	
	/**
	 * Text size in dp of each drawn row, from top to bottom; index 3 is the selected row and rows
	 * 0 and 6 sit outside the visible area.
	 */
	private int[] fontSize = new int[] { 22, 22, 28, 34, 28, 22, 22 };

	/**
	 * One paint per row, created once on the first draw with the colors set at that moment.
	 */
	private Paint[] mTextPaint;

	private Paint linePaint;

	private int COLOR_ITEM = Color.BLACK;

	private int COLOR_ITEM_SEL = 0xFF4ECBC6;

	private int COLOR_LINE_SEL = Color.DKGRAY;

	/**
	 * Vertical shift in px applied to all rows; at rest it equals lineSeparator[0].
	 */
	private float offsetY;

	private float oldY;

	private float curY;

	public WheelZoomView(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}

	public WheelZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);
	}

	public WheelZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(context);
	}

	/**
	 * Can run again from onMeasure, so lineSeparator is rebuilt from the current lineSpace each
	 * time.
	 */
	private void init(Context context) {
		this.lineSeparator = new int[fontSize.length + 1];
		this.lineSeparator[0] = -dip2px(mContext, fontSize[0] + lineSpace * 2);
		for (int i = 1; i <= fontSize.length; i++) {
			this.lineSeparator[i] += this.lineSeparator[i - 1] + dip2px(mContext, fontSize[i - 1] + lineSpace * 2);			
		}
		// The resting position: curPos is the hidden top row, so a draw does not move curPos.
		this.offsetY = lineSeparator[0];
		this.mAnimationHandler = new AnimationHandler(this);
		this.mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);
		this.mGestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * For example, with 10 items and curPos 9, (9 + 3) % 10 gives 2.
	 */
	public int getCurrentItemIndex() {
		return (this.curPos + fontSize.length / 2) % content.length;
	}

	public String getCurrentItem() {
		return content[getCurrentItemIndex()];
	}

	public boolean setCurrentItemIndex(int index) {
		if (isScrolling) {
			return false;
		}
		else {
			// Adding content.length after the first % keeps the result non-negative when index is
			// below 3, whatever the length. The call is refused while a fling or snap runs, because
			// those change curPos themselves.
			this.curPos = ((index - fontSize.length / 2) % content.length + content.length) % content.length;
			postInvalidate();
			return true;
		}
	}

	/**
	 * Starting curPos at length - 1 puts content[2 % length] in the middle row, as
	 * getCurrentItemIndex shows.
	 */
	public void setContent(String[] content) {
		this.content = content;
		this.curPos = content.length - 1;
	}

	public void setSelectedItemColor(int color) {
		this.COLOR_ITEM_SEL = color;
	}
	
	public void setItemColor(int color){
		this.COLOR_ITEM = color;
	}

	public void setLineColor(int color) {
		this.COLOR_LINE_SEL = color;
	}

	/**
	 * Adds the five visible rows only, so it equals lineSeparator[6] - lineSeparator[1]: 134 + 50
	 * = 184 dp with lineSpace 5.
	 */
	private int getViewHeight() {
		int sum = 0;
		for (int i = 1; i < fontSize.length - 1; i++) {
			sum += fontSize[i];
		}
		sum = sum + lineSpace * (fontSize.length - 2) * 2;
		return dip2px(mContext, sum);
	}

	/**
	 * Measures every entry of content at the middle row's text size, so content must be set before
	 * a width that is not exact is measured.
	 */
	private int getViewWidth() {		
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		final float scale = mContext.getResources().getDisplayMetrics().density;
		paint.density = scale;
		paint.setTextSize(dip2px(mContext, fontSize[fontSize.length / 2]));

		float tempLength, maxWidth = 0f;
		for (int i = 0; i < content.length; i++) {
			tempLength = paint.measureText(content[i]);
			if (tempLength > maxWidth) {
				maxWidth = tempLength;
			}
		}
		return (int) (1 + maxWidth);
	}

	private void initTextPaint() {
		if (mTextPaint != null) {
			return;
		}
		mTextPaint = new Paint[fontSize.length];
		for (int i = 0; i < fontSize.length; i++) {
			mTextPaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
			mTextPaint[i].setTextSize(dip2px(mContext, fontSize[i]));
			if (i != fontSize.length / 2) {
				mTextPaint[i].setColor(COLOR_ITEM);
			}
			else {
				mTextPaint[i].setColor(COLOR_ITEM_SEL);
			}
		}

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(COLOR_LINE_SEL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (content != null) {			
			initTextPaint();
			//除去一轮后，offsetY < lineSeparator[0]，调整curPos位置
			if(offsetY < lineSeparator[0]){			
				do{
					offsetY += dip2px(mContext, fontSize[0] + lineSpace*2);
					curPos = (curPos + 1)%content.length;
				}while(offsetY < -dip2px(mContext, fontSize[0] + lineSpace*2));
			}
			//除去一轮后，offsetY > 0，调整curPos位置
			else if(offsetY >= 0){
				do{
					offsetY -= dip2px(mContext, fontSize[0] + lineSpace*2);
					curPos = (curPos - 1 + content.length)%content.length;
				}while(offsetY >= 0);
			}
			
			// The selected row lies between boundaries 3 and 4.
			canvas.drawLine(0, lineSeparator[3], getWidth(), lineSeparator[3], linePaint);
			canvas.drawLine(0, lineSeparator[4], getWidth(), lineSeparator[4], linePaint);
			// The extra 2 * lineSpace puts each row's text in the lower part of its slot, leaving
			// the spacing above it.
			drawAll(canvas, offsetY + dip2px(mContext, lineSpace * 2), content, curPos);
		}
	}

	private void drawAll(Canvas canvas, float startY, String[] content,int startPos) {

		float left, right, top, bottom;

		startPos = startPos%content.length;
		String text = content[startPos];
		Paint tPaint = mTextPaint[0];
		left = (getWidth() - tPaint.measureText(text)) / 2;
		top = startY;
		bottom = startY + dip2px(mContext, fontSize[0]);
		RectF rect = new RectF(left, top, getWidth() - left, bottom);
		Paint.FontMetrics fontMetrics = tPaint.getFontMetrics();
		float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
		// Moves the baseline so the glyph box from fontMetrics.top to fontMetrics.bottom is
		// centered on the rectangle.
		float offY = fontTotalHeight / 2 - fontMetrics.bottom;
		float newY = rect.centerY() + offY;
		canvas.drawText(text, left, newY, mTextPaint[0]);

		for (int i = 1; i < fontSize.length; i++) {
			int j = (startPos + i)%content.length;
			text = content[j];
			tPaint = mTextPaint[i];
			left = (getWidth() - tPaint.measureText(text)) / 2;
			// Adding the previous row's height to the running startY stacks rows of different
			// sizes without gaps.
			top = startY + dip2px(mContext,fontSize[i - 1] + lineSpace * 2);
			bottom = top + dip2px(mContext, fontSize[i]);
			rect = new RectF(left, top, getWidth() - left, bottom);
			fontMetrics = tPaint.getFontMetrics();
			fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
			offY = fontTotalHeight / 2 - fontMetrics.bottom;
			newY = rect.centerY() + offY;
			canvas.drawText(text, left, newY, mTextPaint[i]);
			startY += dip2px(mContext, fontSize[i - 1] + lineSpace * 2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int width, height;

		if (widthSpecMode == MeasureSpec.EXACTLY) {
			width = widthSpecSize;
		}
		else {
			// Only the widest item and the padding decide the width; the lines are drawn across
			// the whole getWidth().
			width = this.getViewWidth() + this.getPaddingLeft() + this.getPaddingRight();
		}

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			height = heightSpecSize;
			int sum = 0;
			for (int i = 1; i < fontSize.length - 1; i++) {
				sum += fontSize[i];
			}
			final float scale = mContext.getResources().getDisplayMetrics().density;
			int heightdp = (int) (height / scale);
			// Spreads the exact height over the five visible rows. Integer division in dp, for
			// example (300 - 134) / 10 = 16. init then rebuilds lineSeparator with the new
			// spacing and puts the rows back at rest, keeping curPos.
			lineSpace = (heightdp - sum) / ((fontSize.length - 2) * 2);
			init(mContext);
		}
		else {
			height = this.getViewHeight() + this.getPaddingBottom() + this.getPaddingTop();
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Fed every event first so onDown stops a running animation and onFling can take over the
		// release.
		boolean result = this.mGestureDetector.onTouchEvent(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps the parent from taking over the drag while the finger is down.
			getParent().requestDisallowInterceptTouchEvent(true);
			oldY = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			// A fling has started its own animation, which snaps by itself when it ends; any other
			// release snaps at once.
			if(!result){
				Log.e(TAG, ".....");
				justify();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			curY = event.getY();
			// Follows the finger one to one in px; the wrap in onDraw turns large drags into
			// curPos changes.
			offsetY = offsetY + (curY - oldY);
			invalidate();
			oldY = curY;
			break;

		default:
			break;
		}
		// Always consumes the event so the later MOVE and UP events of the gesture reach this
		// view.
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerScreenReceiver();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		unregisterScreenReceiver();
		super.onDetachedFromWindow();
	}

	/**
	 * Rounds to the nearest px, for example 22 dp at density 2.75 gives 60.5 + 0.5, truncated to
	 * 61.
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			stop();
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.e(TAG, "onFling");
			// velocityY is in px per second, so velocityY / 1000 gives px per ms; a positive value
			// (moving down) raises offsetY on each tick.
			mScrollAnimaiton = new ScrollAnimaiton(SCROLL_TIME, velocityY / 1000.0, DELAY_TIME, JUSTIFY_TIME);
			start();
			return true;
		}
	};

	/**
	 * 注册接收屏幕锁屏广播
	 */
	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(screenReceiver, filter);
	}

	/**
	 * 注销广播
	 */
	private void unregisterScreenReceiver() {
		mContext.unregisterReceiver(screenReceiver);
	}

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any action other than screen-off, which here can only be screen-on, snaps the wheel
			// to rest.
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				stop();
			}
			//熄灭后又开启屏幕使WheelZoomView归位
			else{
				justify();
			}			
		}
	};

	
	/**
	 * 滑动开始
	 */
	private void start() {
		// Each tick only posts a message, so offsetY is changed and invalidate() is called on the
		// handler's thread rather than on the executor thread.
		stop();
		isScrolling = true;
		this.mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
		this.mScheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				mAnimationHandler.obtainMessage(MSG_SCROLL).sendToTarget();
			}
		}, DELAY_TIME, DELAY_TIME, TimeUnit.MILLISECONDS);
	}

	/**
	 * 滑动结束
	 */
	private void stop() {
		// shutdownNow stops later ticks, but messages already queued are still delivered to the
		// handler.
		isScrolling = false;
		if (this.mScheduledThreadPoolExecutor != null) {
			Log.e(TAG, "++ stop ++");
			mScheduledThreadPoolExecutor.shutdownNow();
			mScheduledThreadPoolExecutor = null;
		}
	}
	
	/**
	 * 校正使被选中的item居中
	 */
	private void justify(){
		stop();
		// 每次校正都从当前位置重新计算校正状态
		mScrollAnimaiton = new ScrollAnimaiton(SCROLL_TIME, 0, DELAY_TIME, JUSTIFY_TIME);
		isScrolling = true;
		this.mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
		this.mScheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				mAnimationHandler.obtainMessage(MSG_JUSTIFY).sendToTarget();
			}
		}, DELAY_TIME, DELAY_TIME, TimeUnit.MILLISECONDS);
	}

	/**
	 * Inner class, so isScrolling, mScrollAnimaiton, lineSeparator and invalidate() all refer to
	 * the enclosing view directly.
	 */
	private class AnimationHandler extends Handler {

		private WeakReference<WheelZoomView> reference;

		public AnimationHandler(WheelZoomView view) {
			reference = new WeakReference<WheelZoomView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			WheelZoomView mWheelZoomView = reference.get();
			if (mWheelZoomView != null) {
				//平移
				if (msg.what == MSG_SCROLL) {
					double s = mScrollAnimaiton.getDistance();
					//控件停止滚动
					if (s == 0) {
						Log.d(TAG, "start justify...");
						mWheelZoomView.justify();
					}
					//控件还在滚动
					else {
						mWheelZoomView.offsetY = mWheelZoomView.offsetY + (float) s;
						invalidate();
					}
				}
				//校正
				else  if(msg.what == MSG_JUSTIFY){					
					// Drops MSG_JUSTIFY messages posted before a stop or before a new touch.
					if(isScrolling){
						double s = mScrollAnimaiton.getJustifyTotalDistance();			
						//滑动到可视区域外
						if(s == lineSeparator[0]){      
							Log.d(TAG, "-");
							mWheelZoomView.stop();
							mWheelZoomView.offsetY = lineSeparator[0];
							invalidate();
						}
						//滑动到可视区域内
						else if(s == 0){
							Log.d(TAG, "--");
							mWheelZoomView.stop();
							mWheelZoomView.offsetY = (float) s;
							invalidate();
						}
						else {
							Log.d(TAG, "+++ offsetY:"+s);
							mWheelZoomView.offsetY = (float) s;
							invalidate();
						}
					}
				}
			}
		}
	}

	/**
	 * Holds two independent motions: a fling whose per-tick step decays with time, and a snap that
	 * accelerates for half of justifyT and then decelerates evenly.
	 */
	private class ScrollAnimaiton {

		private long T;
		private double v0;
		private long curTime;
		private long period;
		
		//校正所需时间
		private long justifyT; 
		//校正当前时间
		private long curJustifyTime;
		//校正加速度
		private double justifyA;   
		//校正总距离
		private float totalDistance;  
		//校正初始位置
		private float origionOffset; 

		/**
		 * Doubles the fling speed, so 1000 px/s gives a first step of about 2 px per tick.
		 */
		private double K = 2;

		public ScrollAnimaiton(long totalTime, double totalV, long period, long justifyTime) {
			this.T = totalTime;
			this.v0 = K * totalV;
			this.period = period;
			this.curTime = 0;
			this.justifyT = justifyTime;
			this.curJustifyTime = 0;
			this.justifyA = 0;
		}
		
		/**
		 * 获取滑动距离
		 */
		public double getDistance() {
			// The step is sqrt(cos(pi/2 * t/T)) * v0 px per tick; with v0 = 2 it is about 2 px at
			// t = 17 and about 1.68 px at t = 850.
			curTime += period;
			if (curTime < T) {
				return (Math.sqrt(Math.cos(Math.PI / 2 / T * curTime)) * v0);
			}
			else {
				return 0;
			}
		}

		/**
		 * 获取校正距离
		 */
		public double getJustifyTotalDistance() {
			// Direction and acceleration are fixed on the first tick from the offset at that
			// moment; a zero distance leaves justifyA at 0 and is checked again on the next tick.
			if(justifyA == 0 || curJustifyTime == 0){
				Log.e(TAG, "Justify-offsetY:" + offsetY);
				//向下滑动
				if(offsetY  > lineSeparator[0] + dip2px(mContext, fontSize[3]/2)){
					totalDistance = offsetY;
					// Covering half of d in half of T requires d/2 = a(T/2)^2/2, so a = 4d/T^2.
					justifyA = 4.0*totalDistance/(justifyT*justifyT);
				}
				//向上滑动
				else{
					origionOffset = offsetY;
					totalDistance = offsetY - lineSeparator[0];
					justifyA = 4.0*totalDistance/(justifyT*justifyT);
				}
			}
			
			curJustifyTime += period;
			//向下滑动
			if(origionOffset > lineSeparator[0] + dip2px(mContext, fontSize[3]/2)){
				//加速
				if(curJustifyTime <= justifyT / 2){
					Log.d(TAG, "---");
					// t*t/2 is long division, so at t = 17 it gives 144. With d = -10, a is about
					// -0.00138 and the step returns about -9.8, reaching about -5 at t = 85.
					return totalDistance - justifyA*(curJustifyTime*curJustifyTime/2);
				}
				//减速
				else{
					Log.d(TAG, "+");
					double dis = totalDistance - justifyA * Math.pow(justifyT - curJustifyTime, 2) / 2;
					if(Math.abs(dis)<= Math.abs(totalDistance)){
						Log.d(TAG, "----");
						// Equals a(T - t)^2 / 2, the remaining distance; at t = 170 it is exactly
						// 0, which ends the snap in the handler.
						return (totalDistance - dis);
					}
					else{
						Log.e(TAG, "end...1");
						return 0;
					}
				}
			}
			//向上滑动
			else{	
				//加速
				if(curJustifyTime <= justifyT/2){    
					Log.d(TAG, "-----");
					return origionOffset - justifyA * (curJustifyTime * curJustifyTime / 2);
				}
				//减速
				else{									
					double restDis = justifyA * Math.pow(justifyT - curJustifyTime, 2) / 2;
					if(curJustifyTime < justifyT){
						Log.d(TAG, "------");
						// Eases toward lineSeparator[0], and the value equals it exactly at t =
						// 170, where the handler stops.
						return lineSeparator[0] + restDis;
					}
					else{
						Log.e(TAG, "end...");
						return lineSeparator[0];
					}
				}
			}
		}
	}
}
