/*
 * Keeps a table of bound device addresses with created and updated times in seconds. save looks up
 * the address through findByAddress and then either inserts a new row and reads it back to get its
 * id, or stamps a new updated time on the existing row. load reads the most recently updated row.
 * Each method opens its own handle from DaoBase and closes it before returning, so save can call
 * findByAddress without sharing a handle.
 */
package com.welvilia.android.badminton.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvilia.android.badminton.modal.DeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceInfoDao extends DaoBase {

	public DeviceInfoDao(Context context) {
		super(context);
	}

	/**
	 * Maps the current cursor row by column name; created and updated are read as ints holding
	 * seconds.
	 */
	private DeviceInfo getItem(Cursor cursor) {
		DeviceInfo result = new DeviceInfo();
		result.setId(cursor.getInt(cursor.getColumnIndex("id")));
		result.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		result.setCreated(cursor.getInt(cursor.getColumnIndex("created")));
		result.setUpdated(cursor.getInt(cursor.getColumnIndex("updated")));
		return result;
	}
	
	public List<DeviceInfo> load(int raceId) {
		List<DeviceInfo> result = new ArrayList<DeviceInfo>();
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select * "
					+ " from bound_devices order by updated desc;",
					null);
			// Only the first row, the one with the newest updated time, is added, so the list
			// holds zero or one device.
			if (cursor.moveToFirst()) {
				result.add(getItem(cursor));
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null)
				cursor.close();
			dataBase.close();
		}
		return result;
	} 
	
	
	public DeviceInfo findByAddress(String address) {
		DeviceInfo result = null;
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select * "
					+ " from bound_devices where  address=?;",
					new String[] { String.valueOf(address) });
			if (cursor.moveToFirst()) {
				result = getItem(cursor);
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null)
				cursor.close();
			dataBase.close();
		}
		return result;
	}
	
	public DeviceInfo save(DeviceInfo info) {
		DeviceInfo result = findByAddress(info.getAddress());
		if (result==null) {
			ContentValues params = new ContentValues();
			params.put("address", info.getAddress());
			// Dividing milliseconds by 1000 truncates to whole seconds, so 12,345 ms is stored as
			// 12.
			params.put("updated", new Date().getTime()/1000);
			params.put("created", new Date().getTime()/1000);
			SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
			try {
				dataBase.insert("bound_devices", null, params);
			} finally {
				dataBase.close();
			}
			// Reading the row back is what supplies the generated id; the caller's info object is
			// not returned.
			result = findByAddress(info.getAddress());
		}else {
			ContentValues params = new ContentValues();
			// Only updated changes on an existing row, and the id found by the lookup selects that
			// row.
			result.setUpdated((int)(new Date().getTime()/1000));
			params.put("updated",result.getUpdated());
			SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
			try {
				dataBase.update("bound_devices", params, "id=?",
						new String[] { result.getId()+"" });
			} finally {
				dataBase.close();
			}
		}
		
		return result;
	
	}
}
