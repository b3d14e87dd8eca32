/*
 * Draws distance records as bars in a single color gradient over a window of whole hour marks
 * around the records, with a dashed grid, four time labels and one overall total.
 * setSportStatisticsDatas keeps the list and sets the shared scale MaxAxisDist. It also rounds the
 * earliest start down and the latest end up to hour marks as minTime and maxTime. onDraw returns
 * early until then; afterwards it maps start and end seconds to x through minuteWidth and
 * getDistance to height through unitHeight, summing distance while drawing.
 */
package com.alteto.fd010.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.alteto.fd010.db.entity.SportStatisticsData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DistanceChartView extends ChartView {

	private List<SportStatisticsData> sportStatisticsDatas;
	private Date minDate;
	private Date maxDate;
	/**
	 * Static float shared by every instance; each setSportStatisticsDatas call replaces it for all
	 * of them.
	 */
	private static float MaxAxisDist = 1000;

    private int width;
    private int height;
    
    /**
     * Hour-aligned window bounds in epoch seconds, set by setSportStatisticsDatas.
     */
    private int minTime;
    private int maxTime;
    
    private int asixMarginBottom;
    
    int intervalMin;
    
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private int backDashedColor = Color.rgb(255, 255, 255);
	
	private int xAxisColor = Color.rgb(245, 182, 51);
	private int grayTextColor = Color.rgb(255, 255, 255);
	
	private int rectTopColor = Color.rgb(255, 170, 153);
	private int rectBottomColor = Color.rgb(245, 194, 88);
	
	private int startTime = -1;
	private int endTime = -1;

	public DistanceChartView(Context context) {
		super(context);
	}
	
	public DistanceChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DistanceChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint({ "DrawAllocation", "SimpleDateFormat" })
	@Override
	protected void onDraw(Canvas canvas) {	
		// Nothing to draw until setSportStatisticsDatas has given the records.
		if (sportStatisticsDatas == null) {
			return;
		}
		width = getWidth();
        height = getHeight();
        
        // With height 900 the axis sits at y 800, and the dashed lines fall at 200, 400 and 600.
        asixMarginBottom = height / 9;
        
        minDate = new Date(minTime * 1000L);
		maxDate = new Date(maxTime * 1000L);
        
		textPaint.setColor(grayTextColor);
        textPaint.setTextSize(28.0f);
        
        //背景上面常画的虚线
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(backDashedColor);
        PathEffect effects =new DashPathEffect(new float[]{10f,5f,10f, 5f}, 1f);
        linePaint.setPathEffect(effects);
        Path path = new Path();  
        
        //Y轴方向共画3条虚线
        path.moveTo(0, height *2/9);  
        path.lineTo(width, height *2/9);
        canvas.drawPath(path, linePaint);
        path.reset();
        
        path.moveTo(0, height *4/9);  
        path.lineTo(width, height *4/9);
        canvas.drawPath(path, linePaint);
        path.reset();
        
        path.moveTo(0, height *6/9);  
        path.lineTo(width, height *6/9);
        canvas.drawPath(path, linePaint);
        path.reset();
        
        //x轴底线
		linePaint.setColor(xAxisColor);
        path.moveTo(0, height - asixMarginBottom);  
        path.lineTo(width, height - asixMarginBottom);
        canvas.drawPath(path, linePaint);

        float textWidth = textPaint.measureText("20:00");
        //x轴的分割显示文本 
        intervalMin = (int) ((maxDate.getTime() - minDate.getTime()) / 1000 / 60);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        for(int i=0; i<4; i++){
        	Calendar cal = Calendar.getInstance();
        	cal.setTime(minDate);
        	cal.add(Calendar.MINUTE, intervalMin/3 * i);
			String text = sdf.format(cal.getTime());
			canvas.drawText(text, width/20*(i*6+1) - textWidth/2, height - asixMarginBottom + 30, textPaint);
        }        
        
		//分钟表示的宽度	
		float minuteWidth = (float)(width*18.0/20.0 / ((maxTime - minTime) / 60));
		//单位距离表示的高度
		float unitHeight = (height*8/9 - asixMarginBottom)/MaxAxisDist;

		float totalDistance = 0;
		
        // 画当日数据
        for(int i=0; i<sportStatisticsDatas.size(); i++){
        	// Records without positive distance draw nothing and add nothing to the total.
        	if(sportStatisticsDatas.get(i).getDistance() > 0 ){
        		// Start seconds are cut to whole minutes by integer division before scaling.
        		int rectangleLeft = (int)(width*1/20 + ((sportStatisticsDatas.get(i).getStartTime() - minTime) / 60) * minuteWidth);
        		int rectangleTop = (int)(height - asixMarginBottom - sportStatisticsDatas.get(i).getDistance()*unitHeight*progress);
        		// The bar ends 8 minute-widths before the record's end; at 5.4 px per minute that
        		// is 43.2 px.
        		int rectangleRight = (int) (width*1/20 + ((sportStatisticsDatas.get(i).getEndTime() - minTime) / 60) *minuteWidth - 8 * minuteWidth);
        		int rectangleBottom = height - asixMarginBottom-1;

        		Rect rect = new Rect(rectangleLeft, rectangleTop, rectangleRight, rectangleBottom);
        		
        		LinearGradient lg;
        		totalDistance += sportStatisticsDatas.get(i).getDistance();  
        			 			
    			// Every bar uses one gradient, from the 6/9 dashed line to the bar bottom,
    			// mirrored above that line.
    			lg = new LinearGradient(rectangleLeft, height*6/9, rectangleLeft, rectangleBottom, rectTopColor, rectBottomColor, Shader.TileMode.MIRROR);
    			gradientPaint.setShader(lg);        			
        		
        		canvas.drawRoundRect(new RectF(rect), 5, 5, gradientPaint);
        		
        		
        		// Painting the bottom 5 px as a plain rectangle squares the lower corners of the
        		// rounded bar.
        		canvas.drawRect(rectangleLeft, rectangleBottom-5, rectangleRight, rectangleBottom, gradientPaint);
        	}        	
        }
        
        canvas.drawText("距离", width/20 ,  height / 9 + 15, textPaint);
        
        textPaint.setColor(Color.WHITE);
        // Adding 5 before dividing by 1000 lifts the value by 0.005, so a total of 1234 prints as
        // 1.24 rather than 1.23.
        canvas.drawText(String.format("%.2f千米", (totalDistance + 5.0f) / 1000.0f), width/20 ,  height / 9 - 15, textPaint);
	}
	
	public void setSportStatisticsDatas(List<SportStatisticsData> arr, float maxData){
		this.sportStatisticsDatas = arr;
		// Float math, so maxData 900 gives exactly 1000.
		MaxAxisDist = 10 * maxData / 9;  
		
	    // An empty list throws IndexOutOfBoundsException here, after the list and scale have
	    // already been replaced.
	    startTime = sportStatisticsDatas.get(0).getStartTime();
	    endTime = sportStatisticsDatas.get(0).getEndTime();
	    
	    for(int i=0; i<sportStatisticsDatas.size(); i++){
	    	if(startTime > sportStatisticsDatas.get(i).getStartTime()){
	    		startTime = sportStatisticsDatas.get(i).getStartTime();
	    	}
	    	if(endTime < sportStatisticsDatas.get(i).getEndTime()){
	    		endTime = sportStatisticsDatas.get(i).getEndTime();
	    	}
	    }
	    // Floors the earliest start to a multiple of 3600 epoch seconds; for example, 33600
	    // becomes 32400.
	    minTime = 3600 * (startTime / (3600));	//最小时间
	    
	    // endTime / 60 % 60 is the minute within the hour. Any minute above 0 rounds up to the
	    // next mark, so 42300 becomes 43200. An end 30 seconds past a mark has minute 0 and is
	    // floored to that mark.
	    if(endTime / 60 % 60 > 0){
	    	maxTime = 3600 * (endTime / 3600) + 3600;	//最大时间
	    }else{
	    	maxTime = 3600 * (endTime / 3600);	//最大时间
	    }
	}	
}
