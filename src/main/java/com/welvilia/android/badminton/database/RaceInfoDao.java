/*
 * Creates, reads and updates race records that hold a race's scoring rules, judges, names, timing,
 * current set, result and state. save turns a SettingInfo into a new row whose race_id is one past
 * the highest id, then reads it back by that race_id. update later writes only the progress
 * columns. Rows are found either by row id (loadById) or by race_id (load), and getLast picks the
 * newest race still in state 1.
 */
package com.welvilia.android.badminton.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.SettingInfo;

import java.util.Date;

public class RaceInfoDao extends DaoBase{

	public RaceInfoDao(Context context) {
		super(context);
	}
	
	/**
	 * Takes the maximum of the id column, not race_id. On an empty table max(id) is NULL and reads
	 * as 0, so the first race gets race_id 1.
	 */
	private int getMaxRaceId() {
		int result = 0;
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select max(id) "
					+ " from race_info;",
					null);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (Exception ex) {

		} finally {
			cursor.close();
			dataBase.close();
		}
		return result;
		
	}
	
	/**
	 * Copies every column of the current row; start_time and end_time are read as longs and the
	 * other numbers as ints.
	 */
	private RaceInfo getItem(Cursor cursor) {
		RaceInfo result = new RaceInfo();
		result.setId(cursor.getInt(cursor.getColumnIndex("id")));
		result.setRaceId(cursor.getInt(cursor.getColumnIndex("race_id")));
		result.setDuceOn(cursor.getInt(cursor.getColumnIndex("duce_on")));
		result.setDuceOnPoint(cursor.getInt(cursor.getColumnIndex("duce_on_point")));
		result.setMaxSet(cursor.getInt(cursor.getColumnIndex("max_set")));
		result.setSetNo(cursor.getInt(cursor.getColumnIndex("set_no")));
		result.setRaceType(cursor.getInt(cursor.getColumnIndex("race_type")));
		result.setMaxPoint(cursor.getInt(cursor.getColumnIndex("max_point")));
		result.setTeam1Set(cursor.getInt(cursor.getColumnIndex("team1_set")));
		result.setTeam2Set(cursor.getInt(cursor.getColumnIndex("team2_set")));
		result.setChangeOnEnd(cursor.getInt(cursor.getColumnIndex("change_on_end")));
		result.setScoreJudge(cursor.getString(cursor.getColumnIndex("score_judge")));
		result.setSenderJudge(cursor.getString(cursor.getColumnIndex("sender_judge")));
		result.setMasterJudger(cursor.getString(cursor.getColumnIndex("master_judge")));
		result.setRaceCode(cursor.getString(cursor.getColumnIndex("race_code")));
		result.setRaceName(cursor.getString(cursor.getColumnIndex("race_name")));
		result.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
		result.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
		result.setState(cursor.getInt(cursor.getColumnIndex("state")));
		result.setEndSet(cursor.getInt(cursor.getColumnIndex("end_set")));
		result.setEndSetPoint(cursor.getInt(cursor.getColumnIndex("end_set_point")));
		result.setEndSetMaxPoint(cursor.getInt(cursor.getColumnIndex("end_set_max_point")));
		result.setGroudCode(cursor.getString(cursor.getColumnIndex("ground_code")));
		result.setWinTeam(cursor.getInt(cursor.getColumnIndex("win_team")));
		result.setGiveupTeam(cursor.getInt(cursor.getColumnIndex("team_giveup")));
	
		return result;		
	}
	
	
	
	
	public RaceInfo loadById (int id) {
		RaceInfo result = null;
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select * "
					+ " from race_info where id = '"+id+"';",
					null);
			if (cursor.moveToFirst()) {
				result = getItem(cursor);
			}
		} catch (Exception ex) {

		} finally {
			cursor.close();
			dataBase.close();
		}
		return result;
	}
	

	public RaceInfo getLast() {
		RaceInfo result = null;
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			// Ordering by id descending makes the first row the newest race with state 1; the
			// result is null when no race has that state.
			cursor = dataBase.rawQuery("select * "
					+ " from race_info where state=1 order by id desc;",
					null);
			if (cursor.moveToFirst()) {
				result = getItem(cursor);
			}
		} catch (Exception ex) {

		} finally {
			cursor.close();
			dataBase.close();
		}
		return result;
	}
	/**
	 * Writes only state, set_no, end_time, win_team and team_giveup, matching on race_id; every
	 * other column keeps the value save gave it.
	 */
	public void update (RaceInfo info ){
		SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
		ContentValues params = new ContentValues();
		params.put("state", info.getState());
		params.put("set_no", info.getSetNo());
		params.put("end_time", info.getEndTime());
		params.put("win_team", info.getWinTeam());
		params.put("team_giveup", info.getGiveupTeam());
		try {
			dataBase.update("race_info", params, "race_id=?", new String[]{info.getRaceId()+""});
			Log.i("RACEINFO", info.getRaceId()+"");
		} finally {
			dataBase.close();
		}
	}
	
	
	/**
	 * Looks up by race_id, while loadById matches the row id; only the first matching row is
	 * returned.
	 */
	public RaceInfo load (int raceId) {
		RaceInfo result = null;
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select * "
					+ " from race_info where race_id = '"+raceId+"';",
					null);
			if (cursor.moveToFirst()) {
				result = getItem(cursor);
			}
		} catch (Exception ex) {

		} finally {
			cursor.close();
			dataBase.close();
		}
		return result;
	}
	
	
	public RaceInfo save(SettingInfo info) {
		ContentValues params = new ContentValues();
		// Example: with row ids up to 4, this race gets race_id 5, which the final load uses to
		// read the row back.
		params.put("race_id", getMaxRaceId()+1);
		params.put("race_type", info.getRaceType());
		params.put("max_set", info.getSet());
		params.put("max_point", info.getPoint());
		// The booleans are stored inverted: isChangeBoard true gives change_on_end 0 and false
		// gives 1, and duce_on below uses the same mapping.
		params.put("change_on_end", info.isChangeBoard()?0:1);
		params.put("master_judge", info.getMasterJudger());
		params.put("sender_judge", info.getSenderJudger());
		params.put("score_judge", info.getJudger());
		params.put("race_code", info.getCode());
		params.put("race_name", info.getName());
		// Start time is whole seconds from getTime()/1000. The race starts at set 1 with both set
		// counts at 0, state 1 and win_team -1.
		params.put("start_time", new Date().getTime()/1000);
		params.put("end_time", 0);
		params.put("team1_set", 0);
		params.put("team2_set", 0);
		params.put("state",  1);
		params.put("set_no", 1);
		params.put("duce_on", info.isDuce()?0:1);
		params.put("duce_on_point", info.getDuceMaxPoint());
		
		params.put("end_set", info.getEndSet());
		params.put("end_set_point", info.getEndSetPoint());
		params.put("end_set_max_point", info.getEndSetMaxPoint());
		params.put("ground_code", info.getGroundCode());
		
		params.put("win_team", -1);
		params.put("team_giveup", 0);
		
		SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
		try {
			dataBase.insert("race_info", null, params);
		} finally {
			dataBase.close();
		}
		// Re-reads by the race_id put above, so the returned RaceInfo carries the generated id and
		// the defaults.
		return load(params.getAsInteger("race_id"));
	}
	
}
