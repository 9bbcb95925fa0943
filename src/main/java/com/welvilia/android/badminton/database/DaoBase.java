/*
 * Base for data-access classes: builds one DatabaseHelper per instance and hands out a readable or
 * writable database chosen by MODE.
 */
package com.welvilia.android.badminton.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DaoBase {

	public DaoBase(Context context){
		helper = new DatabaseHelper(context);
	}

	private DatabaseHelper helper = null;
	
	protected SQLiteDatabase getDataBase(MODE mode){
		if (mode == MODE.READ) {
			return helper.getReadableDatabase();
		} else {
			return helper.getWritableDatabase();
		}
	}

	/**
	 * Only null or an empty string count as blank; a string of spaces does not.
	 */
	protected boolean isBlankOrNull(String content){
		return content == null || content.equalsIgnoreCase("");
	}

	public enum MODE{
		READ,
		WRITE
	}
}
