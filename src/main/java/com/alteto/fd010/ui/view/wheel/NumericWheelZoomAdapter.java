/*
 * Builds a vertical wheel of numbers from minValue to maxValue out of plain TextViews. Rows are
 * sized by a fixed font-size profile that grows to 34 at the middle and shrinks back. The
 * constructor lays out seven visible rows plus one extra above them. scrollBy moves every row,
 * resizes its text through getFontSize according to its position, and wraps rows that leave the
 * top or bottom to the other end. Sizes in dp are turned into pixels with dip2px.
 */
package com.alteto.fd010.ui.view.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NumericWheelZoomAdapter implements WheelZoomAdapter
{
	private List<TextView> textViews;
	
	private int visibleItemsCount = 5;
	private List<String> valueList;
	private int itemsCount;
	
	/**
	 * 5 / 2 gives 2, the middle of five visible items.
	 */
	private int selectedItemIndex = visibleItemsCount / 2;
	private int[] fontSize = new int[]{16, 22, 28, 34, 28, 22, 16};
	private TextPaint[] mTextPaint;
	
	private Context mContext;
	private int COLOR_ITEM = Color.BLACK;
	private int COLOR_ITEM_SEL = 0xFF4ECBC6;
	private int width;
	private int height = 0;
	private int padding = 3;

	private int scrolledY = 0;

    public NumericWheelZoomAdapter(Context context, int minValue, int maxValue)
    {
    	this.mContext = context;
        itemsCount = maxValue - minValue + 1;
        
        valueList = new ArrayList<String>();
        // Both bounds are included, so minValue..maxValue are listed; at least seven values are
        // needed by the loop that follows.
        for(int index = minValue; index <= maxValue; index++) {
        	valueList.add(String.valueOf(index));
        }
        
        		
        height = 0;
        textViews = new ArrayList<TextView>();
        // This extra view carries the last value and is placed ahead of the first row, so the
        // wheel reads as wrapping around.
        TextView wtv = createTextView(valueList.get(valueList.size()-1));
        textViews.add(wtv);

		for (int i = 0; i < fontSize.length; i++) {
			TextView tv = createTextView(valueList.get(i));
			tv.setTextSize(fontSize[i]);
			tv.setWidth(getViewWidth());
			// Row height is the font size in pixels plus padding above and below; at density 1 a
			// 22 row is 22 + 6 = 28.
			tv.setHeight(dip2px(mContext, fontSize[i]) + padding * 2);
			tv.setGravity(Gravity.CENTER);
			textViews.add(tv);
			// Rows 1 to 6 stack downward and add to height, so at density 1 height is
			// 28+34+40+34+28+22 = 186; row 0 is pushed up by its own height, above the visible
			// area.
			if (i > 0 && i < fontSize.length) {
				tv.scrollTo((getViewWidth() - tv.getWidth()) / 2, height);
				height += dip2px(mContext, fontSize[i]) + padding * 2;
			}else if (i == 0) {
				tv.scrollTo((getViewWidth() - tv.getWidth()) / 2, -tv.getHeight());
			}
		}
    }

    @Override
    public View getView(int index) {
    	return null;
    }

    @Override
    public View getVisibleView(int index) {
    	return null;
    }
    
    @Override
    public int getItemsCount() {
        return itemsCount;
    }

	@Override
	public int getVisibleItemsCount() {
		return visibleItemsCount;
	}

	@Override
	public void copy(View resView, View desView) {
	}

	@Override
	public int getViewWidth() {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		float density = mContext.getResources().getDisplayMetrics().density;
        paint.density = density;
        // Width is measured at the middle font size, the largest in the profile, so every value
        // fits at any size; it is recomputed on each call.
        paint.setTextSize(dip2px(mContext, fontSize[fontSize.length / 2]));
        float maxWidth = 0;
        for (int i = 0; i < valueList.size(); i++) {
        	if(paint.measureText(valueList.get(i)) > maxWidth)
        		maxWidth = paint.measureText(valueList.get(i));
        }
        return (int) (maxWidth + 1);
	}

	@Override
	public int getViewHeight() {
		return height;
	}

	@Override
	public void setSelectedViewIndex(int index) {
		selectedItemIndex = index;
	}
    
    private TextView createTextView(String text) {
    	TextView tv = new TextView(mContext);
    	tv.setText(text);
    	return tv;
    }
    
	@Override
	public void scrollBy(int detaY) {
		scrolledY += detaY;

		for (int i = 0; i < textViews.size(); i++) {
			TextView tv = textViews.get(i);
			tv.setTextSize(getFontSize(tv.getTop()));
			tv.scrollBy(0, detaY);
			if(tv.getY() + tv.getHeight() < 0) {
				// A row gone above the top is moved down by the wheel height plus the top row's
				// height, and a row past the bottom moves the same distance up.
				tv.scrollBy(0, getViewHeight() + getRowHeight(0));
			}else if (tv.getY() > getViewHeight()) {
				tv.scrollBy(0, -(getViewHeight() + getRowHeight(0)));
			}
		}
	}

	private int getRowHeight(int index) {
		return dip2px(mContext, fontSize[index]) + padding * 2;
	}

	public float getFontSize(float dimY) {
		float half = getViewHeight() / 2 ;
		// Font size rises linearly from fontSize[0] at the top to the middle size at half the
		// height, then falls; with height 186, half is 93, k is 18/93, and a row at 46.5 gets 16 +
		// 9 = 25.
		float k = (fontSize[fontSize.length / 2] - fontSize[0]) / half;
		float size = 0;
		if (dimY < half) {
			size = k * dimY + fontSize[0];
		}else {
			size = -k * (dimY - half) + fontSize[fontSize.length / 2];
		}
		return size;
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5, giving 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

}
