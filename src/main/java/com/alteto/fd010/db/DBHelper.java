package com.alteto.fd010.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.LogUtils;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";
    private static int VERSION = 2;
    private SQLiteDatabase db;
    private int openCount = 0;
    private static DBHelper instant = null;

    private static final String TEMP_USER_ID = "tempUserId";

    /**
     * One database file per user id, named userId + ".db"; an empty id is replaced by tempUserId
     * and saved back, so a logged-out user still gets a file.
     */
    public static synchronized DBHelper getInstant() {
    	if(instant == null) {
    		Context context = BandApplication.getAppContext();
        	String userId = XUserManage.getUserId(context);
        	if(TextUtils.isEmpty(userId)) {
        		userId = TEMP_USER_ID;
        		XUserManage.setUserId(context, userId);
        	}
        	instant = new DBHelper(context, userId);
        	
        	
        	// Registered once with the first instance; on every id change the singleton is swapped
        	// for a helper on the new user's file. The old helper's handle is closed by the
        	// closeDB of the last caller still using it.
        	XUserManage.registerUserIdChangedListener(new XUserManage.OnUserIdChangedListener() {
				
				@Override
				public void onUserIdChanged(String newUserId) {
					LogUtils.e(TAG, "===UserId changed, the newUserId:" + newUserId);
					Context context = BandApplication.getAppContext();
					if(TextUtils.isEmpty(newUserId)) {
						newUserId = TEMP_USER_ID;
						XUserManage.setUserId(context, newUserId);
					}
					instant = new DBHelper(context, newUserId);
				}
			});
    	}
    	return instant;
    }
    
    private DBHelper(Context context, String dbName) {
        super(context, dbName + ".db", null, VERSION);
    }

    public synchronized SQLiteDatabase openDB() {
        if (instant == null) {
			return null;
		}
        if (db == null) {
            // Every caller shares the one open handle; closeDB closes it only when the last
            // caller that opened it gives it back.
            db = instant.getWritableDatabase();
        }
        openCount++;
        return db;
    }

    public synchronized void  closeDB() {
        if (db != null && --openCount <= 0) {
            db.close();
            db = null;
            openCount = 0;
        }
    }
    
    public void onCreate(SQLiteDatabase db) {
        TableUtil.getInstance().CreatTables(db);
    }

    /**
     * onUpgrade() 数据库更新的时候调用回调方法 ...
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Re-creating with IF NOT EXISTS only adds missing tables; columns added to existing
    	// tables are not applied.
    	TableUtil.getInstance().CreatTables(db);
        for (int i = oldVersion + 1; i < newVersion + 1; i++) {}
    }
}
