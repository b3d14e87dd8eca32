/*
 * Drives the sign-in round trip of WXEntryActivity under Robolectric. The entry activity is
 * launched with the boolean extra "from" set and starts a sign-in screen for a result. The test
 * fills in and submits that screen by hand, then feeds its result back. The entry activity must
 * then finish with RESULT_OK and a non-empty openid extra.
 */
package com.alteto.fd010.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.standin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** As LoginActivity starts it: from=true; the openid of the account signed in comes back. */
    @Test
    public void handsBackTheOpenidOfTheAccountSignedIn() {
        assertTrue(WXEntryActivity.isWXAppInstalled(RuntimeEnvironment.getApplication()));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("from", true)).setup().get();

        // Robolectric does not really start activities, so the intent the entry activity asked to
        // start for a result is read from its shadow and used to build SignInActivity directly.
        Intent signInIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("fd010-user");
        signIn.findViewById(android.R.id.button1).performClick();
        // receiveResult delivers onActivityResult to the entry activity with the sign-in screen's
        // result code and intent, standing in for the hand-back the framework would do.
        shadowOf(entry).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertFalse(TextUtils.isEmpty(shadowOf(entry).getResultIntent().getStringExtra("openid")));
    }
}
