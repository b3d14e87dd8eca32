/*
 * Draws the four target values in columns above a horizontal track with a thumb. Touching or
 * dragging turns the finger's x into a position that setPosition snaps to a whole hundred of
 * steps. The other three values are then derived from that snapped position. Ranges come from XML
 * attributes or defaults, and the listener fires only on release. setCurrentTarget moves the thumb
 * without snapping or deriving anything.
 */
package me.lorsavia.otherview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import me.lorsavia.silkcal.R;

/**
 * 每日目标设置：一根滑条同时设定步数、距离、热量和时长，四项都在各自的最小值与最大值之间
 * 按滑块位置线性取值；步数取整百，其余三项随步数换算。松手时若目标有变则回调监听。
 */
public class TargetSetView extends View {

    public interface OnTargetChangeListener {
        void onTargetChanged(int step, float distance, float calorie, int minute);
    }

    /**
     * The step granularity: with the default range of 1000 to 30000 there are 290 positions
     * besides the minimum.
     */
    private static final int STEP_UNIT = 100;

    private static final String[] TITLES = {"步数", "距离", "热量", "时长"};

    private int minSteps;
    private int maxSteps;
    private float minDistance;
    private float maxDistance;
    private float minCalorie;
    private float maxCalorie;
    private int minTime;
    private int maxTime;

    private int steps;
    private float distance;
    private float calorie;
    private int minutes;

    /** 滑块在滑条上的位置，0 到 1 */
    private float position;

    private Drawable thumb;
    private float textSize;

    private Paint valuePaint;
    private Paint titlePaint;
    private Paint trackPaint;

    private OnTargetChangeListener mOnTargetChangeListener;

    /**
     * Holds the step count at ACTION_DOWN. On release it is compared with the new count, so a tap
     * that lands on the same hundred fires no callback.
     */
    private int stepsOnDown;

    public TargetSetView(Context context) {
        this(context, null);
    }

    public TargetSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TargetSetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        float density = getResources().getDisplayMetrics().density;
        // The defaults are 1000–30000 steps, 0.5–15 km, 40–1200 kcal, 10–300 minutes and an 18 dp
        // text size. maxSteps must be greater than minSteps, because position divides by their
        // difference.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TargetSetView);
        thumb = a.getDrawable(R.styleable.TargetSetView_src);
        textSize = a.getDimension(R.styleable.TargetSetView_textSize, 18 * density);
        minSteps = a.getInt(R.styleable.TargetSetView_minSteps, 1000);
        maxSteps = a.getInt(R.styleable.TargetSetView_maxSteps, 30000);
        minDistance = a.getFloat(R.styleable.TargetSetView_minDistanceKM, 0.5f);
        maxDistance = a.getFloat(R.styleable.TargetSetView_maxDistanceKM, 15.0f);
        minCalorie = a.getFloat(R.styleable.TargetSetView_minCalorieKCal, 40.0f);
        maxCalorie = a.getFloat(R.styleable.TargetSetView_maxCalorieKCal, 1200.0f);
        minTime = a.getInt(R.styleable.TargetSetView_minTimeMinute, 10);
        maxTime = a.getInt(R.styleable.TargetSetView_maxTimeMinute, 300);
        a.recycle();

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(textSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.DKGRAY);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(textSize * 2 / 3);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.GRAY);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // This starts the view at the minimum target: with the defaults, 1000 steps, 0.50 km, 40
        // kcal and 10 minutes.
        setPosition(0);
    }

    public void setOnTargetChangeListener(OnTargetChangeListener listener) {
        mOnTargetChangeListener = listener;
    }

    /**
     * 显示已保存的目标：滑块按步数定位，四项按给定值显示，不回调监听
     */
    public void setCurrentTarget(int steps, float distance, int calorie, int minutes) {
        this.steps = steps;
        this.distance = distance;
        this.calorie = calorie;
        this.minutes = minutes;
        // Only the thumb position comes from steps, clamped to 0–1. The four values are shown
        // exactly as given, even if they fall outside the ranges or do not match what setPosition
        // would compute. The int calorie is stored in the float field.
        position = Math.max(0, Math.min(1, (float) (steps - minSteps) / (maxSteps - minSteps)));
        invalidate();
    }

    /**
     * 按滑块位置取值：步数取到整百，其余三项按步数在其范围内的比例换算（距离保留两位小数）
     */
    private void setPosition(float p) {
        p = Math.max(0, Math.min(1, p));
        // With the defaults and p = 0.5: 0.5 × 29000 / 100 = 145, which rounds to 145, so steps =
        // 1000 + 14500 = 15500. With p = 0.1234: 35.786 rounds to 36, giving 4600 steps.
        steps = minSteps + Math.round(p * (maxSteps - minSteps) / STEP_UNIT) * STEP_UNIT;
        // Rounding up can overshoot when the range is not a multiple of 100. For example, with a
        // range of 1000–30050, p = 1 gives 290.5, which rounds to 291 and yields 30100 steps, so
        // the value is clamped to 30050.
        steps = Math.min(steps, maxSteps);
        // The position is recomputed from the snapped steps, so the thumb and the derived values
        // follow the snapped count rather than the raw finger position.
        position = (float) (steps - minSteps) / (maxSteps - minSteps);
        // The value is rounded to two decimals by scaling by 100. For 15500 steps: 0.5 + 0.5 ×
        // 14.5 = 7.75 km, 40 + 0.5 × 1160 = 620 kcal, and 10 + 0.5 × 290 = 155 minutes.
        distance = Math.round((minDistance + position * (maxDistance - minDistance)) * 100) / 100f;
        calorie = Math.round(minCalorie + position * (maxCalorie - minCalorie));
        minutes = Math.round(minTime + position * (maxTime - minTime));
        invalidate();
    }

    private float getThumbRadius() {
        // The radius is half of the drawable's larger side, or half the text size when there is no
        // drawable. It insets both ends of the track so the thumb stays within the padding.
        return thumb != null ? Math.max(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()) / 2f : textSize / 2;
    }

    private float getTrackLeft() {
        return getPaddingLeft() + getThumbRadius();
    }

    private float getTrackRight() {
        return getWidth() - getPaddingRight() - getThumbRadius();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 16 text sizes wide and 4 text sizes plus the thumb's diameter plus
        // vertical padding tall. resolveSize then fits it to the parent's EXACTLY or AT_MOST
        // limit.
        int width = (int) (textSize * 16);
        int height = (int) (textSize * 4 + getThumbRadius() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String[] values = {
                steps + "步",
                String.format(Locale.getDefault(), "%.2f公里", distance),
                (int) calorie + "千卡",
                minutes + "分钟"
        };
        // The content width is split into four equal columns. Each value and title is centred at
        // its column's middle because both paints use centre alignment.
        float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 4f;
        float valueY = getPaddingTop() + textSize * 1.2f;
        float titleY = valueY + textSize * 1.2f;
        for (int i = 0; i < 4; i++) {
            float x = getPaddingLeft() + columnWidth * (i + 0.5f);
            canvas.drawText(values[i], x, valueY, valuePaint);
            canvas.drawText(TITLES[i], x, titleY, titlePaint);
        }

        // 滑条：滑块左侧为已选部分
        float trackY = titleY + textSize + getThumbRadius();
        float left = getTrackLeft();
        float right = getTrackRight();
        // The thumb's x is interpolated along the inset track. For example, left 30, right 330 and
        // position 0.5 give 180.
        float thumbX = left + (right - left) * position;
        trackPaint.setColor(Color.LTGRAY);
        canvas.drawLine(left, trackY, right, trackY, trackPaint);
        trackPaint.setColor(0xFF4ECBC6);
        // The filled part runs from the left end to the thumb and is drawn over the full grey
        // track.
        canvas.drawLine(left, trackY, thumbX, trackY, trackPaint);
        if (thumb != null) {
            int w = thumb.getIntrinsicWidth();
            int h = thumb.getIntrinsicHeight();
            // The drawable is drawn at its intrinsic size, centred on the thumb point.
            thumb.setBounds((int) (thumbX - w / 2f), (int) (trackY - h / 2f), (int) (thumbX + w / 2f), (int) (trackY + h / 2f));
            thumb.draw(canvas);
        } else {
            canvas.drawCircle(thumbX, trackY, getThumbRadius(), trackPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = getTrackLeft();
        // p is computed for every action. Outside the track it goes below 0 or above 1, and
        // setPosition clamps it, so dragging past either end pins the thumb there.
        float p = (event.getX() - left) / (getTrackRight() - left);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the gesture once the drag has
                    // started here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                stepsOnDown = steps;
                setPosition(p);
                break;

            case MotionEvent.ACTION_MOVE:
                setPosition(p);
                break;

            case MotionEvent.ACTION_UP:
                setPosition(p);
                if (steps != stepsOnDown && mOnTargetChangeListener != null) {
                    // The calorie value passed here is already rounded to a whole number by
                    // setPosition.
                    mOnTargetChangeListener.onTargetChanged(steps, distance, calorie, minutes);
                }
                break;

            // ACTION_CANCEL also lands here, so values keep their last dragged state and no
            // callback fires.
            default:
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the following MOVE and UP
        // events coming to this view.
        return true;
    }
}
