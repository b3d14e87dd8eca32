package com.alteto.fd010.ui.view.wheel;

import android.util.Log;
import android.view.View;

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

	
	public void initDateTimePicker(String number,int type) {
		String num=number.trim();
		try {
			switch (type) {
			// Index i holds value i+30, covering 30..239; weight holds i+20, covering 20..239.
			case 1:for (int i = 30; i < 240; i++) {
					height[i-30] = i + "";
			    }
				break;
			case 2: for (int i = 20; i < 240; i++) {
						weight[i-20] = i + "";
			    }
				break;
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		// The number given is used as an index, not a value; it must parse as an integer or this
		// throws.
		int selectedIndex=Integer.parseInt(num);
		if (label == 1) {
			// Labels 1 and 2 choose height and weight; any other label uses the two-entry
			// non-cyclic list.
			wheelDataAdapter = new ArrayWheelAdapter<String>(height);
			wheelView.setVisibleItems(5);
			wheelView.setUnit("cm");
			wheelView.setCyclic(true);
		}
		else if (label == 2) {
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
		if (label == 1) {
			offset = 30;
		}else if (label == 2) {
            offset = 20;
        }
		// Turns the index back into a value with the same offset used to fill the arrays.
		String string = (wheelView.getCurrentItem() + offset) +"";
		if(label == 5){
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
