/*
 * Draws step records as bars, split by sport type 2 versus every other type, over an hour-aligned
 * window with a dashed grid, four time labels, a legend and step totals per type.
 * setSportStatisticsDatas must run first, and onDraw returns early until it has. It keeps the
 * list, sets the shared scale MaxAxisSteps, and rounds the earliest start and latest end out to
 * hour marks as minTime and maxTime. onDraw reads these on each pass. It maps start and end
 * seconds to x via minuteWidth and getSteps to height via unitHeight, summing steps per type as it
 * draws.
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

public class StepsChartView extends ChartView {

	private List<SportStatisticsData> sportStatisticsDatas;
	private Date minDate;
	private Date maxDate;
	/**
	 * Static, so every instance shares it, and the latest setSportStatisticsDatas call on any
	 * instance sets the scale for all.
	 */
	private static int MaxAxisSteps = 2800;

    private int width;
    private int height;
    
    /**
     * Hour-aligned window bounds in epoch seconds, set by setSportStatisticsDatas.
     */
    private int minTime;
    private int maxTime;
    
    /**
     * Height of the strip under the axis that holds the labels and legend, recomputed each draw.
     */
    private int asixMarginBottom;
    
    int intervalMin;
    
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private int backDashedColor = Color.rgb(255, 255, 255);
	
	private int xAxisColor = Color.rgb(151, 226, 114);
	private int grayTextColor = Color.rgb(255, 255, 255);
	
	private int aerobicTopColor = Color.rgb(245, 147, 152);
	private int aerobicBottomColor = Color.rgb(245, 47, 57);
	
	private int anaerobicTopColor = Color.rgb(252, 81, 152);
	private int anaerobicBottomColor = Color.rgb(217, 39, 113);
	
	/**
	 * Earliest start and latest end across the list; -1 until setSportStatisticsDatas runs.
	 */
	private int startTime = -1;
	private int endTime = -1;

	public StepsChartView(Context context) {
		super(context);
	}
	
	public StepsChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StepsChartView(Context context, AttributeSet attrs, int defStyle) {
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
        
        // With height 900 the margin is 100, the axis is at y 800 and the dashed lines are at 200,
        // 400 and 600.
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
        // One Path is reused for every line; reset clears the previous segment before the next one
        // is built.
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
			// Ticks fall at width/20 times 1, 7, 13 and 19, matching the 18/20 span that
			// minuteWidth spreads the window across.
			canvas.drawText(text, width/20*(i*6+1) - textWidth/2, height - asixMarginBottom + 30, textPaint);
        }        
        
		//分钟表示的宽度	
		float minuteWidth = (float)(width*18.0/20.0 / ((maxTime - minTime) / 60));
		
		// MaxAxisSteps is 10/9 of maxData, so the largest record fills nine tenths of the span.
		// With height 900 and maxData 2520, the scale is 2800 and unitHeight is 0.25, so 2520
		// steps rise 630 px.
		float unitHeight = (float)((height*8/9 - asixMarginBottom))/MaxAxisSteps;
		
		int aerobicTotalSteps = 0;	//有氧总步数
		int anaerobicTotalSteps = 0;	//无氧总步数
		
        // 画当日数据
        for(int i=0; i<sportStatisticsDatas.size(); i++){
        	// Records without steps draw no bar and add to neither total.
        	if(sportStatisticsDatas.get(i).getSteps()>0){
        		int rectangleLeft = (int)(width*1/20 + ((sportStatisticsDatas.get(i).getStartTime() - minTime) / 60) * minuteWidth);
        		// Height is multiplied by the progress value from ChartView; at 1 the bar has its
        		// full scaled height.
        		int rectangleTop = (int)(height - asixMarginBottom - sportStatisticsDatas.get(i).getSteps()*unitHeight*progress);
        		// The right edge stops 8 minute-widths before the end, which is 43.2 px at 5.4 px
        		// per minute.
        		int rectangleRight = (int) (width*1/20 + ((sportStatisticsDatas.get(i).getEndTime() - minTime) / 60) *minuteWidth - 8 * minuteWidth);
        		// One pixel above the axis, so the bar leaves the axis line visible.
        		int rectangleBottom = height - asixMarginBottom-1;

        		Rect rect = new Rect(rectangleLeft, rectangleTop, rectangleRight, rectangleBottom);
        		
        		LinearGradient lg;

        		// 运动类型 2 为无氧运动
        		if(sportStatisticsDatas.get(i).getSportType() == 2){
        			anaerobicTotalSteps += sportStatisticsDatas.get(i).getSteps();    			
        			// The gradient starts at the 6/9 line; MIRROR reflects it above there, so
        			// taller bars shade back toward the bottom color.
        			lg = new LinearGradient(rectangleLeft, height*6/9, rectangleLeft, rectangleBottom, anaerobicTopColor, anaerobicBottomColor, Shader.TileMode.MIRROR);
        			gradientPaint.setShader(lg);        			
        		}else{
        			aerobicTotalSteps += sportStatisticsDatas.get(i).getSteps();		
        			// The aerobic gradient starts higher, at the 2/9 line, spreading its colors
        			// over a taller span.
        			lg = new LinearGradient(rectangleLeft, height*2/9, rectangleLeft, rectangleBottom, aerobicTopColor, aerobicBottomColor, Shader.TileMode.MIRROR);
        			gradientPaint.setShader(lg);     			
        		}
        		
        		canvas.drawRoundRect(new RectF(rect), 5, 5, gradientPaint);
        		
        		// Painting the bottom 5 px as a plain rectangle squares the lower corners, leaving
        		// only the top ones rounded.
        		canvas.drawRect(rectangleLeft, rectangleBottom-5, rectangleRight, rectangleBottom, gradientPaint);
        	}        	
        }
        
     
        paint.setColor(aerobicBottomColor);
        // Legend dots sit at one third and two thirds (less 50 px) of the width, mid-strip, each
        // with its label 25 px to the right.
        canvas.drawCircle(width/3, height - asixMarginBottom/2 + 15, 10, paint);
        canvas.drawText("有氧运动", width/3 +25, height - asixMarginBottom/2 + 25, textPaint);
        
        paint.setColor(anaerobicBottomColor);
        canvas.drawCircle(width*2/3 -50, height - asixMarginBottom/2 + 15, 10, paint);
        canvas.drawText("无氧运动", width*2/3 -50 + 25 , height - asixMarginBottom/2 + 25, textPaint);
        
        canvas.drawText("有氧运动", width/20 ,  height / 9 + 15, textPaint);
        // The right header starts at a fixed 17/20 of the width rather than a measured offset, so
        // long text can reach the edge.
        canvas.drawText("无氧运动", width*17/20 ,  height / 9 + 15, textPaint);
        
        
        textPaint.setColor(Color.WHITE);
        // Totals are whole step counts joined to the 步 suffix, drawn 30 px above their labels.
        canvas.drawText(aerobicTotalSteps+"步", width/20 ,  height / 9 - 15, textPaint);
        canvas.drawText(anaerobicTotalSteps+"步", width*17/20 ,  height / 9 - 15, textPaint);
	}
	
	/**
	 * This must run before anything draws. It keeps arr itself, and onDraw reads that list on each
	 * pass.
	 */
	public void setSportStatisticsDatas(List<SportStatisticsData> arr, int maxData){
		this.sportStatisticsDatas = arr;
		// Integer math: maxData 2520 gives 2800.
		MaxAxisSteps = 10 * maxData / 9;  
		
	    // An empty list throws IndexOutOfBoundsException here, after the list and scale have
	    // already changed.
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
	    
	    // The minute within the hour decides the rounding: 42300 has minute 45 and rounds up to
	    // 43200. An end 30 seconds past a mark has minute 0 and stays floored at that mark.
	    if(endTime / 60 % 60 > 0){
	    	maxTime = 3600 * (endTime / 3600) + 3600;	//最大时间
	    }else{
	    	maxTime = 3600 * (endTime / 3600);	//最大时间
	    }
	}	
}
