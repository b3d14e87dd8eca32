/*
 * Keeps one row per record timestamp in the sport table, holding sport type, device MAC, calories,
 * meters, steps and an upload flag, behind a lazily created singleton. Writes go through
 * insertDataSet, which merges incoming records by exact timestamp and overwrites a stored row only
 * when the new one has more steps. The read methods sum, count or list rows in a half-open [start,
 * end) second range, optionally filtered by type 1 or 2, and the chart method builds 72
 * twenty-minute buckets from those sums. Every public method reopens the helper, stores the handle
 * in the inherited db field and closes it again, so queryStatisticsInternal works only while a
 * caller holds db open.
 */
package com.alteto.fd010.db.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.zensatix.healthdata.entity.SportData;
import com.alteto.fd010.db.DBHelper;
import com.alteto.fd010.db.abs.AbsBaseDB;
import com.alteto.fd010.db.abs.IUpload;
import com.alteto.fd010.db.entity.SportStatisticsData;
import com.alteto.fd010.utils.DateTools;
import com.alteto.fd010sdk.utils.LogSDK;
import com.alteto.fd010sdk.utils.SharePreferencesUtils;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动历史数据库
 *
 */
public class SportDB extends AbsBaseDB implements IUpload {

    /**
     * Only gates the per-match count log inside insertDataSet; other logs are written regardless.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "SportDB";

    /**
     * 一天的秒数
     */
    public final static int DAY_SECONDS = 24 * 60 * 60;
    /**
     * Shared singleton, created on first getInstance call and never replaced afterwards.
     */
    private static SportDB instance = null;

    /**
     * Points the inherited table name at the sport data table; every SQL string in this class is
     * built from it.
     */
    protected SportDB() {
        table = tableUtil.TABLE_SPORT_DATA;
    }

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads that
     * both passed the first test from each constructing an instance.
     */
    public static SportDB getInstance() {
        if (instance == null) {
            synchronized (GoalSportDB.class) {
                if (instance == null) {
                    instance = new SportDB();
                }
            }
        }
        return instance;
    }

    /**
     * Inserts a placeholder record at time only when nothing exists in [time, time + 60). It
     * returns insertDataSet's result (1 or -1) after inserting, and also -1 when data is already
     * present, so -1 alone does not tell failure apart from skipping.
     */
    public int insertEmpteyData(int time) {
        // Type -1 and upload -1 fall outside the 1/2 and 0/1 filters, so any record in that minute
        // counts; queryDataSet returns null rather than an empty list when nothing matches.
        List<SportData> tmpDatas = queryDataSet(-1, time, time + 60, -1);
        if (tmpDatas == null || tmpDatas.size() == 0) {
            if (tmpDatas == null) {
                tmpDatas = new ArrayList<SportData>(1);
            }
            // The zero-distance placeholder still gets stored because insertDataSet skips
            // zero-distance items only when the list holds more than one element.
            SportData sportData = new SportData(time, 0, 0, 0.0f);
            sportData.setSportType(1);
            tmpDatas.add(sportData);
            return insertDataSet(tmpDatas);
        }
        return -1;
    }

    /**
     * 将运动数据插入到历史运动表中
     */
    public int insertDataSet(List<SportData> sportDatas) {

        Cursor cursor = null;
        DBHelper helper = DBHelper.getInstant();

        // A null or empty list returns -1 before any database access.
        if (helper == null || sportDatas == null || sportDatas.size() == 0) {
            LogSDK.d(TAG,
                    "db handler is fail , maybe the instance or helper or goalSportData is null");
            return -1;
        }
        try {
            db = helper.openDB();
            if (db == null) {
                return -1;
            }

            // All inserts and updates commit together; if an exception escapes before
            // setTransactionSuccessful, endTransaction rolls back the whole batch and the catch
            // returns -1.
            db.beginTransaction();
            try {
                // The MAC is read once per batch; the "+ \"\"" in getInsertContentValues turns a
                // null MAC into the text "null" rather than a SQL NULL.
                String mac = SharePreferencesUtils.getString(BandApplication.getAppContext(),
                        SharePreferencesUtils.MAC);

                for (int i = 0, size = sportDatas.size(); i < size; i++) {
                    SportData sportData = sportDatas.get(i);

                    // In batches of two or more, records with no distance are dropped; a lone
                    // record is always processed, which is how the zero placeholder gets in.
                    if (sportData.getDistance() <= 0 && sportDatas.size() > 1) {
                        continue;
                    }

                    ContentValues values;
                    long rowId;

                    // Timestamp equality is the merge key: a record whose time already exists is
                    // never inserted a second time.
                    StringBuilder sql = new StringBuilder();
                    sql.append("SELECT * FROM ").append(table).append(" WHERE ")
                            .append(tableUtil.SPORT_TIME).append("=").append(sportData.getTime());

                    cursor = db.rawQuery(sql.toString(), null);

                    // No stored row for this timestamp, so the record is inserted as new.
                    if (cursor == null || cursor.getCount() == 0) {
                        if (cursor != null) {
                            cursor.close();
                            LogSDK.i(TAG, "数据库木有该条运动数据");
                        }

                        values = getInsertContentValues(sportData, mac);
                        rowId = db.insert(table, null, values);
                        LogSDK.i(TAG, "Insert database, return " + rowId);
                    } else {

                        if (DEBUG) {
                            LogSDK.i(TAG, "查询到" + cursor.getCount() + "条运动数据");
                        }

                        // Only the first matching row's steps are compared, but the update below
                        // rewrites every row carrying this timestamp.
                        cursor.moveToFirst();

                        int dbSteps = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_STEPS));
                        cursor.close();

                        // Stored data is replaced only when the incoming steps are strictly
                        // larger; for example stored 120 and incoming 150 updates, while incoming
                        // 120 or 90 leaves the row untouched.
                        if (dbSteps < sportData.getSteps()) {
                            values = getInsertContentValues(sportData, mac);
                            String whereClause = tableUtil.SPORT_TIME + "=" + sportData.getTime();

                            rowId = db.update(table, values, whereClause, null);
                            LogUtils.i(TAG, "Update database, return " + rowId);
                        }
                    }
                }

                // Reached only when every record was handled without an exception.
                db.setTransactionSuccessful();
            } finally {
                // The cursor variable is reused across iterations; this closes the one left open
                // if an exception hit between rawQuery and its close.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.endTransaction();
            }
            // 1 means the batch committed, even if every item was skipped or left unchanged.
            helper.closeDB();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }

        return -1;
    }

    /**
     * Maps one record onto all seven columns; the upload flag is stored as 1 for true and 0 for
     * false, matching how queryDataSet reads it back.
     */
    private ContentValues getInsertContentValues(SportData sportData, String mac) {
        ContentValues values = new ContentValues();
        values.put(tableUtil.SPORT_TIME, sportData.getTime());
        values.put(tableUtil.SPORT_MAC, mac + "");
        values.put(tableUtil.SPORT_SPORT_TYPE, sportData.getSportType());
        values.put(tableUtil.SPORT_CALORIES, sportData.getHCal());
        values.put(tableUtil.SPORT_METERS, sportData.getDistance());
        values.put(tableUtil.SPORT_STEPS, sportData.getSteps());
        values.put(tableUtil.SPORT_UPLOAD_FLAG, sportData.isUpLoad() ? 1 : 0);

        return values;
    }

    /**
     * 返回运动表中记录的最远和最近的记录时间
     */
    public Extremum queryMaxMinTimeStamp() {
        // Returns null when the helper or database is unavailable, when no row comes back, or on
        // an exception.
        DBHelper helper = DBHelper.getInstant();

        if (helper == null) {
            LogSDK.d(TAG,
                    "db handler is fail , maybe the instance or helper or goalSportData is null");
            return null;
        }

        try {
            db = helper.openDB();

            if (db == null) {
                return null;
            }

            // An aggregate without GROUP BY yields exactly one row in SQLite, so an empty table
            // still reaches the reading code, with NULL for both min and max.
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT min(").append(tableUtil.SPORT_TIME).append(") as minTime, max(")
                    .append(tableUtil.SPORT_TIME).append(") as maxTime FROM ").append(table);

            Cursor cursor = db.rawQuery(sql.toString(), null);

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                    LogSDK.i(TAG, "数据库木有运动数据");
                }
                helper.closeDB();
                return null;
            }

            cursor.moveToFirst();
            Extremum extremum = new Extremum();
            // Values are read as int seconds, the same unit insertDataSet stores in the time
            // column.
            extremum.setMaxTime(cursor.getInt(cursor.getColumnIndex("maxTime")));
            extremum.setMinTime(cursor.getInt(cursor.getColumnIndex("minTime")));
            cursor.close();
            helper.closeDB();
            return extremum;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
        return null;
    }

    /**
     * Sums one calendar day: start is the day's first second and the end is start + 86400,
     * exclusive.
     */
    public SportStatisticsData queryStatistics(int sportType, int year, int month, int day) {
        int startTime = DateTools.getTimeSec(year, month, day);
        int endTime = startTime + DAY_SECONDS;
        // Calls the three-int overload, which adds the active-minute count and may return null.
        return SportDB.getInstance().queryStatistics(sportType, startTime, endTime);
    }

    /**
     * Assumes db is already open and leaves it open; it neither opens nor closes the helper, so it
     * is only valid inside a caller such as queryChartViewStatisticsList that manages the
     * connection. It never returns null.
     */
    private SportStatisticsData queryStatisticsInternal(int sportType, int startTime, int endTime) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT sum(").append(tableUtil.SPORT_CALORIES).append(") as totalCalorie,")
                .append("sum(").append(tableUtil.SPORT_METERS).append(") as totalDistance,")
                .append(" ").append("sum(").append(tableUtil.SPORT_STEPS)
                .append(") as totalSteps FROM ").append(table).append(" WHERE ")
                .append(tableUtil.SPORT_TIME).append(">=").append(startTime).append(" AND ")
                .append(tableUtil.SPORT_TIME).append("<").append(endTime);

        // Types 1 and 2 filter by sport type; any other value sums rows of every type.
        if (sportType == 2 || sportType == 1) {
            sql.append(" AND ").append(tableUtil.SPORT_SPORT_TYPE).append("=").append(sportType);
        }

        Cursor cursor = db.rawQuery(sql.toString(), null);
        SportStatisticsData sportStatisticsData;
        // With an empty range the aggregate still returns one row of NULL sums, so this branch
        // only covers a missing or empty cursor and yields a blank object with no times set.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
                LogSDK.i(TAG, "数据库木有运动数据");
            }
            sportStatisticsData = new SportStatisticsData();
        } else {
            LogSDK.i(TAG, "查询到" + cursor.getCount() + "条统计数据");
            cursor.moveToFirst();
            // The sums are read as int, so the distance total is kept as a whole number.
            int totalCalorie = cursor.getInt(cursor.getColumnIndex("totalCalorie"));
            int totalDistance = cursor.getInt(cursor.getColumnIndex("totalDistance"));
            int totalSteps = cursor.getInt(cursor.getColumnIndex("totalSteps"));

            sportStatisticsData = new SportStatisticsData();
            sportStatisticsData.setStartTime(startTime).setEndTime(endTime)
                    .setDistance(totalDistance).setSteps(totalSteps).setHCal(totalCalorie)
                    .setSportType(sportType);

            LogSDK.i(TAG, "totalCalorie:" + totalCalorie + ", totalDistance:" + totalDistance
                    + ", totalSteps:" + totalSteps);
            cursor.close();
        }
        return sportStatisticsData;
    }

    /**
     * 返回24小时等间隔的数据，20分钟一个点，刚好72个点，最后附加一个最大值数据
     */
    public ArrayList<SportStatisticsData> queryChartViewStatisticsList(int year, int month, int day) {
        // Returns 73 entries: 86400 / 1200 = 72 buckets of 20 minutes, followed by one holder of
        // per-field maxima; null on failure or exception.
        DBHelper helper = DBHelper.getInstant();

        if (helper == null) {
            LogSDK.d(TAG,
                    "db handler is fail , maybe the instance or helper or goalSportData is null");
            return null;
        }
        try {
            db = helper.openDB();
            if (db == null) {
                return null;
            }

            // Opens one transaction so all 144 bucket queries share the single db handle that
            // queryStatisticsInternal relies on.
            db.beginTransaction();

            int startTime = DateTools.getTimeSec(year, month, day);
            int endTime = startTime + DAY_SECONDS;

            ArrayList<SportStatisticsData> sportPeriodDatas = new ArrayList<SportStatisticsData>(73);
            // Carries type-1 totals forward across buckets that were shown as type 2, so slow
            // activity hidden behind a fast bucket reappears in the next slow bucket.
            SportStatisticsData tmpSlowData = new SportStatisticsData();
            // Tracks steps, distance and calories maxima independently, so its three fields may
            // come from different buckets; its start and end times are never set.
            SportStatisticsData maxData = new SportStatisticsData();
            try {
                // Each pass covers [i, i + 1200) and queries type 1 and type 2 separately.
                for (int i = startTime; i < endTime; i = i + 1200) {
                    SportStatisticsData sportStatisticsData = new SportStatisticsData();
                    SportStatisticsData slowStatisticsData = queryStatisticsInternal(
                            1, i, i + 1200);
                    SportStatisticsData fastStatisticsData = queryStatisticsInternal(
                            2, i, i + 1200);

                    // Adds the carried slow totals into this bucket's slow sums before deciding
                    // which type to show.
                    slowStatisticsData.setSteps(tmpSlowData.getSteps() + slowStatisticsData.getSteps());
                    slowStatisticsData.setDistance(tmpSlowData.getDistance() +
                            slowStatisticsData.getDistance());
                    slowStatisticsData.setHCal(tmpSlowData.getHCal() + slowStatisticsData.getHCal());

                    // A bucket with no fast steps shows the slow totals (including any carry) as
                    // type 1 and clears the carry. Example: bucket A has slow 100, fast 50, so it
                    // shows fast 50 and carries 100; bucket B has slow 30, fast 0, so it shows
                    // slow 130 and the carry resets to 0.
                    if (fastStatisticsData == null || fastStatisticsData.getSteps() == 0) {
                        sportStatisticsData = slowStatisticsData;
                        sportStatisticsData.setSportType(1);
                        tmpSlowData.setSteps(0);
                        tmpSlowData.setDistance(0.0f);
                        tmpSlowData.setHCal(0);
                    } else {
                        // Fast activity wins the bucket; the slow totals, including earlier carry,
                        // wait for the next slow bucket.
                        sportStatisticsData = fastStatisticsData;
                        sportStatisticsData.setSportType(2);
                        tmpSlowData.setSteps(slowStatisticsData.getSteps());
                        tmpSlowData.setDistance(slowStatisticsData.getDistance());
                        tmpSlowData.setHCal(slowStatisticsData.getHCal());
                    }

                    // Maxima are taken from the shown entry only, so slow totals still held in the
                    // carry do not count.
                    if (sportStatisticsData.getSteps() > maxData.getSteps()) {
                        maxData.setSteps(sportStatisticsData.getSteps());
                    }

                    if (sportStatisticsData.getDistance() > maxData.getDistance()) {
                        maxData.setDistance(sportStatisticsData.getDistance());
                    }

                    if (sportStatisticsData.getHCal() > maxData.getHCal()) {
                        maxData.setHCal(sportStatisticsData.getHCal());
                    }

                    sportPeriodDatas.add(sportStatisticsData);
                }
                // The maxima entry always sits last, after the 72 buckets.
                sportPeriodDatas.add(maxData);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            helper.closeDB();
            return sportPeriodDatas;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
        return null;
    }

    /**
     * Returns null for a missing helper, an empty or reversed range (startTime >= endTime), no
     * result row, or an exception; otherwise the sums plus a minute count.
     */
    public SportStatisticsData queryStatistics(int sportType, int startTime, int endTime) {
        DBHelper helper = DBHelper.getInstant();

        // A range like [600, 600) is rejected here before any query runs.
        if (helper == null || startTime >= endTime) {
            LogSDK.d(TAG,
                    "db handler is fail , maybe the instance or helper or goalSportData is null");
            return null;
        }
        try {
            db = helper.openDB();
            if (db == null) {
                return null;
            }

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT sum(").append(tableUtil.SPORT_CALORIES).append(") as totalCalorie,")
                    .append("sum(").append(tableUtil.SPORT_METERS).append(") as totalDistance,")
                    .append(" ").append("sum(").append(tableUtil.SPORT_STEPS)
                    .append(") as totalSteps FROM ").append(table).append(" WHERE ")
                    .append(tableUtil.SPORT_TIME).append(">=").append(startTime).append(" AND ")
                    .append(tableUtil.SPORT_TIME).append("<").append(endTime);

            // Types 1 and 2 restrict the sums; any other type sums rows of every type.
            if (sportType == 2 || sportType == 1) {
                sql.append(" AND ").append(tableUtil.SPORT_SPORT_TYPE).append("=").append(sportType);
            }

            Cursor cursor = db.rawQuery(sql.toString(), null);
            SportStatisticsData sportStatisticsData;
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                    LogSDK.i(TAG, "数据库木有运动数据");
                }
                helper.closeDB();
                return null;
            }

            LogSDK.i(TAG, "查询到" + cursor.getCount() + "条统计数据");
            cursor.moveToFirst();
            // Sums are read as int, so fractional meters do not survive.
            int totalCalorie = cursor.getInt(cursor.getColumnIndex("totalCalorie"));
            int totalDistance = cursor.getInt(cursor.getColumnIndex("totalDistance"));
            int totalSteps = cursor.getInt(cursor.getColumnIndex("totalSteps"));

            sportStatisticsData = new SportStatisticsData();
            sportStatisticsData.setStartTime(startTime).setEndTime(endTime)
                    .setDistance(totalDistance).setSteps(totalSteps).setHCal(totalCalorie)
                    .setSportType(sportType);

            LogSDK.i(TAG, "totalCalorie:" + totalCalorie + ", totalDistance:" + totalDistance
                    + ", totalSteps:" + totalSteps);
            cursor.close();
            // The helper is closed here because queryDataCount and queryDataSet below each open
            // and close it again on their own.
            helper.closeDB();

            // One stored row is one minute, so the row count in the range becomes the minute
            // count; it may be -1 if the count query fails.
            int minutes = queryDataCount(sportType, startTime, endTime);

            //如果起始一分钟内只有一条步数为0的数据则分钟数减1
            List<SportData> tmpDatas = queryDataSet(sportType, startTime, startTime + 60, -1);
            // Discounts a lone zero-step record in the first minute, which matches the placeholder
            // written by insertEmpteyData. Example: 10 rows, one of them a zero-step row at
            // startTime, gives 9 minutes; two rows in that first minute leave the count unchanged.
            if (tmpDatas != null && tmpDatas.size() == 1) {
                if (tmpDatas.get(0).getSteps() == 0) {
                    minutes--;
                }
            }

            sportStatisticsData.setMinutes(minutes);
            return sportStatisticsData;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
        return null;
    }

    /**
     * Counts rows over one calendar day of 86400 seconds starting at the day's first second.
     */
    public int queryDataCount(int sportType, int year, int month, int day) {
        int startTime = DateTools.getTimeSec(year, month, day);
        int endTime = startTime + DAY_SECONDS;
        return queryDataCount(sportType, startTime, endTime);
    }

    /**
     * Returns -1 for a missing helper, a reversed or empty range, or an exception; 0 when no row
     * comes back; otherwise the count.
     */
    private int queryDataCount(int sportType, int startTime, int endTime) {
        DBHelper helper = DBHelper.getInstant();
        if (helper == null || startTime >= endTime) {
            LogSDK.d(TAG,
                    "db handler is fail , maybe the instance or helper or goalSportData is null");
            return -1;
        }
        try {
            db = helper.openDB();
            if (db == null) {
                return -1;
            }

            StringBuilder sql = new StringBuilder();
            // count() on the calories column counts only rows whose calories value is not NULL.
            sql.append("SELECT count(").append(tableUtil.SPORT_CALORIES).append(") as dataCount")
                    .append(" FROM ").append(table).append(" WHERE ").append(tableUtil.SPORT_TIME)
                    .append(">=").append(startTime).append(" AND ").append(tableUtil.SPORT_TIME)
                    .append("<").append(endTime);

            // Types 1 and 2 narrow the count; any other value counts every type.
            if (sportType == 2 || sportType == 1) {
                sql.append(" AND ").append(tableUtil.SPORT_SPORT_TYPE).append("=")
                        .append(sportType);
            }

            Cursor cursor = db.rawQuery(sql.toString(), null);

            int count;
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                    LogSDK.i(TAG, "数据库木有运动数据");
                }
                helper.closeDB();
                return 0;
            }

            LogSDK.i(TAG, "查询到" + cursor.getCount() + "条数据");
            cursor.moveToFirst();
            // An aggregate count always yields one row, so an empty range normally arrives here
            // with a count of 0.
            count = cursor.getInt(cursor.getColumnIndex("dataCount"));
            cursor.close();
            helper.closeDB();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
        return -1;
    }

    /**
     * Lists the rows of one calendar day, end exclusive at start + 86400; upload filters as in the
     * four-int overload.
     */
    public List<SportData> queryDataSet(int sportType, int year, int month,
            int day, int upload) {
        int startTime = DateTools.getTimeSec(year, month, day);
        int endTime = startTime + DAY_SECONDS;
        return queryDataSet(sportType, startTime, endTime, upload);
    }

    /**
     * Returns null, never an empty list, when nothing matches, as well as on a missing helper, a
     * reversed range or an exception; callers must null-check.
     */
    public List<SportData> queryDataSet(int sportType, int startTime, int endTime, int upload) {
        DBHelper helper = DBHelper.getInstant();
        if (helper == null || startTime >= endTime) {
            LogSDK.d(TAG,
                    "db handler is fail , maybe the instance or helper or goalSportData is null");
            return null;
        }
        try {
            db = helper.openDB();
            if (db == null) {
                return null;
            }

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append(table).append(" WHERE ")
                    .append(tableUtil.SPORT_TIME).append(">=").append(startTime).append(" AND ")
                    .append(tableUtil.SPORT_TIME).append("<").append(endTime);

            // Types 1 and 2 filter by sport type; other values such as -1 return every type.
            if (sportType == 2 || sportType == 1) {
                sql.append(" AND ").append(tableUtil.SPORT_SPORT_TYPE).append("=")
                        .append(sportType);
            }

            // 0 selects only records not yet uploaded, 1 only uploaded ones, and any other value
            // ignores the flag.
            if(upload == 0 || upload == 1) {
                sql.append(" AND ").append(tableUtil.SPORT_UPLOAD_FLAG).append("=")
                        .append(upload);
            }

            LogUtils.i(TAG, "queryDataSet, sql:"+sql.toString());

            Cursor cursor = db.rawQuery(sql.toString(), null);

            List<SportData> sportDatas;
            // A non-null result therefore always holds at least one record.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                    LogSDK.i(TAG, "数据库木有运动数据");
                }
                helper.closeDB();
                return null;
            }

            LogSDK.i(TAG, "查询到" + cursor.getCount() + "条运动数据");
            cursor.moveToFirst();

            sportDatas = new ArrayList<SportData>();

            // moveToFirst already placed the cursor on row one, so a do-while reads it before
            // advancing.
            do {
                SportData sportData = new SportData();
                sportData.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_TIME)));
                sportData.setSportType(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_SPORT_TYPE)));
                sportData.setDistance(cursor.getFloat(cursor
                        .getColumnIndex(tableUtil.SPORT_METERS)));
                sportData.setHCal(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_CALORIES)));
                sportData.setSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_STEPS)));
                // Only a stored 1 reads back as uploaded; any other value reads as false.
                sportData.setUpLoad(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_UPLOAD_FLAG)) == 1);

                sportDatas.add(sportData);
            } while (cursor.moveToNext());

            cursor.close();

            helper.closeDB();
            return sportDatas;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
        return null;
    }

    /**
     * Marks every not-yet-uploaded row in [startTime, endTime) as uploaded, limited to type 1 or 2
     * when given. Returns true even when no row matched, and false only when the database cannot
     * be opened or an exception occurs.
     */
    @Override
    public boolean upload(int sportType, int startTime, int endTime) {
        DBHelper helper = DBHelper.getInstant();

        try {
            db = helper.openDB();

            if (db == null) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put(tableUtil.SPORT_UPLOAD_FLAG, 1);

            StringBuilder whereClauseSb = new StringBuilder();
            // Requiring flag 0 leaves rows already marked untouched, so the logged row count
            // covers only newly flagged records.
            whereClauseSb.append(tableUtil.SPORT_TIME).append(">=").append(startTime)
                    .append(" AND ").append(tableUtil.SPORT_TIME).append("<").append(endTime)
                    .append(" AND ").append(tableUtil.SPORT_UPLOAD_FLAG).append("=").append(0);

            if (sportType == 2 || sportType == 1) {
                whereClauseSb.append(" AND ").append(tableUtil.SPORT_SPORT_TYPE).append("=")
                        .append(sportType);
            }

            int rows = db.update(table, values, whereClauseSb.toString(), null);

            LogSDK.i(TAG, "Upload " + rows + " items.");

        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
            return false;
        }
        // Reached only after a successful update, so the helper is closed exactly once on this
        // path.
        helper.closeDB();
        return true;
    }

    /**
     * Holds the earliest and latest record times in seconds from queryMaxMinTimeStamp; both stay 0
     * until set.
     */
    public static class Extremum {
        private int minTime;
        private int maxTime;

        public int getMinTime() {
            return minTime;
        }

        public void setMinTime(int minTime) {
            this.minTime = minTime;
        }

        public int getMaxTime() {
            return maxTime;
        }

        public void setMaxTime(int maxTime) {
            this.maxTime = maxTime;
        }
    }
}
