/*
 * Maps rows of the db_info table, an id with info and date strings, to DBInfo objects and back.
 * Unlike the other row classes here, it does not extend RMD and has no remove or md columns.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class DBInfo {
	
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, "db_info");
	
	public static final String TABLE = "db_info";
	
	public static final String ID = "_id";
	public static final String INFO = "info";
	public static final String DATE = "date";
		
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
	    ID + " INTEGER PRIMARY KEY, " + INFO + " TEXT, " + DATE + " TEXT);";
	
	/**
	 * Reads by position: _id, info, date.
	 */
	public static DBInfo toObject(Cursor c)
	{
		DBInfo o = new DBInfo();
		
		o.setId(c.getInt(0));
		o.setInfo(c.getString(1));
		o.setDate(c.getString(2));
		
		return o;
	}
	
	public ContentValues toContentValues()
	{
	    ContentValues values = new ContentValues();
	    values.put(ID, getId());
	    values.put(INFO, getInfo());
	    values.put(DATE, getDate());
	    return values;
	}

	/**
	 * A fresh object writes id 0 and null info and date until these are set.
	 */
	private int id = 0;
	private String info = null, date = null;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
}
