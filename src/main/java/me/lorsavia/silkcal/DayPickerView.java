/*
 * Shows one month as a weekday header row above a 7-column, 6-row date grid, and lets the user
 * change month by swiping and pick a day by tapping. Months are kept as one integer (year * 12 +
 * month), and every change of the shown month goes through clampMonth, so it stays within
 * [firstMonth, lastMonth]. On ACTION_UP, onTouchEvent compares the finger's travel with where
 * ACTION_DOWN started; a swipe goes to showMonth and a tap goes to getDayAt and then selectDay.
 * Those two update the shared fields that onDraw reads, then call the controller. Until
 * setController is called, the range is only today's month, so swipes have no effect.
 */
package me.lorsavia.silkcal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * 月历控件：一次显示一个月，左右滑动在起止月份之间翻月，点击某天选中它。
 * 月份以 year * 12 + month 计数，month 从 0 开始。
 */
public class DayPickerView extends View {

    /**
     * Index 0 is Sunday, which matches getFirstDayOffset counting columns from Sunday.
     */
    private static final String[] DAY_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /** 日期区固定按 6 行排布，一个月最多跨 6 周 */
    private static final int ROWS = 6;

    /**
     * Stays null until setController; notifyMonthChanged and selectDay skip their callbacks while
     * it is null.
     */
    private DatePickerController mController;

    /**
     * The bounds are inclusive and use the year * 12 + month encoding; for example, March 2024 is
     * 2024 * 12 + 2 = 24290.
     */
    private int firstMonth;
    private int lastMonth;
    private int showMonth;

    /**
     * The selected date may lie outside the shown month; onDraw draws the circle only when year
     * and month both match.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * Captured by readToday, which runs only in the constructor, setController and scrollToToday;
     * the value is not refreshed otherwise.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    private int colorCurrentDay;
    private int colorSelectedDayBackground;
    private int colorSelectedDayText;
    private int colorNormalDay;
    private int colorDayName;
    private float selectedDayRadius;
    /**
     * The height of the date grid alone; the weekday header gets whatever height is left over (see
     * getHeaderHeight).
     */
    private float calendarHeight;

    private Paint dayPaint;
    private Paint dayNamePaint;
    private Paint selectedPaint;

    /**
     * The point where ACTION_DOWN happened, used on ACTION_UP to tell a swipe from a tap.
     */
    private float downX;
    private float downY;
    private int touchSlop;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each attribute that is not set falls back to the default after it; dp and sp convert
        // those defaults with the display metrics. recycle returns the TypedArray after its last
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DayPickerView);
        colorCurrentDay = a.getColor(R.styleable.DayPickerView_colorCurrentDay, 0xFFFF5722);
        colorSelectedDayBackground = a.getColor(R.styleable.DayPickerView_colorSelectedDayBackground, 0xFF4ECBC6);
        colorSelectedDayText = a.getColor(R.styleable.DayPickerView_colorSelectedDayText, Color.WHITE);
        colorNormalDay = a.getColor(R.styleable.DayPickerView_colorNormalDay, Color.DKGRAY);
        colorDayName = a.getColor(R.styleable.DayPickerView_colorDayName, Color.GRAY);
        float textSizeDay = a.getDimension(R.styleable.DayPickerView_textSizeDay, sp(16));
        float textSizeDayName = a.getDimension(R.styleable.DayPickerView_textSizeDayName, sp(12));
        selectedDayRadius = a.getDimension(R.styleable.DayPickerView_selectedDayRadius, dp(16));
        calendarHeight = a.getDimension(R.styleable.DayPickerView_calendarHeight, dp(240));
        a.recycle();

        // The Paints are created once and reused on every draw; onDraw changes dayPaint's colour
        // for each day.
        dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayPaint.setTextSize(textSizeDay);
        dayPaint.setTextAlign(Paint.Align.CENTER);

        dayNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayNamePaint.setTextSize(textSizeDayName);
        dayNamePaint.setTextAlign(Paint.Align.CENTER);
        dayNamePaint.setColor(colorDayName);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(colorSelectedDayBackground);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        readToday();
        selectedYear = todayYear;
        selectedMonth = todayMonth;
        selectedDay = todayDay;
        // All three months start equal, so before setController any swipe is clamped back to
        // today's month.
        firstMonth = lastMonth = showMonth = todayYear * 12 + todayMonth;
    }

    /**
     * 设置回调与可翻看的月份范围，选中今天并显示今天所在的月（超出范围时显示最近的一端），
     * 随即以该月回调 onMonthChanged。
     */
    public void setController(DatePickerController controller, int startYear, int startMonth, int endYear, int endMonth) {
        mController = controller;
        firstMonth = startYear * 12 + startMonth;
        lastMonth = endYear * 12 + endMonth;
        readToday();
        selectedYear = todayYear;
        selectedMonth = todayMonth;
        selectedDay = todayDay;
        // If today lies outside the range, the nearest end month is shown; today is still
        // selected, but no circle appears for it.
        showMonth = clampMonth(todayYear * 12 + todayMonth);
        invalidate();
        // This runs even when showMonth did not change, so the controller always learns the shown
        // month; onDayOfMonthSelected is not called here.
        notifyMonthChanged();
    }

    /**
     * 翻到今天所在的月并选中今天
     */
    public void scrollToToday() {
        readToday();
        // The month is clamped inside showMonth, while selectDay below always runs and always
        // calls the controller.
        showMonth(todayYear * 12 + todayMonth);
        selectDay(todayYear, todayMonth, todayDay);
    }

    private void readToday() {
        Calendar today = Calendar.getInstance();
        todayYear = today.get(Calendar.YEAR);
        todayMonth = today.get(Calendar.MONTH);
        todayDay = today.get(Calendar.DAY_OF_MONTH);
    }

    private int clampMonth(int month) {
        // For example, with a range of 24290..24295 the value 24300 becomes 24295. If firstMonth >
        // lastMonth, the result is always firstMonth.
        return Math.max(firstMonth, Math.min(lastMonth, month));
    }

    private void showMonth(int month) {
        month = clampMonth(month);
        // The callback fires only on a real change, so a swipe past either end does nothing.
        if (month != showMonth) {
            showMonth = month;
            invalidate();
            notifyMonthChanged();
        }
    }

    private void notifyMonthChanged() {
        if (mController != null) {
            // This decodes the encoding: 24290 / 12 = 2024 and 24290 % 12 = 2.
            mController.onMonthChanged(showMonth / 12, showMonth % 12);
        }
    }

    private void selectDay(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        invalidate();
        if (mController != null) {
            mController.onDayOfMonthSelected(year, month, day);
        }
    }

    /** 显示月 1 号之前空出的格数（周日为第一列） */
    private int getFirstDayOffset() {
        Calendar c = Calendar.getInstance();
        // clear() resets every field so that set() gives exactly the 1st of the month. DAY_OF_WEEK
        // runs from SUNDAY = 1, so the offset is 0..6; a month whose 1st falls on a Wednesday (4)
        // gets 3 blank cells.
        c.clear();
        c.set(showMonth / 12, showMonth % 12, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int getDaysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(showMonth / 12, showMonth % 12, 1);
        // getActualMaximum accounts for month length and leap years, giving 28 to 31.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 星期行的高度：日期区之上的部分 */
    private float getHeaderHeight() {
        return getHeight() - calendarHeight;
    }

    /**
     * 返回 (x, y) 处是显示月的第几天，不在某天的格子里时返回 0
     */
    private int getDayAt(float x, float y) {
        float top = getHeaderHeight();
        if (y < top || x < 0 || x >= getWidth()) {
            return 0;
        }
        // Worked example: width 700 and x = 250 give column 2, and row 1 with offset 3 gives 7 + 2
        // - 3 + 1 = 7. Blank cells before the 1st, after the last day, or below the grid (row ≥ 6
        // gives at least 37) return 0.
        int column = (int) (x / (getWidth() / 7f));
        int row = (int) ((y - top) / (calendarHeight / ROWS));
        int day = row * 7 + column - getFirstDayOffset() + 1;
        return day >= 1 && day <= getDaysInMonth() ? day : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width allows 2.5 radii per column; resolveSize still lets the parent's measure
        // spec win.
        int width = (int) (selectedDayRadius * 2.5f * 7);
        // Preferred height is the grid plus a header twice the weekday text size.
        int height = (int) (dayNamePaint.getTextSize() * 2 + calendarHeight);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float columnWidth = getWidth() / 7f;
        float rowHeight = calendarHeight / ROWS;
        float top = getHeaderHeight();

        // Subtracting half of (ascent + descent) puts the text's visual centre on the header's
        // midline; textOffY below does the same for each cell.
        float nameY = top / 2 - (dayNamePaint.descent() + dayNamePaint.ascent()) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(DAY_NAMES[i], columnWidth * (i + 0.5f), nameY, dayNamePaint);
        }

        int year = showMonth / 12;
        int month = showMonth % 12;
        int offset = getFirstDayOffset();
        int days = getDaysInMonth();
        float textOffY = -(dayPaint.descent() + dayPaint.ascent()) / 2;
        for (int day = 1; day <= days; day++) {
            // Cell index gives column cell % 7 and row cell / 7; day 31 with offset 6 is cell 36,
            // which is row 5, the sixth row, which is why ROWS is 6.
            int cell = offset + day - 1;
            float cx = columnWidth * (cell % 7 + 0.5f);
            float cy = top + rowHeight * (cell / 7 + 0.5f);
            // The selected check comes first, so when today is selected it is drawn with the
            // selected colours.
            if (year == selectedYear && month == selectedMonth && day == selectedDay) {
                canvas.drawCircle(cx, cy, selectedDayRadius, selectedPaint);
                dayPaint.setColor(colorSelectedDayText);
            } else if (year == todayYear && month == todayMonth && day == todayDay) {
                dayPaint.setColor(colorCurrentDay);
            } else {
                dayPaint.setColor(colorNormalDay);
            }
            canvas.drawText(String.valueOf(day), cx, cy + textOffY, dayPaint);
        }
    }

    /**
     * 横向滑过触摸阈值即翻月（左滑看下个月），几乎未移动的点击选中所点的那天
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MOVE is ignored; the whole decision is made on ACTION_UP from the total travel.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A swipe needs horizontal travel beyond the slop that is also larger than the
                // vertical travel; a negative dx (finger moved left) goes to the next month.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    showMonth(showMonth + (dx < 0 ? 1 : -1));
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    int day = getDayAt(event.getX(), event.getY());
                    if (day > 0) {
                        selectDay(showMonth / 12, showMonth % 12, day);
                    }
                }
                break;

            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the later
        // ACTION_UP.
        return true;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
