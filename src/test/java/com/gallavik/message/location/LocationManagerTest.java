/*
 * Checks that LocationManager.getLocation hands one fix to its callback and then unregisters from
 * the platform location service. The test requests a location with a null second argument, injects
 * a network fix through ShadowLocationManager, and idles the main looper so the update is
 * delivered. It then checks the coordinates and that no update listeners remain.
 */
package com.gallavik.message.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    @Test
    public void getLocationHandsOnOneFixThenStops() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback store the fix, since captured locals
        // must be effectively final.
        final LocationInfo[] received = new LocationInfo[1];
        new LocationManager().getLocation(app, null, new LocationManager.LocationCallback() {
            @Override
            public void onReceiveLocation(LocationInfo locationInfo) {
                received[0] = locationInfo;
            }

            @Override
            public void onError(int errorCode) {
                // Throwing from onError turns any error report into a test failure instead of
                // leaving received[0] null.
                throw new AssertionError("error " + errorCode);
            }
        });

        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager locationManager = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.simulateLocation(fix);
        // The simulated update is delivered through the main looper, which Robolectric keeps
        // paused, so it is idled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(22.5431, received[0].getLatitude(), 1e-9);
        assertEquals(114.0579, received[0].getLongitude(), 1e-9);
        // An empty listener list shows the update request was removed after the first fix rather
        // than left running.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }
}
