/*
 * Keeps one user profile row in an SQLite table behind a lazily created singleton. updateData
 * replaces that row inside a transaction and also stores height and weight in shared preferences.
 * queryData reads the first row back into an FD010UserInfoData and decodes the head image from its
 * PNG bytes. Both methods are synchronized on the instance, open and close the database through
 * DBHelper, and share the inherited db field.
 */
package com.alteto.fd010.db.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zensatix.healthdata.entity.IUserInfo;
import com.alteto.fd010.db.DBHelper;
import com.alteto.fd010.db.abs.AbsBaseDB;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.alteto.fd010sdk.utils.LogSDK;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;

/**
 * 用户信息数据库，只保存一条记录
 */
public class UserInfoDB extends AbsBaseDB {

    private static final String TAG = "UserInfoDB";

    /**
     * Created on the first getInstance call; the class lock inside the null check makes concurrent
     * first calls build one object.
     */
    private static UserInfoDB instance = null;

    protected UserInfoDB() {
        // The inherited table field names the table that every query in this class targets.
        table = tableUtil.TABLE_USER_INFO;
    }

    public static UserInfoDB getInstance() {
        if (instance == null) {
            synchronized (UserInfoDB.class) {
                if (instance == null) {
                    instance = new UserInfoDB();
                }
            }
        }
        return instance;
    }

    /**
     * 替换用户信息，并把身高体重存入配置供计步换算使用
     */
    public synchronized long updateData(IUserInfo mData) {
        DBHelper helper = DBHelper.getInstant();
        // Returns -1 before any preference or database work when the helper or the profile is
        // missing.
        if (helper == null || mData == null) {
            LogSDK.d(TAG, "db handler is fail , maybe the helper or userInfo is null");
            return -1;
        }
        // The mask keeps each value in 0 to 255, so a height of 180 that reads back from a byte as
        // -76 is stored as 180 again.
        int height = mData.getHeight() & 0xFF;
        int weight = mData.getWeight() & 0xFF;
        // The preferences are written before the database work, so they change even when the
        // insert later fails.
        SharedPreferencesUtils.setSharedIntData(BandApplication.getAppContext(), SharedPreferencesUtils.USER_HEIGHT, height);
        SharedPreferencesUtils.setSharedIntData(BandApplication.getAppContext(), SharedPreferencesUtils.USER_WEIGHT, weight);
        try {
            db = helper.openDB();
            if (db != null) {
                long flag;
                db.beginTransaction();
                try {
                    // Deleting every row before the insert keeps the table at a single profile.
                    db.delete(table, null, null);
                    ContentValues values = new ContentValues();
                    values.put(tableUtil.USER_INFO_USER_ID, mData.getUserId());
                    values.put(tableUtil.USER_INFO_USER_NAME, mData.getUserName());
                    // The birth is stored as its toString text, which queryData parses back with
                    // Birth.valueOf, so the two forms must match.
                    values.put(tableUtil.USER_INFO_BIRTH, mData.getBirth() == null ? null : mData.getBirth().toString());
                    values.put(tableUtil.USER_INFO_GENDER, mData.getGender());
                    values.put(tableUtil.USER_INFO_HEIGHT, height);
                    values.put(tableUtil.USER_INFO_WEIGHT, weight);
                    Bitmap head = mData.getHeadImgBitmap();
                    if (head != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // result.
                        head.compress(Bitmap.CompressFormat.PNG, 100, out);
                        values.put(tableUtil.USER_INFO_HEAD_IMG, out.toByteArray());
                    }
                    // insert returns the new row id, or -1 on failure.
                    flag = db.insert(table, null, values);
                    LogSDK.i(TAG, "数据库插入用户信息返回：" + flag);
                    // A failed insert (-1) leaves the transaction unmarked, so the delete is rolled
                    // back and the old profile stays.
                    if (flag != -1) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    // endTransaction runs even when a put or insert throws, so the transaction is
                    // always closed before the database is.
                    db.endTransaction();
                }
                helper.closeDB();
                return flag;
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
        return -1;
    }

    /**
     * 查询用户信息，没有记录时返回 null
     */
    public synchronized FD010UserInfoData queryData() {
        DBHelper helper = DBHelper.getInstant();
        FD010UserInfoData data = null;
        try {
            db = helper.openDB();
            if (db == null) {
                return null;
            }
            // Reads all columns with no ordering; only the first row is used, which matches the
            // single row updateData leaves.
            Cursor c = db.query(table, null, null, null, null, null, null);
            if (c.moveToFirst()) {
                data = new FD010UserInfoData();
                data.setUserId(c.getString(c.getColumnIndex(tableUtil.USER_INFO_USER_ID)));
                data.setUserName(c.getString(c.getColumnIndex(tableUtil.USER_INFO_USER_NAME)));
                data.setBirth(IUserInfo.Birth.valueOf(c.getString(c.getColumnIndex(tableUtil.USER_INFO_BIRTH))));
                // Gender, height and weight go back to bytes, so a stored 180 becomes -76 here and
                // updateData's mask restores it.
                data.setGender((byte) c.getInt(c.getColumnIndex(tableUtil.USER_INFO_GENDER)));
                data.setHeight((byte) c.getInt(c.getColumnIndex(tableUtil.USER_INFO_HEIGHT)));
                data.setWeight((byte) c.getInt(c.getColumnIndex(tableUtil.USER_INFO_WEIGHT)));
                byte[] head = c.getBlob(c.getColumnIndex(tableUtil.USER_INFO_HEAD_IMG));
                // A profile saved without a head image has a null blob and keeps no bitmap.
                if (head != null) {
                    data.setHeadImgBitmap(BitmapFactory.decodeByteArray(head, 0, head.length));
                }
            }
            c.close();
        } catch (Exception e) {
            // If an exception is thrown after the row was found, the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        helper.closeDB();
        return data;
    }
}
