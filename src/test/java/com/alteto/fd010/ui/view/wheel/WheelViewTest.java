package com.alteto.fd010.ui.view.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests work on views built directly on the application context, fed synthetic touch events
 * and measured, laid out and drawn by hand. WheelView is tested through WheelUserInfoPicker for
 * wrapping and clamping. WheelZoomView is tested for index retention across relayouts, drag
 * snapping, screen-on receiver registration tied to attachment, and density scaling. Snapping runs
 * on its own thread, so settle sleeps and idles the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /** TEXT_SIZE 30 dp at density 1: one item is 60 px high */
    private static final int ITEM_HEIGHT = 60;

    private WheelView newWheel() {
        // The wheel is neither attached nor laid out; the picker tests only read values and feed
        // touches.
        return new WheelView(RuntimeEnvironment.getApplication());
    }

    /** A slow drag of dy pixels (no fling), then release. */
    private static void drag(View view, int dy) {
        // Moves come 1000 ms apart in steps of dy/4, e.g. dy = −120 moves to 120, 90, 60 and 30,
        // slow enough that the release does not fling.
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
        // The value read back is not the string passed in: "209" reads as "239".
        picker.initDateTimePicker("209", 1);
        assertEquals("239", picker.getValueString());

        // Two rows up from "239" reads "31", not a higher value.
        drag(wheel, -2 * ITEM_HEIGHT);

        assertEquals("31", picker.getValueString());
    }

    @Test
    public void genderWheelStopsAtItsEndsAndIgnoresIndexesOutside() {
        WheelView wheel = newWheel();
        WheelUserInfoPicker picker = new WheelUserInfoPicker(5, wheel);
        picker.initDateTimePicker("0", 5);

        // Three rows up on the gender wheel stops at "女".
        drag(wheel, -3 * ITEM_HEIGHT);
        assertEquals("女", picker.getValueString());

        // Index 2 is ignored and index 1, where the drag stopped, remains.
        wheel.setCurrentItem(2);
        assertEquals(1, wheel.getCurrentItem());
    }

    /**
     * Each index equals its digit, so index 5 reads "5".
     */
    private static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /** A zoom wheel in a parent (a touch asks the parent not to intercept), laid out at its own size. */
    private static WheelZoomView newZoomWheel(String[] content) {
        WheelZoomView wheel = new WheelZoomView(RuntimeEnvironment.getApplication());
        wheel.setContent(content);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
        // With an unspecified height the wheel measures at its own preferred size.
        layout(wheel, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return wheel;
    }

    private static void layout(View view, int heightSpec) {
        // requestLayout forces measure to run again even when the spec is unchanged from the last
        // pass.
        view.requestLayout();
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static Bitmap draw(View view) {
        // createBitmap throws on a zero width or height, so the view must be laid out before this.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lets the snap run (it ticks every 17 ms on its own thread), then draws. */
    private static void settle(View view) throws InterruptedException {
        // 40 rounds of 25 ms give about 1000 ms, room for about 58 ticks of 17 ms, and each idle
        // runs what the snap posted to the main looper.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        draw(view);
    }

    @Test
    public void numericZoomAdapterCountsEveryValueOfItsRange() {
        NumericWheelZoomAdapter adapter = new NumericWheelZoomAdapter(RuntimeEnvironment.getApplication(), 0, 59);
        // Both ends count: 0 to 59 is 60 values.
        assertEquals(60, adapter.getItemsCount());
    }

    @Test
    public void zoomWheelKeepsItsItemThroughRelayouts() {
        WheelZoomView wheel = newZoomWheel(DIGITS);
        int exact = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        layout(wheel, exact);
        draw(wheel);
        // Each zoom test draws once before setting the index and checks the setter returned true.
        assertTrue(wheel.setCurrentItemIndex(5));
        // Three relayouts at the same 300 px spec must each leave "5" selected.
        for (int i = 0; i < 3; i++) {
            layout(wheel, exact);
            draw(wheel);
            assertEquals("5", wheel.getCurrentItem());
        }
    }

    @Test
    public void zoomWheelOfTwoItemsSelectsItsFirst() {
        WheelZoomView wheel = newZoomWheel(new String[]{"AM", "PM"});
        draw(wheel);
        assertTrue(wheel.setCurrentItemIndex(0));
        draw(wheel);
        assertEquals("AM", wheel.getCurrentItem());
    }

    @Test
    public void zoomWheelSnapsEachDragFromWhereItWasLetGo() throws Exception {
        WheelZoomView wheel = newZoomWheel(DIGITS);
        draw(wheel);
        assertTrue(wheel.setCurrentItemIndex(5));
        draw(wheel);
        // A top row is 22 dp + 2 * 5 dp = 32 px at density 1: a quarter row snaps back, three quarters move on
        drag(wheel, 8);
        settle(wheel);
        assertEquals("5", wheel.getCurrentItem());
        // The second drag starts from where the first settled, so three quarters of a row down
        // from 5 gives 4.
        drag(wheel, 24);
        settle(wheel);
        assertEquals("4", wheel.getCurrentItem());
    }

    @Test
    public void zoomWheelListensForTheScreenWhileAttachedEachTime() {
        // A real activity gives the frame a window, so adding the wheel attaches it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        WheelZoomView wheel = new WheelZoomView(activity);
        wheel.setContent(DIGITS);
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        // Two rounds check that the receiver is registered again after a detach.
        for (int i = 0; i < 2; i++) {
            frame.addView(wheel);
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(screenOn));
            frame.removeView(wheel);
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(screenOn));
        }
    }

    @Test
    public void zoomWheelDrawsTheSameAtEveryDensityOnlyLarger() {
        float atOne = selectedTextMiddle();
        // xhdpi is density 2; the wheel is built anew after the change, and a 3 px tolerance
        // allows for rounding.
        RuntimeEnvironment.setQualifiers("xhdpi");
        float atTwo = selectedTextMiddle();
        assertEquals(2 * atOne, atTwo, 3);
    }

    /** Middle height of the selected item's text, drawn in its own colour 0xFF4ECBC6. */
    private static float selectedTextMiddle() {
        Bitmap drawn = draw(newZoomWheel(DIGITS));
        // The scan keeps the first and last rows holding that exact colour; rows 40 to 52 would
        // give 46, and no match fails the assert.
        int top = -1;
        int bottom = -1;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, y) == 0xFF4ECBC6) {
                    if (top < 0) {
                        top = y;
                    }
                    bottom = y;
                }
            }
        }
        assertTrue(top >= 0);
        return (top + bottom) / 2f;
    }
}
