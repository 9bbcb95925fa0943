/*
 * Creates and upgrades the app's SQLite database of six tables: race settings, players, per-rally
 * scores, set results, bound devices and a member list. onCreate builds each table only if
 * findTable does not find it in sqlite_master, and runs every create inside one transaction.
 * onUpgrade drops all tables and calls onCreate again, so any version increase starts with empty
 * tables.
 */
package com.welvilia.android.badminton.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "BADMINTON_DB";
	/**
	 * Raising this value makes the framework call onUpgrade on existing installs, which wipes
	 * every table.
	 */
	private static final int DATABASE_VERSION = 0x5D;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns true when sqlite_master has a row of type 'table' with the given name. The name is
	 * placed directly into the SQL text, so it must be a plain table name.
	 */
	private boolean findTable(SQLiteDatabase sqliteDB, String tableName) {
		boolean result = false;
		StringBuilder buffer = new StringBuilder();
		buffer.append("type='table' and ");
		buffer.append("name='");
		buffer.append(tableName);
		buffer.append("'");

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("sqlite_master");

		Cursor cursor = null;
		try{
			// Every column is requested with no ordering or limit; only whether a first row exists
			// matters.
			cursor = query.query(sqliteDB, null, buffer.toString(), null, null, null, null, null);
		    if(cursor.moveToFirst()){
		    	result = true;
		    }
		    // The cursor is closed on the normal path here and again in the catch block, so it is
		    // released whether the query succeeds or fails.
		    cursor.close();
		} catch(Throwable e){
			if(cursor != null){
				cursor.close();
			}
			// The error is rethrown, which sends it to onCreate's catch block and skips marking
			// the transaction successful.
			throw e;
		}

		return result;
	}

	/* 数据库初次创建时的回调函数 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder buffer = null;
		// All creates share one transaction. If any create fails, none of this pass's tables are
		// kept.
		db.beginTransaction();
		try {
			// One row per race, holding its settings, officials, times, state and final result
			// columns.
			if (!findTable(db, "race_info")) {

				buffer = new StringBuilder();
				buffer.append("create table race_info (");
				buffer.append("id integer primary key autoincrement not null, ");
				buffer.append("race_id integer,");
				buffer.append("duce_on integer,");
				buffer.append("duce_on_point integer,");
				buffer.append("max_set integer,");
				buffer.append("set_no integer,");  //set no
				buffer.append("race_type integer,");
				buffer.append("max_point integer,");
				buffer.append("team1_set integer,");       // 队1末局的胜局
				buffer.append("team2_set integer,");
				buffer.append("change_on_end integer,");
				buffer.append("master_judge text,");
				buffer.append("sender_judge text,");
				buffer.append("score_judge text,");
				buffer.append("race_code text,");
				buffer.append("race_name text,");
				buffer.append("start_time text, ");
				buffer.append("end_time text,");
				buffer.append("state integer,");
				buffer.append("end_set integer,");           // 比赛实际进行了
				buffer.append("end_set_point integer,");     // 比赛末局的比分
				buffer.append("end_set_max_point integer,");  // 比赛最高分
				buffer.append("ground_code text,");  // 场地
				buffer.append("win_team integer,");  // 胜利的组
				buffer.append("team_giveup integer"); // 是否弃权
				buffer.append(")");

				db.execSQL(buffer.toString());
			}

			if (!findTable(db, "player_info")) {
				buffer = new StringBuilder();
				buffer.append("create table player_info (");
				buffer.append("id integer primary key autoincrement not null, ");
				buffer.append("race_id integer, ");
				buffer.append("set_no integer,");
				buffer.append("position integer,");
				buffer.append("player1_name text,");
				buffer.append("player2_name text,");
				buffer.append("player3_name text,");
				buffer.append("player4_name text,");
				buffer.append("player1_pos integer,");
				buffer.append("player2_pos integer,");
				buffer.append("player3_pos integer,");
				buffer.append("player4_pos integer,");
				buffer.append("player1_service integer,");
				buffer.append("player2_service integer,");
				buffer.append("player3_service integer,");
				buffer.append("player4_service integer,");
				buffer.append("team1_service integer,");
				buffer.append("team2_service integer,");
				buffer.append("team1_name text,");
				buffer.append("team2_name text");
				buffer.append(")");
				db.execSQL(buffer.toString());
			}

			// One row per scoring step, holding positions, service flags and both teams' points
			// and scores.
			if (!findTable(db, "score_info")) {
				buffer = new StringBuilder();
				buffer.append("create table score_info(");
				buffer.append("id integer primary key autoincrement not null, ");
				buffer.append("race_id integer,");
				buffer.append("set_no integer,");
				buffer.append("player1_pos integer,");
				buffer.append("player2_pos integer,");
				buffer.append("player3_pos integer,");
				buffer.append("player4_pos integer,");
				buffer.append("player1_service integer,");
				buffer.append("player2_service integer,");
				buffer.append("player3_service integer,");
				buffer.append("player4_service integer,");
				buffer.append("team1_flag integer,");
				buffer.append("team2_flag integer,");
				buffer.append("team1_service integer,");
				buffer.append("team2_service integer,");
				buffer.append("position integer,");   // 边次值（即边1      边2  边1  边2  边1 边2....）
				buffer.append("team1_point integer,");    // 队1观念比分
				buffer.append("team2_point integer,");
				buffer.append("team1_score integer,");
				buffer.append("team2_score integer,");
				buffer.append("idx integer,");   // 1组   2组
				buffer.append("team integer ");  // 那组得分  1组  2组
				buffer.append(")");
				db.execSQL(buffer.toString());
			}

			if (!findTable(db, "race_result")) {
				buffer = new StringBuilder();
				buffer.append("create table race_result (");
				buffer.append("id integer primary key autoincrement not null, ");
				buffer.append("race_id integer,");
				buffer.append("position integer,");
				buffer.append("team1_point integer,");
				buffer.append("team2_point integer,");
				buffer.append("team1_score integer,");
				buffer.append("team2_score integer,");
				buffer.append("set_no integer");
				buffer.append(")");

				db.execSQL(buffer.toString());
			}

			// Stored device addresses with created and updated values kept as integers.
			if(!findTable(db, "bound_devices")){
				buffer = new StringBuilder();
				buffer.append("create table bound_devices (");
				buffer.append("id integer primary key autoincrement not null,");
				buffer.append("address text,");
				buffer.append("created integer,");
				buffer.append("updated integer");
				buffer.append(")");

				db.execSQL(buffer.toString());
			}

			if(!findTable(db, "member_sheet")){
				buffer = new StringBuilder();
				buffer.append("create table member_sheet(");
				buffer.append("id integer primary key autoincrement not null,");
				buffer.append("term text,");
				buffer.append("name text,");
				buffer.append("pinyin text,");
				buffer.append("initial text,");
				buffer.append("sex text");
				buffer.append(")");

				db.execSQL(buffer.toString());
			}

			// Reached only when every check and create succeeded; without it endTransaction rolls
			// back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is printed and not rethrown, so onCreate returns normally even when
			// the tables were not created.
			e.printStackTrace();
		} finally{
			db.endTransaction();
		}

	}

	/* 数据库升级时的回调函数 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A higher stored version leads to drop then recreate, which discards all existing rows.
		if(oldVersion < newVersion){
			dropDataBase(db, oldVersion);
			onCreate(db);
		}
	}

	private void dropDataBase(SQLiteDatabase db, int oldVersion){
		// IF EXISTS lets each drop succeed when the table was never created.
		db.execSQL("DROP TABLE IF EXISTS race_info");
		db.execSQL("DROP TABLE IF EXISTS player_info");
		db.execSQL("DROP TABLE IF EXISTS score");
		db.execSQL("DROP TABLE IF EXISTS score_info");
		db.execSQL("DROP TABLE IF EXISTS race_result");
		db.execSQL("DROP TABLE IF EXISTS bound_devices");
		db.execSQL("DROP TABLE IF EXISTS member_sheet");
	}
}
