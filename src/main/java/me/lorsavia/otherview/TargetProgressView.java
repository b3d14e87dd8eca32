/*
 * Draws a round progress indicator: a background bitmap, then a progress bitmap clipped to a pie
 * wedge that grows with the progress fraction, then a percentage line and a title line centered
 * over both. The constructor reads progress, text sizes, colour, title and both bitmap resources
 * from XML attributes. Each draw first runs calculate, which fixes the center, radius and clip
 * oval once and reloads the scaled bitmaps whenever either is null, as the resource setters make
 * them. setProgress either sets the value and redraws or starts a 500 ms animation that rewrites
 * the field on each frame.
 */
package me.lorsavia.otherview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import me.lorsavia.silkcal.R;
import me.lorsavia.utils.ImageUtil;

public class TargetProgressView extends View {  
	/**
	 * Fraction where 1 means complete; the label truncates progress × 100, so 0.256 shows "25%".
	 * Values outside [0, 1) skip clipping and show the whole progress bitmap.
	 */
	private float progress;
    // ex: 30%
    private float progressTextSize;
    
    private float titleTextSize;
    // ex: 宝宝储蓄
    private String title;
    
    /**
     * Zero means not yet measured; calculate sets it to half the smaller content side, together
     * with the center rx, ry.
     */
    private float rawRadius;
    private float rx, ry;
    
    private TextPaint progressTextPaint;
    private TextPaint titleTextPaint;
    
    private RectF arcRectF;
    private Path arcPath;
    
    private Bitmap scaledCircleBackgroundBitmap;
    private Bitmap scaledCircleProgressBitmap;
    
    /**
     * Cached text offsets; a zero verticalProgressOffset makes calculateVerticalOffset measure
     * them.
     */
    private float verticalProgressOffset;
    private float verticalTitleOffset;
    
    /**
     * Top-left corner for both bitmaps, placing the background bitmap centered on rx, ry.
     */
    private float offsetX, offsetY;
    
    private int circleBackgroundBitmapResId;
    private int circleProgressBitmapResId;
    
    private static final String TAG = "TargetProgressView";
    
    private static final boolean D = true;
    
    private static final float TEXT_ROW_INTERVAL = 20.0f;
    private DrawFilter mDrawFilter;

    public TargetProgressView(Context context) {
        this(context, null);
    }

    public TargetProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TargetProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TargetProgressView);
        
        verticalProgressOffset = 0.0f;
        verticalTitleOffset = 0.0f;
        
        rawRadius = 0.0f;
        
        // Adds anti-aliasing and bitmap filtering to every paint while drawing, including the null
        // paints passed to drawBitmap.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        progress = a.getFloat(R.styleable.TargetProgressView_progress, 0.0f);
        // The defaults of 100 and 60 are raw pixels, used when the attribute is absent.
        progressTextSize = a.getDimension(R.styleable.TargetProgressView_textProgressSize, 100.0f);
        titleTextSize = a.getDimension(R.styleable.TargetProgressView_textTitleSize, 60.0f);
        
        int textColor = a.getColor(R.styleable.TargetProgressView_textColor, Color.WHITE);
        
        progressTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        progressTextPaint.setTextSize(progressTextSize);
        progressTextPaint.setColor(textColor);
        progressTextPaint.setTextAlign(Paint.Align.CENTER);
        
        titleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setColor(textColor);
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        
        title = a.getString(R.styleable.TargetProgressView_textTitle);
        // An absent or empty title attribute falls back to the built-in label.
        if (TextUtils.isEmpty(title)) {
            title = "目标";
        }
        
        // A missing attribute gives resource id 0, which is handed to ImageUtil unchanged.
        int resId = a.getResourceId(R.styleable.TargetProgressView_circleBackground, 0);
        setCircleBackgroundResource(resId);
        resId = a.getResourceId(R.styleable.TargetProgressView_circleProgress, 0);
        setCircleProgressResource(resId);
        
        a.recycle();
    }
    
    public void setCircleBackgroundResource(int resId) {
        circleBackgroundBitmapResId = resId;
        // Clearing the cached bitmap makes the next calculate reload both bitmaps at the current
        // content size.
        scaledCircleBackgroundBitmap = null;
        invalidate();
    }
    
    public void setCircleProgressResource(int resId) {
        circleProgressBitmapResId = resId;
        scaledCircleProgressBitmap = null;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        
        // Layout has to be computed before drawing; the background goes first, the clipped
        // progress over it and the text on top.
        calculate();
        
        drawCircleBackground(canvas);
        drawCircleProgress(canvas);

        drawCenterText(canvas);
    }
    
    private void drawCircleBackground(Canvas canvas) {
        if (null != scaledCircleBackgroundBitmap) {
            canvas.save();
            canvas.drawBitmap(scaledCircleBackgroundBitmap, offsetX, offsetY, null);
            canvas.restore();
        }
    }
    
    private void drawCircleProgress(Canvas canvas) {
        if (null != scaledCircleProgressBitmap) {
            canvas.save();
            // The clip sits between save and restore, so only the progress bitmap is cut and the
            // text is drawn unclipped.
            clipProgress(canvas);
            canvas.drawBitmap(scaledCircleProgressBitmap, offsetX, offsetY, null);
            canvas.restore();
        }
    }

    private void drawCenterText(Canvas canvas) {
        canvas.save();
        
        String progressStr = (int) (progress * 100) + "%";
        calculateVerticalOffset(progressStr, title);
        
        canvas.drawText(progressStr, rx, ry - verticalProgressOffset - 10, progressTextPaint);
        canvas.drawText(title, rx, ry + verticalTitleOffset, titleTextPaint);
        
        canvas.restore();
    }
    
    private void calculateVerticalOffset(String progressText, String title) {
        // Measured only once, so later progress strings reuse the first string's bounds.
        if (0.0f == verticalProgressOffset) {
            Rect progressBounds = new Rect();
            progressTextPaint.getTextBounds(progressText, 0, progressText.length() - 1, progressBounds);
            Rect titleBounds = new Rect();
            titleTextPaint.getTextBounds(title, 0, title.length() - 1, titleBounds);
            
            // Integer math halves the summed heights with truncation. E.g. heights 70 and 42 with
            // bottoms at 0 give 56, a progress offset of 56 − 70 + 10 = −4 (baseline ry − 6 after
            // the −10 in drawCenterText) and a title offset of 56 − 0 + 10 = 66.
            float halfLenght = ((progressBounds.bottom - progressBounds.top) + (titleBounds.bottom - titleBounds.top)) / 2;
            
            verticalProgressOffset =  halfLenght + progressBounds.top + 10.0f;
            verticalTitleOffset = halfLenght - titleBounds.bottom + 10.0f;
        }
    }
    
    private void clipProgress(Canvas canvas) {
        if (0 <= progress && progress < 1) {
            // One pixel beyond rawRadius, matching arcRectF, so the wedge edge fully covers the
            // bitmap rim.
            float radius = rawRadius + 1;
            
            arcPath.reset();
            arcPath.moveTo(rx, ry);
            arcPath.lineTo(rx, ry + radius);
            // arcTo without a forced move joins the path to the arc start at 12 o'clock (270° in
            // canvas angles), and the closed shape is the slice sweeping clockwise by progress ×
            // 360°; 0.25 gives 90°, ending at 3 o'clock.
            arcPath.arcTo(arcRectF, 270.0f, progress * 360.0f);
            arcPath.close();
            
            canvas.clipPath(arcPath, Region.Op.INTERSECT);
        }
    }
    
    private void calculate() {        
        // A zero content side leaves rawRadius at zero, so measuring repeats on the next draw.
        // E.g. 300×200 with no padding gives rx 150, ry 100, rawRadius 100 and arcRectF (49, −1,
        // 251, 201).
        if (0.0f == rawRadius) { //rawRadius只计算一次
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingBottom() - getPaddingTop();
            
            rx = getPaddingLeft() + w / 2.0f;
            ry = getPaddingTop() + h / 2.0f;
            
            rawRadius = (w < h ? w : h) / 2.0f;
            
            float radius = rawRadius + 1;
            
            arcPath = new Path();
            arcRectF = new RectF(rx - radius, ry - radius, rx + radius, ry + radius);
        }
        
        // Bitmaps are scaled to a square of the smaller content side and reloaded while either is
        // null, as after a resource id is set.
        if (null == scaledCircleBackgroundBitmap || null == scaledCircleProgressBitmap) {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingBottom() - getPaddingTop();
            
            int minRect = Math.min(w, h);
            
            scaledCircleBackgroundBitmap = ImageUtil.getScaledBitmap(this.getResources(), circleBackgroundBitmapResId, minRect, minRect);
            scaledCircleProgressBitmap = ImageUtil.getScaledBitmap(this.getResources(), circleProgressBitmapResId, minRect, minRect);
            Log.i(TAG, "scaled bitmap width:" + scaledCircleBackgroundBitmap.getWidth());
            
            // E.g. 300×200 content gives minRect 200, and a 200×200 bitmap lands at (50, 0); the
            // progress bitmap is drawn at the same corner.
            offsetX = rx - scaledCircleBackgroundBitmap.getWidth() / 2.0f;
            offsetY = ry - scaledCircleBackgroundBitmap.getHeight() / 2.0f;
        }
    }

    public void setProgress(float progress, boolean withAnimation) {
        // Without animation the field changes at once and invalidate schedules the redraw.
        if (withAnimation) {
            startAnimation(new ProgressAnimation(this, progress));
        } else {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * Animates progress up from 0 to the target over 500 ms whatever the current value is,
     * redrawing on every frame; willChangeBounds returns true.
     */
    private class ProgressAnimation extends Animation {

        private TargetProgressView targetProgressView;
        private float tartgetProgress;

        public ProgressAnimation(TargetProgressView targetProgressView, float targetProgress) {
            this.targetProgressView = targetProgressView;
            this.tartgetProgress = targetProgress;
            setDuration(500);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Scales the target by interpolatedTime, so a target of 0.8 at interpolatedTime 0.5
            // draws 0.4.
            targetProgressView.progress = tartgetProgress * interpolatedTime;
            targetProgressView.invalidate();
        }

    }
}
