/*
 * Draws a one-day bar chart of calorie records with a dashed grid, four time labels, a legend and
 * a total for each type. setSportStatisticsDatas keeps the list, sets the shared vertical scale
 * MaxAxisCal, and fixes minTime and maxTime to the local day of the earliest start. onDraw reads
 * those fields on every pass. It maps each record's start and end seconds to x through minuteWidth
 * and its getHCal value to a bar height through unitHeight, summing values per type as it draws.
 * Layout is measured in ninths of the view height and twentieths of its width.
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
import java.util.TimeZone;

/**
 * Bar chart of one day's calorie records, split by sport type 2 versus every other type;
 * nothing is drawn before setSportStatisticsDatas has run.
 */
public class CaloriesChartView extends ChartView {

	private List<SportStatisticsData> sportStatisticsDatas;
	private Date minDate;
	private Date maxDate;
	/**
	 * Static, so every instance of this class shares one scale, and the latest
	 * setSportStatisticsDatas call on any instance sets it for all of them.
	 */
	private static int MaxAxisCal = 2000;

    private int width;
    private int height;
    
    /**
     * Window bounds in epoch seconds, set by setSportStatisticsDatas; onDraw turns them into
     * minDate and maxDate for the labels and into minuteWidth for bar positions.
     */
    private int minTime;
    private int maxTime;
    
    /**
     * Height of the strip below the x-axis that holds the time labels and legend, recomputed on
     * each draw.
     */
    private int asixMarginBottom;
    
    int intervalMin;
    
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int backDashedColor = Color.rgb(255, 255, 255);

	private int xAxisColor = Color.rgb(255, 84, 50);
	private int grayTextColor = Color.rgb(255, 255, 255);

	private int aerobicTopColor = Color.rgb(245, 147, 152);
	private int aerobicBottomColor = Color.rgb(245, 47, 57);
	
	private int anaerobicTopColor = Color.rgb(252, 81, 152);
	private int anaerobicBottomColor = Color.rgb(217, 39, 113);

	/**
	 * Earliest start and latest end over the list, in the same seconds as minTime; -1 until
	 * setSportStatisticsDatas runs.
	 */
	private int startTime = -1;
	private int endTime = -1;
	
	public CaloriesChartView(Context context) {
		super(context);
	}

	public CaloriesChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CaloriesChartView(Context context, AttributeSet attrs, int defStyle) {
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
		
		// With height 900 the margin is 100, so the axis sits at y 800 and the dashed lines at
		// 200, 400 and 600.
		asixMarginBottom = height / 9;
		
		// Multiplying by 1000L makes the seconds-to-milliseconds product a long, so it cannot
		// overflow int.
		minDate = new Date(minTime * 1000L);
		maxDate = new Date(maxTime * 1000L);

		textPaint.setColor(grayTextColor);
		textPaint.setTextSize(28.0f);

		//背景上面常画的虚线
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(backDashedColor);
		PathEffect effects =new DashPathEffect(new float[]{10f,5f,10f, 5f}, 1f);
		linePaint.setPathEffect(effects);
		
		// One Path serves all four lines; reset after each draw clears the old segment so it is
		// not stroked again.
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
        path.moveTo(0, height -asixMarginBottom);  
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
			// x is width/20 times 1, 7, 13 and 19, the same 18/20 span minuteWidth maps the window
			// onto; with width 1080 the ticks land at 54, 378, 702 and 1026.
			canvas.drawText(text, width/20*(i*6+1) - textWidth/2, height - asixMarginBottom + 30, textPaint);
        }        
        
		//分钟表示的宽度	
		float minuteWidth = (float)(width*18.0/20.0 / ((maxTime - minTime) / 60));
		// Because MaxAxisCal is 10/9 of maxData, the largest value fills nine tenths of the span
		// above the axis. With height 900 and maxData 900, unitHeight is 700 / 1000 = 0.7, and a
		// 900 record rises 630 px to y 170. If maxData is 0, this float division yields infinity.
		float unitHeight = (float)((height*8/9 - asixMarginBottom))/MaxAxisCal;
		
		int aerobicTotalCalories = 0;	//有氧总运动卡路里
		int anaerobicTotalCalories = 0;	//无氧总运动卡路里
		
        // 画当日数据
        for(int i=0; i<sportStatisticsDatas.size(); i++){
        	// Records without calories draw no bar and add to neither total.
        	if(sportStatisticsDatas.get(i).getHCal()>0){
        		// Integer division cuts start seconds to whole minutes before scaling, so a start
        		// at minTime + 150 s is placed 2 minutes in.
        		int rectangleLeft = (int)(width*1/20 + ((sportStatisticsDatas.get(i).getStartTime() - minTime) / 60) * minuteWidth);
        		// Height is multiplied by the progress value from ChartView; at progress 1 the bar
        		// has its full scaled height.
        		int rectangleTop = (int)(height - asixMarginBottom - sportStatisticsDatas.get(i).getHCal()*unitHeight*progress);
        		// The right edge stops 8 minute-widths before the end time, so a record shorter
        		// than 8 minutes gets a right edge left of its left edge.
        		int rectangleRight = (int) (width*1/20 + ((sportStatisticsDatas.get(i).getEndTime() - minTime) / 60) * minuteWidth - 8 * minuteWidth);
        		// One pixel above the axis line, so bars do not paint over it.
        		int rectangleBottom = height - asixMarginBottom-1;

        		Rect rect = new Rect(rectangleLeft, rectangleTop, rectangleRight, rectangleBottom);
        		
        		LinearGradient lg;

        		// 运动类型 2 为无氧运动
        		if(sportStatisticsDatas.get(i).getSportType() == 2){
        			anaerobicTotalCalories += sportStatisticsDatas.get(i).getHCal();    			
        			// The gradient runs from the 6/9 dashed line down to the bar bottom; MIRROR
        			// reflects it above that line, so taller bars shade back toward the bottom
        			// color.
        			lg = new LinearGradient(rectangleLeft, height*6/9, rectangleLeft, rectangleBottom, anaerobicTopColor, anaerobicBottomColor, Shader.TileMode.MIRROR);
        			gradientPaint.setShader(lg);        			
        		}else{
        			aerobicTotalCalories += sportStatisticsDatas.get(i).getHCal();		
        			lg = new LinearGradient(rectangleLeft, height*2/9, rectangleLeft, rectangleBottom, aerobicTopColor, aerobicBottomColor, Shader.TileMode.MIRROR);
        			gradientPaint.setShader(lg);     			
        		}
        		canvas.drawRoundRect(new RectF(rect), 5, 5, gradientPaint);
        		
        		
        		// Repainting the bottom 5 px as a plain rectangle squares the two lower corners,
        		// leaving only the top ones rounded.
        		canvas.drawRect(rectangleLeft, rectangleBottom-5, rectangleRight, rectangleBottom, gradientPaint);
        	}        	
        }
        
        
        paint.setColor(aerobicBottomColor);
        canvas.drawCircle(width/3, height - asixMarginBottom/2 + 15, 10, paint);
        canvas.drawText("有氧卡路里", width/3 +25, height - asixMarginBottom/2 + 25, textPaint);
        
        paint.setColor(anaerobicBottomColor);
        canvas.drawCircle(width*2/3 -50, height - asixMarginBottom/2 + 15, 10, paint);
        canvas.drawText("无氧卡路里", width*2/3 -50 + 25 , height - asixMarginBottom/2 + 25, textPaint);
        
        
        // Chosen so the right-hand header ends one twentieth of the width from the right edge,
        // mirroring the left header.
        float txtWidth = textPaint.measureText("无氧卡路里") + width/20;
        
        canvas.drawText("有氧卡路里", width/20 ,  height / 9 + 15, textPaint);
        canvas.drawText("无氧卡路里", width - txtWidth ,  height / 9 + 15, textPaint);
        
        
        textPaint.setColor(Color.WHITE);
        // Totals print in thousands with one decimal in the default locale; for example, 12500
        // becomes 12.5千卡, drawn 30 px above its label.
        canvas.drawText(String.format("%.1f千卡", aerobicTotalCalories/1000.0f), width/20 ,  height / 9 - 15, textPaint);
        canvas.drawText(String.format("%.1f千卡", anaerobicTotalCalories/1000.0f), width - txtWidth ,  height / 9 - 15, textPaint);
	}
	
	/**
	 * This must run before anything is drawn. It keeps arr itself, and onDraw reads that same list
	 * on each pass.
	 */
	public void setSportStatisticsDatas(List<SportStatisticsData> arr, int maxData){
		this.sportStatisticsDatas = arr;
		// Integer math: maxData 900 gives 1000.
		MaxAxisCal = 10 * maxData / 9;  
		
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
	    // The window runs from the phone's local midnight of the earliest start (the labels are
	    // local times too); the end time found above is not used for the window.
	    int zoneOffset = TimeZone.getDefault().getOffset(startTime * 1000L) / 1000;
	    // With offset 28800 and startTime 100000, (100000 + 28800) / 86400 = 1, so minTime = 86400
	    // - 28800 = 57600, the local midnight 11 h 46 min before the start.
	    minTime = 24 * 3600 * ((startTime + zoneOffset) / (24 * 3600)) - zoneOffset;	//最小时间
	    // The window is always 86400 seconds, so a record running past the next local midnight
	    // maps beyond the right tick.
	    maxTime = minTime + 24 * 3600;	//最大时间
	}
}
