/*
 * Holds the table and column names for sport records, user info and sport goals as instance fields
 * of one shared object. It builds the CREATE and DROP statements from those names and runs them on
 * a database the caller passes in. Any code that writes SQL against these tables should read the
 * names from here so they stay in step with the created schema.
 */
package com.alteto.fd010.db;

import android.database.sqlite.SQLiteDatabase;

import com.alteto.fd010sdk.utils.LogSDK;

public class TableUtil {
	private static TableUtil tableUtil;

	/**
	 * The method is synchronized so that concurrent first calls still build only one instance.
	 */
	public static synchronized TableUtil getInstance() {
		if (tableUtil == null) {
			tableUtil = new TableUtil();
		}
		return tableUtil;
	}

	private TableUtil() {

	}

	/********************sport info table************************/
	public String TABLE_SPORT_DATA = "t_sportData";// 表名

	/**
	 * time is declared UNIQUE, so a plain insert of a second row with an existing time fails with
	 * a constraint error.
	 */
	public String SPORT_TIME = "time";// INT UNIQUE
	public String SPORT_MAC = "mac";// VARCHAR(17)
	public String SPORT_SPORT_TYPE = "sportType";// INT
	public String SPORT_STEPS = "steps";// INT
	public String SPORT_METERS = "meters";// FLOAT
	public String SPORT_CALORIES = "calories";// INT
	public String SPORT_UPLOAD_FLAG = "flag"; // INT

	/******************** user info table ******************/
	public String TABLE_USER_INFO = "t_userInfo";
	public String USER_INFO_USER_ID = "userId"; // TEXT
	public String USER_INFO_USER_NAME = "userName"; //TEXT
	public String USER_INFO_BIRTH = "birth"; //TEXT
	public String USER_INFO_GENDER = "gender"; //INT
	public String USER_INFO_HEIGHT = "height"; //INT
	public String USER_INFO_WEIGHT = "weight"; //INT
	public String USER_INFO_HEAD_IMG = "headImg"; //BLOB
	
	/******************** sport goal info table ******************/
	public String TABLE_GOAL_SPORT_DATA = "t_goal_step";
	/**
	 * The goal table declares no key or unique column, so several rows with the same goal_type can
	 * exist.
	 */
	public String GOAL_SPORT_TYPE = "goal_type"; // INT
	public String GOAL_SPORT_TIME = "goal_time"; // INT
	public String GOAL_SPORT_STEP = "goal_step"; // INT
	public String GOAL_SPORT_CALORIES = "goal_kcal"; // INT
	public String GOAL_SPORT_METERS = "goal_distance"; // INT
	
	/**
	 * Every statement uses IF NOT EXISTS, so running this again on an existing database leaves
	 * tables and rows untouched, and it never adds columns to a table that already exists.
	 */
	public void CreatTables(SQLiteDatabase db) {
		if (db == null) {
			LogSDK.d("TableUtil", "creat tables fail , the db is null");
			return;
		}
		StringBuilder goalSql = new StringBuilder();
		goalSql.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_GOAL_SPORT_DATA).append("(")
				.append(GOAL_SPORT_TYPE).append(" INT, ")
				.append(GOAL_SPORT_CALORIES).append(" INT, ")
				.append(GOAL_SPORT_METERS).append(" INT, ")
				.append(GOAL_SPORT_STEP).append(" INT, ")
				.append(GOAL_SPORT_TIME).append(" INT);");
		db.execSQL(goalSql.toString());
		
		StringBuilder userSql = new StringBuilder();
		userSql.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_USER_INFO).append("(")
				.append(USER_INFO_USER_ID).append(" TEXT, ")
				.append(USER_INFO_USER_NAME).append(" TEXT, ")
				.append(USER_INFO_BIRTH).append(" TEXT, ")
				.append(USER_INFO_GENDER).append(" INT, ")
				.append(USER_INFO_HEIGHT).append(" INT, ")
				.append(USER_INFO_WEIGHT).append(" INT, ")
				.append(USER_INFO_HEAD_IMG).append(" BLOB);");
		db.execSQL(userSql.toString());

		StringBuilder infoSql = new StringBuilder();
		infoSql.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_SPORT_DATA).append("(").append(SPORT_MAC)
				.append(" VARCHAR(17), ").append(SPORT_TIME)
				.append(" INT UNIQUE, ").append(SPORT_UPLOAD_FLAG)
				.append(" INT, ").append(SPORT_SPORT_TYPE).append(" INT, ")
				.append(SPORT_STEPS).append(" INT, ").append(SPORT_METERS)
				.append(" FLOAT, ").append(SPORT_CALORIES).append(" INT);");

		db.execSQL(infoSql.toString());
	}

	public void DropAllTable(SQLiteDatabase db) {
		if (db == null) {
			LogSDK.d("TableUtil", "drop tables fail , the db is null");
			return;
		}

		// DROP TABLE has no IF EXISTS here, so a missing table makes execSQL throw and the tables
		// after it stay.
		db.execSQL("DROP TABLE " + TABLE_GOAL_SPORT_DATA);
		db.execSQL("DROP TABLE " + TABLE_USER_INFO);
		db.execSQL("DROP TABLE " + TABLE_SPORT_DATA);
	}

	public void DropTable(SQLiteDatabase db, String tableName) {
		if (db == null || tableName == null) {
			LogSDK.d("TableUtil", "drop tables fail , the db or table name is null");
			return;
		}
		// The name is placed straight into the SQL text, so it must name an existing table or
		// execSQL throws.
		db.execSQL("DROP TABLE " + tableName);
	}

}
