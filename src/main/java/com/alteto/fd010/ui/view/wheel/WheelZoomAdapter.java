package com.alteto.fd010.ui.view.wheel;

import android.view.View;

/**
 * Supplies the cells, their size and the scrolling behavior for a zooming wheel.
 */
public interface WheelZoomAdapter {

	/** get item view */
	public View getView(int index);
	
	/** get selected item view */
	public View getVisibleView(int index);

	/** get number of cells */
	public int getItemsCount();
	
	/** get width of cell */
	public int getViewWidth();

	/** get height of cell */
	public int getViewHeight();


	/** get number of visible cells */
	public int getVisibleItemsCount();
	
	/**set Selected View Index*/
	public void setSelectedViewIndex(int index);


	public void copy(View resView, View desView);

	/**
	 * Shifts every cell vertically by the given pixels.
	 */
	public void scrollBy(int detaY);
	
}
