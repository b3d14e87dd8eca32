package com.alteto.fd010.db.abs;

import android.database.sqlite.SQLiteDatabase;

import com.alteto.fd010.db.DBHelper;
import com.alteto.fd010.db.TableUtil;

public abstract class AbsBaseDB {
	protected static TableUtil tableUtil;
	protected String table;
	protected SQLiteDatabase db;

	protected AbsBaseDB() {
		tableUtil = TableUtil.getInstance();
	}

	/**
	 * Needs the subclass to set table first; otherwise the statement becomes "delete from null".
	 */
	public synchronized void deleteAll() {
		try {
			// The handle is kept in a field shared across the class; it is the helper's one
			// handle, which closeDB closes once its last user gives it back.
			db = DBHelper.getInstant().openDB();
			if (db != null) {
				StringBuilder sql = new StringBuilder();
				sql.append("delete from ").append(table);
				db.execSQL(sql.toString());
				DBHelper.getInstant().closeDB();
			}
		} catch (Exception e) {
			e.printStackTrace();
			DBHelper.getInstant().closeDB();
		}
	}
}
