package com.zensatix.map.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensatix.map.modle.PointInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SportValueUtilsTest {

    @After
    public void tearDown() {
        // The instance keeps its totals between calls, so they are cleared after each test.
        SportValueUtils.getInstance().clear();
    }

    /** 0.0009° of latitude at the equator is about 99.5 m. */
    @Test
    public void onlyPlausibleMovesCountTowardsTheTotals() {
        SportValueUtils utils = SportValueUtils.getInstance();
        List<PointInfo> track = new ArrayList<PointInfo>();
        track.add(new PointInfo(0, 0, 0, null));

        // under 3 m: jitter
        assertFalse(utils.isValidPoiont(RuntimeEnvironment.getApplication(), track, new PointInfo(0.00001, 0, 10, null)));

        // 99.5 m in 60 s: 6.0 km/h, slow band (0.65 m a step, 45 a step)
        PointInfo walked = new PointInfo(0.0009, 0, 60, null);
        assertTrue(utils.isValidPoiont(RuntimeEnvironment.getApplication(), track, walked));
        track.add(walked);
        // 99.5 m shows as 0.10 km.
        assertEquals("0.10", utils.getDistance());
        // 99.5 / 0.65 gives 153 steps; 153 × 45 = 6885, shown as 6.9.
        assertEquals("6.9", utils.getKcal());
        // 99.5 m in 60 s is 1.66 m/s, about 5.97 km/h, shown as 6.0.
        assertEquals("6.0", utils.getSpeed(track));

        // 55 m in 1 s from the last point, but plausible from the one before: kept, not counted
        assertTrue(utils.isValidPoiont(RuntimeEnvironment.getApplication(), track, new PointInfo(0.0014, 0, 61, null)));
        // 11 km in 1 s: dropped
        assertFalse(utils.isValidPoiont(RuntimeEnvironment.getApplication(), track, new PointInfo(0.1, 0, 61, null)));
        // Neither the kept point nor the dropped one adds to the totals.
        assertEquals("0.10", utils.getDistance());
        assertEquals("6.9", utils.getKcal());
    }

    /** Records with the same time are equal, so a hash set keeps one and finds it. */
    @Test
    public void pointsWithTheSameTimeAreOneEntryInAHashSet() {
        PointInfo first = new PointInfo(0, 0, 10, null);
        first.setTime(100);
        // Position and the third argument differ from the first point; only the time set below
        // matches.
        PointInfo again = new PointInfo(0.001, 0, 11, null);
        again.setTime(100);
        Set<PointInfo> points = new HashSet<PointInfo>(Arrays.asList(first, again));
        assertEquals(1, points.size());
        assertTrue(points.contains(again));
    }
}
