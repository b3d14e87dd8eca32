/*
 * Drives one WheelView for height, weight or sex, chosen by label, and turns the selected index
 * back into text. initDateTimePicker fills the matching array, installs the adapter and selects an
 * item. getValueString then converts the current index using the same start constants.
 */
package com.alteto.fd010.ui.view.wheel;

import android.util.Log;
import android.view.View;

import com.alteto.fd010.Constants;

public class WheelUserInfoPicker implements IWheelPicker {
	String[] height = new String[210];
	String[] weight = new String[220];
	String[] sex = {"男","女"};
	private WheelView wheelView;
	private ArrayWheelAdapter<String> wheelDataAdapter;
	private View view;
    private int label = 0;
    public WheelUserInfoPicker(int label, WheelView wheelView) {
    	this.wheelView = wheelView;
    	this.label = label;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	
	/**
	 * type decides which array is filled while label decides which array the adapter shows, so
	 * type has to match label for the shown array to be filled; the sex array is fixed.
	 */
	public void initDateTimePicker(String number,int type) {
		String num=number.trim();
		try {
			switch (type) {
			case Constants.USER_HEIGHT:for (int i = Constants.USER_INFO_HEIGHT_START; i < Constants.USER_INFO_HEIGHT_END; i++) {
					// Each value i is stored at i minus the start constant, so index 0 holds the
					// start value.
					height[i-Constants.USER_INFO_HEIGHT_START] = i + "";
			    }
				break;
			case Constants.USER_WEIGHT: for (int i = Constants.USER_INFO_WEIGHT_START; i < Constants.USER_INFO_WEIGHT_END; i++) {
						weight[i-Constants.USER_INFO_WEIGHT_START] = i + "";
			    }
				break;
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		// number is used as the wheel index, not the value; a non-numeric string makes parseInt
		// throw NumberFormatException.
		int selectedIndex=Integer.parseInt(num);
		if (label == Constants.USER_HEIGHT) {
			wheelDataAdapter = new ArrayWheelAdapter<String>(height);
			wheelView.setVisibleItems(5);
			wheelView.setUnit("cm");
			wheelView.setCyclic(true);
		}
		else if (label == Constants.USER_WEIGHT) {
			wheelDataAdapter = new ArrayWheelAdapter<String>(weight);
			wheelView.setVisibleItems(5);
			wheelView.setUnit("kg");
			wheelView.setCyclic(true);
		}
		else {
			wheelDataAdapter = new ArrayWheelAdapter<String>(sex);
			wheelView.setVisibleItems(3);
			wheelView.setCyclic(false);
		}
		wheelView.setAdapter(wheelDataAdapter);
		wheelView.setCurrentItem(selectedIndex);
		wheelView.TEXT_SIZE = 30;
	}

	@Override
	public String getValueString() {
		int offset = 0;
		if (label == Constants.USER_HEIGHT) {
			offset = Constants.USER_INFO_HEIGHT_START;
		}else if (label == Constants.USER_WEIGHT) {
            offset = Constants.USER_INFO_WEIGHT_START;
        }
		// Adding the start constant back turns the index into the displayed height or weight;
		// index 0 gives the start value.
		String string = (wheelView.getCurrentItem() + offset) +"";
		if(label == Constants.USER_SEX){
			// For sex, index 0 is the first entry "男" and any other index the second.
			if(wheelView.getCurrentItem() == 0){
				string = "男";
			}else{
				string = "女";
			}
		}
		Log.d("TAG", "string" + wheelView.getCurrentItem());
		return string;
	}


	@Override
	public int getLabel() {
		return label;
	}

}
