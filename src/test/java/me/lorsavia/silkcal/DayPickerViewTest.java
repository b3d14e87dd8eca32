/*
 * Drives the month-paging day picker under Robolectric with synthetic swipes and taps. Each month
 * change and chosen day that the controller gets is recorded as text. The whole sequence is then
 * compared with the months and days derived from today's date.
 */
package me.lorsavia.silkcal;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DayPickerViewTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Sends a down at x0 and an up at x1, 100 ms apart: a horizontal swipe when the two differ and
     * a tap when they are equal.
     */
    private static void touch(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
    }

    @Test
    public void pagesWithinTheRangeAndReportsTheTappedDay() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        Calendar next = Calendar.getInstance();
        // clear zeroes the time fields. set is lenient, so month 11 + 1 rolls over to January of
        // the next year.
        next.clear();
        next.set(year, month + 1, 1);

        DayPickerView view = new DayPickerView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());
        // As MainActivity: from a year back up to next month.
        view.setController(new DatePickerController() {
            @Override
            public void onDayOfMonthSelected(int y, int m, int d) {
                events.add("day " + y + "-" + m + "-" + d);
            }

            @Override
            public void onMonthChanged(int y, int m) {
                events.add("month " + y + "-" + m);
            }
        }, year - 1, month, next.get(Calendar.YEAR), next.get(Calendar.MONTH));

        // There are two leftward swipes, yet the expected events hold only one move, to next
        // month, which is the last month of the range.
        touch(view, 600, 100, 100);
        touch(view, 600, 100, 100);
        // Day 1 of next month: first row (below the 240 px of day rows' header), its weekday's column.
        int column = next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        touch(view, column * 100 + 50, column * 100 + 50, view.getHeight() - 240 + 20);
        view.scrollToToday();

        // Months are Calendar's zero-based values, so January shows as 0.
        String nextMonth = next.get(Calendar.YEAR) + "-" + next.get(Calendar.MONTH);
        assertEquals("[month " + year + "-" + month + ", month " + nextMonth + ", day " + nextMonth + "-1, month "
                + year + "-" + month + ", day " + year + "-" + month + "-" + day + "]", events.toString());
    }
}
