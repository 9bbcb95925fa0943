/*
 * Stores the player line-up for one set of a race: four player names and positions, two team names
 * and each team's service value, keyed by race_id and set_no. save inserts a row built from a
 * RaceInfo's race and set plus a PlayerInfo's fields, then re-reads it through load(int,int).
 * getItem turns a row back into a PlayerInfo and derives the team flags from team1_service. delete
 * removes the rows for a race and one set value.
 */
package com.welvilia.android.badminton.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.RaceInfo;

public class PlayerInfoDao extends DaoBase{

	public PlayerInfoDao(Context context) {
		super(context);
	}

	/**
	 * Reads the row for the race and set carried by raceInfo, placing both numbers directly into
	 * the SQL; returns null when no row matches.
	 */
	public PlayerInfo load (RaceInfo raceInfo) {
		PlayerInfo result = null;
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select * "
					+ " from player_info where race_id="+raceInfo.getRaceId()+ " and set_no="+raceInfo.getSetNo(),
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
	
	private PlayerInfo getItem(Cursor cursor) {
		PlayerInfo result = new PlayerInfo();
		result.setRaceId(cursor.getInt(cursor.getColumnIndex("race_id")));
		result.setSetNo(cursor.getInt(cursor.getColumnIndex("set_no")));
		result.setPosition(cursor.getInt(cursor.getColumnIndex("position")));

		result.setPlayer1Name(cursor.getString(cursor
				.getColumnIndex("player1_name")));
		result.setPlayer2Name(cursor.getString(cursor
				.getColumnIndex("player2_name")));
		result.setPlayer3Name(cursor.getString(cursor
				.getColumnIndex("player3_name")));
		result.setPlayer4Name(cursor.getString(cursor
				.getColumnIndex("player4_name")));
		result.setPlayer1Pos(cursor.getInt(cursor.getColumnIndex("player1_pos")));
		result.setPlayer2Pos(cursor.getInt(cursor.getColumnIndex("player2_pos")));
		result.setPlayer3Pos(cursor.getInt(cursor.getColumnIndex("player3_pos")));
		result.setPlayer4Pos(cursor.getInt(cursor.getColumnIndex("player4_pos")));
		result.setTeam1Service(cursor.getInt(cursor
				.getColumnIndex("team1_service")));
		result.setTeam2Service(cursor.getInt(cursor
				.getColumnIndex("team2_service")));
		
		result.setTeam1Name(cursor.getString(
				cursor.getColumnIndex("team1_name")));
		result.setTeam2Name(cursor.getString(
				cursor.getColumnIndex("team2_name")));
		
		// A team1_service of 1 or 3 sets team 1's flag and clears team 2's; any other value, such
		// as 0 or 2, does the reverse, so exactly one flag is 1.
		if((result.getTeam1Service()==1)||(result.getTeam1Service()==3))
		{
			result.setTeam1Flag(1);
			result.setTeam2Flag(0);
		}else
		{
		  result.setTeam1Flag(0);
		  result.setTeam2Flag(1);
		}
		
		result.setId(cursor.getInt(cursor.getColumnIndex("id")));
		return result;		
	}
	
	/**
	 * Does the same lookup as load(RaceInfo) from plain numbers, but exceptions are not caught
	 * here and reach the caller, while the cursor is still closed.
	 */
	public PlayerInfo load (int raceId,int setNo) {
		PlayerInfo result = null;
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select * "
					+ " from player_info where race_id='"+raceId+ "' and set_no='"+setNo+"'",
					null);
			if (cursor.moveToFirst()) {
				result = getItem(cursor);
			}
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
			dataBase.close();
		}
		return result;
	}

	/**
	 * race_id and set_no come from raceInfo, not from info. The returned object is the first row
	 * load(int,int) finds for that race and set, so if several rows share them it may not be the
	 * one just inserted. An insert failure is printed, and the lookup still runs.
	 */
	public PlayerInfo save(RaceInfo raceInfo,PlayerInfo info) {
		ContentValues params = new ContentValues();
        params.put("race_id", raceInfo.getRaceId());
        params.put("set_no", raceInfo.getSetNo());
        params.put("player1_name", info.getPlayer1Name());
        params.put("player2_name", info.getPlayer2Name());
        params.put("player3_name", info.getPlayer3Name());
        params.put("player4_name", info.getPlayer4Name());
        params.put("player1_pos", info.getPlayer1Pos());
        params.put("player2_pos", info.getPlayer2Pos());
        params.put("player3_pos", info.getPlayer3Pos());
        params.put("player4_pos", info.getPlayer4Pos());
        params.put("team1_service", info.getTeam1Service());
        params.put("team2_service", info.getTeam2Service());
        params.put("position", info.getPosition());
        params.put("team1_name", info.getTeam1Name());
        params.put("team2_name", info.getTeam2Name());
        
        SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
        try {
        	dataBase.insert("player_info", null, params);
        }catch(Exception ex) {
        	ex.printStackTrace();
        }
         finally {
        	dataBase.close();
        }
         return  load(raceInfo.getRaceId(), raceInfo.getSetNo());
	}

	public void delete (RaceInfo info,int setNo) {
        SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
        try {
        	dataBase.delete("player_info", "race_id=? and set_no=?", new String[]{info.getRaceId()+"",setNo+""});
        }catch(Exception ex) {
        	ex.printStackTrace();
        }
         finally {
        	dataBase.close();
        }
	}
	
}
