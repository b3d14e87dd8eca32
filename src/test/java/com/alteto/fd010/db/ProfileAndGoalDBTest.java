/*
 * Robolectric tests that write records through the GoalSportDB and UserInfoDB singletons and read
 * them back. The first test stores the same sport type twice and expects the latest values. The
 * second holds its own handle from DBHelper while storing and expects that handle to still work
 * afterwards. The third expects an empty profile at first, then every stored field, and the height
 * copied into shared preferences.
 */
package com.alteto.fd010.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.SharedPreferencesUtils;
import com.zensatix.healthdata.entity.IGoalSportData;
import com.zensatix.healthdata.entity.IUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndGoalDBTest {

    @Test
    public void goalIsStoredAndReadBack() {
        IGoalSportData goal = new IGoalSportData();
        goal.setSportType(1);
        goal.setGoalSteps(12000);
        goal.setGoalDistance(8000);
        goal.setGoalCalorie(400);
        goal.setGoalTotalTime(60);
        GoalSportDB.getInstance().updateData(goal);
        goal.setGoalSteps(9000);
        // This second update uses the same sport type 1, and queryData(1) must return the replaced
        // step count of 9000 with the other fields unchanged.
        GoalSportDB.getInstance().updateData(goal);

        IGoalSportData read = GoalSportDB.getInstance().queryData(1);
        assertEquals(9000, read.getGoalSteps());
        assertEquals(8000, read.getGoalDistance());
        assertEquals(400, read.getGoalCalorie());
        assertEquals(60, read.getGoalTotalTime());
    }

    @Test
    public void aHandleInUseStaysOpenWhileTheGoalIsStoredAndRead() {
        // e.g. a sync on another thread is still reading when the goal is saved
        SQLiteDatabase inUse = DBHelper.getInstant().openDB();

        IGoalSportData goal = new IGoalSportData();
        goal.setSportType(0);
        goal.setGoalSteps(8000);
        GoalSportDB.getInstance().updateData(goal);
        assertEquals(8000, GoalSportDB.getInstance().queryData(0).getGoalSteps());

        // The handle opened before the write must still query and see exactly one row; closeDB at
        // the end pairs with the openDB above.
        Cursor c = inUse.rawQuery("SELECT count(*) FROM t_goal_step", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        DBHelper.getInstant().closeDB();
    }

    @Test
    public void profileIsStoredAndFeedsTheStepConversion() {
        // The test expects a fresh Robolectric run to hold no profile yet.
        assertNull(UserInfoDB.getInstance().queryData());

        FD010UserInfoData profile = new FD010UserInfoData();
        profile.setUserName("小明");
        profile.setGender(IUserInfo.GENDER_FEMALE);
        // 180 does not fit a signed byte and is stored as -76; the reads below mask with 0xFF to
        // get 180 back.
        profile.setHeight((byte) 180);
        profile.setWeight((byte) 72);
        profile.setBirth(new IUserInfo.Birth(1990, 6));
        UserInfoDB.getInstance().updateData(profile);

        FD010UserInfoData read = UserInfoDB.getInstance().queryData();
        assertEquals("小明", read.getUserName());
        assertEquals(180, read.getHeight() & 0xFF);
        assertEquals(72, read.getWeight() & 0xFF);
        assertEquals(1990, read.getBirth().getYear());
        assertEquals(6, read.getBirth().getMonth());
        assertEquals(IUserInfo.GENDER_FEMALE, read.getGender());
        // The stored height is expected under USER_HEIGHT in shared preferences as well as in the
        // database.
        assertEquals(180, SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(),
                SharedPreferencesUtils.USER_HEIGHT));
    }
}
