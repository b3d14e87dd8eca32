/*
 * Robolectric tests of two custom views, each measured and laid out by hand before use. The goal
 * slider is driven by synthetic taps, and its listener should hear a new set of all four goals
 * only when they change. The progress view's drawn bitmaps are compared before and after its
 * circle background changes.
 */
package me.lorsavia.otherview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alteto.fd010.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TargetSetViewTest {

    /**
     * Sends a down and an up at the same x, 100 ms apart and at y 10, straight to onTouchEvent.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void theSliderSetsAllFourGoalsTogetherAndReportsOnlyChanges() {
        final List<String> targets = new ArrayList<String>();
        TargetSetView view = new TargetSetView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());
        view.setOnTargetChangeListener(new TargetSetView.OnTargetChangeListener() {
            @Override
            public void onTargetChanged(int step, float distance, float calorie, int minute) {
                targets.add(step + " " + distance + " " + calorie + " " + minute);
            }
        });
        // This target is set after the listener is attached, yet the expected list has no entry
        // for it.
        view.setCurrentTarget(6000, 3.0f, 240, 60);

        // The track runs from 9 to 691 px (the default thumb is 18 dp wide); 1000..30000 steps.
        tap(view, 9 + 682 * 5000f / 29000);
        // 700 is past the end of the track, so the slider stops at 30000. The first tap landed on
        // 6000, the current target, and reported nothing.
        tap(view, 700);
        // The middle of the track is 1000 + 29000 / 2 = 15500 steps. The other goals keep the
        // ratios of 6000 : 3.0 : 240 : 60, giving 7.75, 620.0 and 155.
        tap(view, 9 + 682 * 0.5f);

        assertEquals("[30000 15.0 1200.0 300, 15500 7.75 620.0 155]", targets.toString());
    }

    /** A circle image set after the progress view has drawn is drawn the next time. */
    @Test
    public void aCircleImageSetAfterTheFirstDrawIsDrawn() {
        TargetProgressView view = new TargetProgressView(RuntimeEnvironment.getApplication());
        view.setCircleBackgroundResource(R.drawable.main_circle_bg);
        view.setCircleProgressResource(R.drawable.main_circle_progress);
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 120, 120);
        Bitmap before = draw(view);
        view.setCircleBackgroundResource(R.drawable.main_circle_progress);
        assertFalse(before.sameAs(draw(view)));
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
