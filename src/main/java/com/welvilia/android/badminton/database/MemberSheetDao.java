/*
 * Keeps a member sheet table of names with their pinyin, initials, sex and term, and derives the
 * distinct term list from it. Rows go in one at a time through save and are removed all together
 * through clear. list returns every row in the order the query yields them. loadTerm builds each
 * term's pinyin and initials at read time through ChineseHelper rather than reading stored values.
 */
package com.welvilia.android.badminton.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvilia.android.badminton.modal.SheetMember;
import com.welvilia.android.badminton.modal.TermName;
import com.welvilia.android.badminton.util.ChineseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MemberSheetDao extends DaoBase {

	public MemberSheetDao(Context context) {
		super(context);
	}
	
	private SheetMember getItem(Cursor cursor) {
		SheetMember result = new SheetMember();
		result.setId(cursor.getInt(cursor.getColumnIndex("id")));
		result.setName(cursor.getString(cursor.getColumnIndex("name")));
		result.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		result.setSex(cursor.getString(cursor.getColumnIndex("sex")));
		result.setTerm(cursor.getString(cursor.getColumnIndex("term")));
		result.setInitial(cursor.getString(cursor.getColumnIndex("initial")));
		return result;

	}
	
	public List<SheetMember> list() {
		List<SheetMember> result = new ArrayList<SheetMember>();
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select * from member_sheet", null);
			// moveToNext starts before the first row, so this loop visits every row once, and an
			// empty table gives an empty list.
			while (cursor.moveToNext()) {
				result.add(getItem(cursor));
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			dataBase.close();
		}
		return result;
	}
	public void save (SheetMember member) {
		ContentValues params = new ContentValues();
		params.put("term", member.getTerm());
		params.put("name", member.getName());
		params.put("pinyin", member.getPinyin());
		params.put("initial", member.getInitial());
		params.put("sex", member.getSex());
		SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
		try {
			dataBase.insert("member_sheet", null, params);
		} finally {
			dataBase.close();
		}
	}
	
	public void clear () {
		SQLiteDatabase dataBase = getDataBase(MODE.WRITE);
		try {
			// Removes every row with no filter; a failure is printed and not rethrown.
			dataBase.execSQL("delete from member_sheet");
		}catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			dataBase.close();
		}
	}
	
	public List<TermName>  loadTerm() {
		List<TermName> list = new ArrayList<TermName>();
		SQLiteDatabase dataBase = getDataBase(MODE.READ);
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery("select distinct term from member_sheet",
							null);
			while(cursor.moveToNext()) {
				TermName info = new TermName();
				String name = cursor.getString(0);
				// Terms for which isBlankOrNull holds are skipped, so they never appear in the
				// result.
				if (isBlankOrNull(name)) {
					continue;
				}
				info.setName(name);
				Vector<String> vector= ChineseHelper.getInstance().convertChineseToPinyin(name);
				StringBuffer all = new StringBuffer();
				StringBuffer shorts = new StringBuffer();
				// Each vector entry is appended whole to the pinyin and gives its first character
				// to the initials, so entries zhang and san give zhangsan and zs.
				for(String item:vector) {
					all.append(item);
					shorts.append(item.charAt(0));
				}
				info.setInitial(shorts.toString());
				info.setPinyin(all.toString());
				list.add(info);
			}
		}catch(Exception ex) {
			
		}finally {
			cursor.close();
			dataBase.close();
		}
		return list;
	}

}
