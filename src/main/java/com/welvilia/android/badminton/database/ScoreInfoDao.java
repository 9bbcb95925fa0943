/*
 * Stores and reads per-rally score rows in the score_info SQLite table, keyed by race id and set
 * number. Each public method opens its own database handle through DaoBase, runs one query, insert
 * or delete, and closes the handle in a finally block, so no handle outlives a call. All reads go
 * through getItem, which copies every column of the current cursor row into a ScoreInfo. save
 * inserts a row built from three model objects and then reads back the newest row for the same
 * race and set.
 */
package com.welvilia.android.badminton.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.ScoreInfo;

import java.util.ArrayList;
import java.util.List;

public class ScoreInfoDao extends DaoBase{

	public ScoreInfoDao(Context context) {
		super(context);
	}
	
	/**
	 * Copies the cursor's current row into a new ScoreInfo. The cursor must already be on a row,
	 * and the query must select every column named here, which the select-star queries in this
	 * class do.
	 */
	private ScoreInfo getItem(Cursor cur){
		ScoreInfo result=new ScoreInfo();
		result.setId(cur.getInt(cur.getColumnIndex("id")));
		result.setRaceId(cur.getInt(cur.getColumnIndex("race_id")));
		result.setSetNo(cur.getInt(cur.getColumnIndex("set_no")));
		result.setPosition(cur.getInt(cur.getColumnIndex("position")));
		result.setTeam1Point(cur.getInt(cur.getColumnIndex("team1_point")));
		result.setTeam2Point(cur.getInt(cur.getColumnIndex("team2_point")));
		result.setTeam1Score(cur.getInt(cur.getColumnIndex("team1_score")));
		result.setTeam2Score(cur.getInt(cur.getColumnIndex("team2_score")));
		result.setTeam1Service(cur.getInt(cur.getColumnIndex("team1_service")));
		result.setTeam2Service(cur.getInt(cur.getColumnIndex("team2_service")));
		result.setTeam1Flag(cur.getInt(cur.getColumnIndex("team1_flag")));
		result.setTeam2Flag(cur.getInt(cur.getColumnIndex("team2_flag")));
		result.setPlayer1Pos(cur.getInt(cur.getColumnIndex("player1_pos")));
		result.setPlayer2Pos(cur.getInt(cur.getColumnIndex("player2_pos")));
		result.setPlayer3Pos(cur.getInt(cur.getColumnIndex("player3_pos")));
		result.setPlayer4Pos(cur.getInt(cur.getColumnIndex("player4_pos")));
		result.setTeam(cur.getInt(cur.getColumnIndex("team")));
		result.setIndex(cur.getInt(cur.getColumnIndex("idx")));
		return result;
	}
	
	/**
	 * Returns the row with the highest id for the race and set, or null when there is none. It
	 * sorts ascending and jumps to the last row. save relies on this to hand back the row it just
	 * inserted.
	 */
	private ScoreInfo loadLast(int raceId,int setNo){
		ScoreInfo result=null;
		SQLiteDatabase db=getDataBase(DaoBase.MODE.READ); 
		Cursor cur=null;
		try{
			cur=db.rawQuery("select * from score_info where race_id="+raceId+" and set_no="+setNo+" order by id asc", null);
			if(cur.moveToLast()){
				result=getItem(cur);
			}
		}finally {
			cur.close();
			db.close();
		}
		return result;
	}
	

	/**
	 * Returns every row of the race's current set in insertion (id) order, or an empty list when
	 * there are none.
	 */
	public List<ScoreInfo> load(RaceInfo raceInfo) {
		List<ScoreInfo> items=new ArrayList<ScoreInfo>();
		SQLiteDatabase db=getDataBase(MODE.READ);
		Cursor cur=null;
		try {
			cur=db.rawQuery("select * from score_info where race_id="+raceInfo.getRaceId()+" and set_no="+raceInfo.getSetNo()+" order by id asc",null);
			while(cur.moveToNext()){
				items.add(getItem(cur));
			}
		} finally {
			cur.close();
			db.close();
		}
		return items;
	}
	
	/**
	 * Removes every score row of one set. The set number comes from the setNo argument, not from
	 * raceInfo.
	 */
	public void delete(RaceInfo raceInfo,int setNo){
		SQLiteDatabase db=getDataBase(MODE.WRITE);
		try {
			db.delete("score_info", "race_id=? and set_no=?", new String[]{raceInfo.getRaceId()+"",setNo+""});
		} finally {
			db.close();
		}
	}
	
	public void delete(int id){
		SQLiteDatabase db=getDataBase(MODE.WRITE);
		try {
			db.delete("score_info", "id=?", new String[]{id+""});
		} finally {
			db.close();
		}
	}
	
	/**
	 * Gives the same result as loadLast but takes the set number from info. It sorts by id
	 * descending and takes the first row, so it returns null when the set has no rows.
	 */
	public ScoreInfo last(RaceInfo info){
		ScoreInfo reult=null;
		SQLiteDatabase db=getDataBase(MODE.READ);
		Cursor cur=null;
		try {
			cur=db.rawQuery("select * from score_info where race_id="+info.getRaceId()+" and set_no="+info.getSetNo()+" order by id desc",null);
			if(cur.moveToFirst()){
				reult=getItem(cur);
			}
		} finally {
			cur.close();
			db.close();
		}
		return reult;
	}

	/**
	 * Takes race and set from raceInfo; position, service, flags and player positions from
	 * playerInfo; and points, scores, team and idx from info. If the insert throws, the exception
	 * is only printed, and the method still returns the newest existing row for that set, or null.
	 */
	public ScoreInfo save(ScoreInfo info,PlayerInfo playerInfo,RaceInfo raceInfo) {
		ContentValues cv=new ContentValues();
		cv.put("race_id", raceInfo.getRaceId());
		cv.put("set_no", raceInfo.getSetNo());
		cv.put("position", playerInfo.getPosition());
		cv.put("team1_service", playerInfo.getTeam1Service());
		cv.put("player1_pos", playerInfo.getPlayer1Pos());
		cv.put("player2_pos", playerInfo.getPlayer2Pos());
		cv.put("player3_pos", playerInfo.getPlayer3Pos());
		cv.put("player4_pos", playerInfo.getPlayer4Pos());
		cv.put("team1_point", info.getTeam1Point());
		cv.put("team2_point", info.getTeam2Point());
		cv.put("team1_score", info.getTeam1Score());
		cv.put("team2_score", info.getTeam2Score());
		cv.put("team1_service", playerInfo.getTeam1Service());
		cv.put("team2_service", playerInfo.getTeam2Service()); 
		cv.put("team1_flag", playerInfo.getTeam1Flag());
		cv.put("team2_flag", playerInfo.getTeam2Flag()); 
		cv.put("team", info.getTeam());
		cv.put("idx",info.getIndex());
		SQLiteDatabase db=getDataBase(MODE.WRITE);
		try {
			db.insert("score_info", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.close();
		}
		return loadLast(raceInfo.getRaceId(),raceInfo.getSetNo());
	}

}
