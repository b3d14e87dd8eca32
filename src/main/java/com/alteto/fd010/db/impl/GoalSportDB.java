/*
 * Stores and reads goal records, keyed by sport type, in one table through a lazily created
 * singleton. updateData deletes every row for the record's type and inserts the new values in one
 * transaction, so a successful save leaves one row for that type. queryData builds a goal object
 * from the first row found for a type. Both methods are synchronized on the instance because they
 * share the inherited db field. Each call opens the database through DBHelper and closes it again
 * before returning.
 */
package com.alteto.fd010.db.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.zensatix.healthdata.entity.IGoalSportData;
import com.alteto.fd010.db.DBHelper;
import com.alteto.fd010.db.abs.AbsBaseDB;
import com.alteto.fd010sdk.utils.LogSDK;

public class GoalSportDB extends AbsBaseDB {

    private static final String TAG = "GoalSportDB";

    private static GoalSportDB instance = null;
    private boolean DEBUG = true;

    /**
     * Protected, so outside code is expected to go through getInstance; the table name comes from
     * the inherited tableUtil.
     */
    protected GoalSportDB() {
        table = tableUtil.TABLE_GOAL_SPORT_DATA;
    }

    public static GoalSportDB getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (GoalSportDB.class) {
                if (instance == null) {
                    instance = new GoalSportDB();
                }
            }
        }
        return instance;
    }

    public synchronized long updateData(IGoalSportData mData) {
        DBHelper helper = DBHelper.getInstant();
        if (helper == null || mData == null) {
            // Returns -1 when the helper or data is null, and also when the database cannot be
            // opened, the insert fails or any step throws.
            if (DEBUG) LogSDK.d(TAG, "db handler is fail , maybe the instance or helper or goalSportData is null");
            return -1;
        }
        try {
            db = helper.openDB();
            if (db != null) {
                long flag;
                db.beginTransaction();
                try {
                    // 先删除数据库原有数据
                    StringBuilder delete_sql = new StringBuilder();
                    // The numeric type is put straight into the SQL text. Deleting every row of
                    // that type before inserting keeps one goal per type.
                    delete_sql.append("delete from ").append(table)
                            .append(" where ")
                            .append(tableUtil.GOAL_SPORT_TYPE).append("=")
                            .append(mData.getSportType());
                    db.execSQL(delete_sql.toString());

                    ContentValues values = new ContentValues();
                    values.put(tableUtil.GOAL_SPORT_TYPE, mData.getSportType());
                    values.put(tableUtil.GOAL_SPORT_CALORIES, mData.getGoalCalorie());
                    values.put(tableUtil.GOAL_SPORT_METERS, mData.getGoalDistance());
                    values.put(tableUtil.GOAL_SPORT_STEP, mData.getGoalSteps());
                    values.put(tableUtil.GOAL_SPORT_TIME, mData.getGoalTotalTime());

                    // insert returns the new row id, or -1 on failure.
                    flag = db.insert(table, null, values);
                    if (DEBUG) LogSDK.i(TAG, "数据库插入计步或训练目标时返回表时返回：" + flag);
                    // A failed insert (-1) leaves the transaction unmarked, so the delete is rolled
                    // back and the old goal stays.
                    if (flag != -1) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    // Placed in finally so the transaction ends even if the delete or insert
                    // throws; it commits only when it was marked successful.
                    db.endTransaction();
                }
                helper.closeDB();
                // Callers get 1 for any saved row, not the row id.
                return flag == -1 ? -1 : 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The database is closed on the exception path too; the method then falls through to
            // return -1.
            helper.closeDB();
        }
        return -1;
    }


    /**
     * 从数据库查询计步目标或者运动目标
     */
    public synchronized IGoalSportData queryData(int type) {
        DBHelper helper = DBHelper.getInstant();
        try {
            db = helper.openDB();
            if (db == null) {
                // Returns null when the database cannot be opened.
                return null;
            }

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append(table).append(" WHERE ")
                    .append(tableUtil.GOAL_SPORT_TYPE).append("=")
                    .append(type);

            Cursor c = db.rawQuery(sql.toString(), null);
            // If several rows match, only the first is read.
            if (null != c && c.getCount() != 0) {
                LogSDK.i(TAG,"c.getCount():"+c.getCount());
                c.moveToFirst();
                IGoalSportData mGoalSportData = new IGoalSportData();
                // The type is taken from the argument, not read back from the row.
                mGoalSportData.setSportType(type);
                mGoalSportData.setGoalDistance(c.getInt(c.getColumnIndex(tableUtil.GOAL_SPORT_METERS)));
                mGoalSportData.setGoalCalorie(c.getInt(c.getColumnIndex(tableUtil.GOAL_SPORT_CALORIES)));
                mGoalSportData.setGoalSteps(c.getInt(c.getColumnIndex(tableUtil.GOAL_SPORT_STEP)));
                mGoalSportData.setGoalTotalTime(c.getInt(c.getColumnIndex(tableUtil.GOAL_SPORT_TIME)));
                c.close();
                helper.closeDB();
                return mGoalSportData;
            }else if (c != null){
                c.close();
                LogSDK.i(TAG, "数据库木有计步或训练目标数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no row matches or an exception was caught, so both cases return null.
        helper.closeDB();
        return null;
    }


}
