package com.alteto.fd010.ui.view.wheel;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /** TEXT_SIZE 30 dp at density 1: one item is 60 px high */
    private static final int ITEM_HEIGHT = 60;

    private WheelView newWheel() {
        return new WheelView(RuntimeEnvironment.getApplication());
    }

    /** A slow drag of dy pixels (no fling), then release. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        for (int i = 1; i <= 4; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 100, 150 + dy * i / 4f, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 100, 150 + dy, 0));
    }

    @Test
    public void heightWheelWrapsPastItsLastItem() {
        WheelView wheel = newWheel();
        WheelUserInfoPicker picker = new WheelUserInfoPicker(1, wheel);
        picker.initDateTimePicker("209", 1);
        assertEquals("239", picker.getValueString());

        drag(wheel, -2 * ITEM_HEIGHT);

        assertEquals("31", picker.getValueString());
    }

    @Test
    public void genderWheelStopsAtItsEndsAndIgnoresIndexesOutside() {
        WheelView wheel = newWheel();
        WheelUserInfoPicker picker = new WheelUserInfoPicker(5, wheel);
        picker.initDateTimePicker("0", 5);

        drag(wheel, -3 * ITEM_HEIGHT);
        assertEquals("女", picker.getValueString());

        wheel.setCurrentItem(2);
        assertEquals(1, wheel.getCurrentItem());
    }
}
