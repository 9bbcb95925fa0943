/*
 * Records per-set scores of a race: each row holds both teams' point and score values and a
 * position for one race and set. save inserts a row from a ScoreInfo, load fetches the row for a
 * RaceInfo's current race and set, and list returns all rows for a race.
 */
package com.welvilia.android.badminton.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.RaceResult;
import com.welvilia.android.badminton.modal.ScoreInfo;

import java.util.ArrayList;
import java.util.List;

public class RaceResultDao extends DaoBase{

	public RaceResultDao(Context context) {
		super(context);
	}
	
	
	private RaceResult getItem(Cursor cursor){
		RaceResult result = new RaceResult();
		result.setId(cursor.getInt(cursor.getColumnIndex("id")));
		result.setRaceId(cursor.getInt(cursor.getColumnIndex("race_id")));
		result.setSetNo(cursor.getInt(cursor.getColumnIndex("set_no")));
		result.setTeam1Point(cursor.getInt(cursor.getColumnIndex("team1_point")));
		result.setTeam1Score(cursor.getInt(cursor.getColumnIndex("team1_score")));
		result.setTeam2Point(cursor.getInt(cursor.getColumnIndex("team2_point")));
		result.setTeam2Score(cursor.getInt(cursor.getColumnIndex("team2_score")));
		result.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		return result;
	}
	
	/**
	 * Uses raceInfo's race_id and set_no. It returns null when no row exists, or the first row the
	 * query yields if several do.
	 */
	public RaceResult load (RaceInfo raceInfo) {
		RaceResult result = null;
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select * "
					+ " from race_result where race_id = '"+raceInfo.getRaceId()+"' and set_no='"+raceInfo.getSetNo()+"';",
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
	
	public List<RaceResult> list(Integer raceId) {
		List<RaceResult> result = new ArrayList<RaceResult>();
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			// Sorting by set_no puts sets in play order, so rows stored for sets 3, 1, 2 come back
			// as 1, 2, 3.
			cursor = dataBase.rawQuery("select * "
					+ " from race_result where race_id = '"+raceId+"' order by set_no asc ;",
					null);
			// A race with no stored sets gives an empty list.
			while (cursor.moveToNext()) {
				result.add(getItem(cursor));
			}
		} catch (Exception ex) {

		} finally {
			cursor.close();
			dataBase.close();
		}
		return result;
	}
	
	
	/**
	 * Always inserts a new row, even when one already exists for the same race and set; nothing is
	 * returned.
	 */
	public void save(ScoreInfo info) {
		ContentValues params = new ContentValues();
		params.put("race_id", info.getRaceId());
		params.put("set_no", info.getSetNo());
		params.put("team1_point", info.getTeam1Point());
		params.put("team2_point", info.getTeam2Point());
		params.put("team1_score", info.getTeam1Score());
		params.put("team2_score", info.getTeam2Score());
		params.put("position", info.getPosition());
		SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
		try {
			dataBase.insert("race_result", null, params);
		} finally {
			dataBase.close();
		}
	}
	
}
