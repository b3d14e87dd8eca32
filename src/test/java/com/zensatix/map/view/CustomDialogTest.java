/*
 * Builds a CustomDialog over a plain Activity with a custom content view and two buttons sharing
 * one listener. It then checks that the title is hidden when none is set, that the given view sits
 * first in the content layout, and that each button reports its own DialogInterface constant.
 */
package com.zensatix.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatix.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void showsTheGivenViewAndReportsWhichButtonWasPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> pressed = new ArrayList<Integer>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pressed.add(which);
            }
        };
        TextView text = new TextView(activity);
        // The negative button is labelled 是 and the positive 否; the asserts check only which
        // constant each click passes, not the labels.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setContentView(text);
        builder.setNegativeButton("是", listener);
        builder.setPositiveButton("否", listener);
        CustomDialog dialog = builder.create();
        dialog.show();

        // No title was set, so the title view is GONE and takes no space.
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertSame(text, ((LinearLayout) dialog.findViewById(R.id.content)).getChildAt(0));
        // The shared listener can only tell the buttons apart by which, so clicking positive then
        // negative must record BUTTON_POSITIVE then BUTTON_NEGATIVE in that order.
        dialog.findViewById(R.id.positiveButton).performClick();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + ", " + DialogInterface.BUTTON_NEGATIVE + "]",
                pressed.toString());
    }
}
