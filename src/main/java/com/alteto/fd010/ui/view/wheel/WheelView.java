/*
 * Draws a vertical picker with the current item centred and its neighbours above and below, all
 * shifted by scrollingOffset during a drag. Touch moves feed doScroll, which folds every full item
 * height of offset into currentItem. A fling drives the Scroller, and scrollRunnable feeds its
 * movement to doScroll each frame until it stops. justify then animates the leftover offset to a
 * whole item through the same runnable, and isJustifying keeps the runnable from justifying again.
 * Item height is twice TEXT_SIZE in pixels, and the measured width fits the widest item plus the
 * unit and line padding.
 */
package com.alteto.fd010.ui.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择控件：上下拖动或滑动切换当前条目，选中条目居中并由两条横线框住。
 */
public class WheelView extends View {

	/**
	 * Duration of the justify animation, in milliseconds.
	 */
	private static final int JUSTIFY_TIME = 170;

	/**
	 * Inset of the selection lines from each side, in dp.
	 */
	private static final int LINE_PADDING = 10;

	/** 条目文字大小，单位 dp，在绘制时读取 */
	public int TEXT_SIZE = 24;

	private int COLOR_ITEM = Color.GRAY;

	private int COLOR_ITEM_SEL = 0xFF4ECBC6;

	private int COLOR_LINE_SEL = Color.DKGRAY;

	private WheelAdapter adapter;

	/**
	 * Number of rows the measured height makes room for.
	 */
	private int visibleItems = 5;

	/**
	 * When true, indices wrap around the item count in both directions.
	 */
	private boolean isCyclic;

	private int currentItem;

	private String unit;

	private boolean linePaddingLeftEnable = true;

	private boolean linePaddingRightEnable = true;

	/** 条目整体下移的像素，满一个条目高度即换成上一个条目 */
	private int scrollingOffset;

	/**
	 * True while a justify scroll runs, so scrollRunnable does not start another when it ends.
	 */
	private boolean isJustifying;

	/**
	 * Touch y already applied; the fractional rest of a move is carried to the next event.
	 */
	private float oldY;

	/**
	 * Scroller y at the previous frame, so each frame applies only the change since then.
	 */
	private int lastScrollY;

	private Scroller mScroller;

	private GestureDetector mGestureDetector;

	private Paint textPaint;

	private Paint linePaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);
		// Long press is turned off so a finger held still is not reported as a long press.
		mGestureDetector.setIsLongpressEnabled(false);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(COLOR_LINE_SEL);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The offset is reset so the new items start aligned to whole rows.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setUnit(String unit) {
		this.unit = unit;
		requestLayout();
		invalidate();
	}

	/**
	 * 为 false 时选中框的横线画到左边缘，便于与左侧的滚轮连成一条线
	 */
	public void setLinePaddingLeftEnable(boolean enable) {
		linePaddingLeftEnable = enable;
		invalidate();
	}

	public void setLinePaddingRightEnable(boolean enable) {
		linePaddingRightEnable = enable;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 超出范围的序号在循环时按条目数取余，不循环时忽略。
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// For example, with 5 items, index -1 becomes (-1 + 5) % 5 = 4 and index 7 becomes 2.
			index = (index % count + count) % count;
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		currentItem = index;
	}

	private int getItemHeight() {
		// For example, 24 dp at density 2 gives 48 px text and 96 px rows.
		return dip2px(getContext(), TEXT_SIZE) * 2;
	}

	/**
	 * 返回第 index 个条目的文字；循环时取余，不循环时范围外为 null。
	 */
	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = (index % count + count) % count;
		}
		return adapter.getItem(index);
	}

	/**
	 * 条目整体移动 delta 像素，并把移过的整条目数换算到当前条目上；不循环时到两端即停。
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so a partial item stays in the offset.
		int passed = scrollingOffset / itemHeight;
		// Positive offset moves items down and shows earlier ones: with 96 px rows, item 3 and
		// delta +200, passed is 2, pos is 1 and the offset left is 200 - 192 = 8.
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			// Past the bottom, passed becomes negative just enough to land on the last item.
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= passed * itemHeight;
		// A non-cyclic wheel cannot be pulled beyond its first or last item, so leftover offset
		// there is dropped.
		if (!isCyclic && (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		changeCurrentItem(pos);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The paint size is set first so measureText uses the same size that drawing does.
		textPaint.setTextSize(dip2px(getContext(), TEXT_SIZE));
		float maxWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					maxWidth = Math.max(maxWidth, textPaint.measureText(text));
				}
			}
		}
		if (unit != null) {
			// Adds twice the unit's width at full text size, although the unit is drawn at half
			// size.
			maxWidth += 2 * textPaint.measureText(unit);
		}
		// Width is the widest item plus the unit allowance, both line insets and the view padding.
		int width = (int) maxWidth + 2 * dip2px(getContext(), LINE_PADDING) + getPaddingLeft() + getPaddingRight();
		int height = visibleItems * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		textPaint.setTextSize(dip2px(getContext(), TEXT_SIZE));
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Ascent is negative, so this shifts the baseline down by half the text height and centres
		// the glyphs on the row's y.
		float offY = -(fontMetrics.ascent + fontMetrics.descent) / 2;

		// 多画上下各一个条目，滚动时从边缘移入
		int half = visibleItems / 2 + 1;
		// With 5 visible items, half is 3 and rows -3 to 3 are drawn, seven in all.
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				// Colour follows the slot, so the item in the centre slot is highlighted even
				// while it is dragged off centre.
				textPaint.setColor(i == 0 ? COLOR_ITEM_SEL : COLOR_ITEM);
				canvas.drawText(text, centerX, centerY + i * itemHeight + scrollingOffset + offY, textPaint);
			}
		}

		// 单位固定画在选中框内、选中文字的右侧
		String current = getItemText(currentItem);
		if (unit != null && current != null) {
			// Starts half the selected text's width plus half the unit's width right of centre,
			// both measured at full size before the size is halved.
			float unitX = centerX + textPaint.measureText(current) / 2 + textPaint.measureText(unit) / 2;
			textPaint.setColor(COLOR_ITEM_SEL);
			textPaint.setTextSize(dip2px(getContext(), TEXT_SIZE) / 2);
			canvas.drawText(unit, unitX, centerY + offY, textPaint);
		}

		float left = linePaddingLeftEnable ? dip2px(getContext(), LINE_PADDING) : 0;
		float right = getWidth() - (linePaddingRightEnable ? dip2px(getContext(), LINE_PADDING) : 0);
		// The two lines sit half a row above and below the centre, framing the middle row.
		canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			// Touches are consumed without scrolling when there is nothing to show.
			return true;
		}
		// 只有 onFling 返回 true，其余松手时都要校正到整条目
		boolean result = mGestureDetector.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over vertical drags on this view.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			oldY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// 只移走整像素，余下的小数留到下一次
			int delta = (int) (event.getY() - oldY);
			doScroll(delta);
			// oldY advances by the applied pixels only, keeping the fraction for the next move.
			oldY += delta;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			// A fling justifies when its scroll ends, so only other releases justify here.
			if (!result) {
				justify();
			}
			break;

		default:
			break;
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any running fling or justify.
			mScroller.forceFinished(true);
			removeCallbacks(scrollRunnable);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// Scroller positions start at 0, with bounds wide enough that only doScroll limits the
			// movement.
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			// A fling is not a justify, so the runnable justifies when it ends.
			isJustifying = false;
			postOnAnimation(scrollRunnable);
			return true;
		}
	};

	/**
	 * 惯性滑动结束后校正
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the Scroller, and doScroll gets only the movement since
			// the last frame.
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
			}
			if (!mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (!isJustifying) {
				justify();
			}
		}
	};

	/**
	 * 滚到最近的整条目：超过半个条目高度则滚到相邻条目
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		// The default moves back to zero offset; with 96 px rows, an offset of 60 is over 48, so
		// the distance is 36 and the wheel snaps to the previous item, while an offset of -30
		// moves 30 back to this one.
		int distance = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			distance = -itemHeight - scrollingOffset;
		}
		// Already aligned, so no animation starts and isJustifying keeps its value.
		if (distance == 0) {
			return;
		}
		isJustifying = true;
		// startScroll begins at y 0, so the previous frame position must also start at 0.
		lastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, JUSTIFY_TIME);
		postOnAnimation(scrollRunnable);
	}

	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values.
		return (int) (dpValue * scale + 0.5f);
	}
}
