/*
 * Maps a resource between a two-column row of the resources table, holding an id and a name, and a
 * Java object. Unlike the RMD-based models it has no removal flag or modification date. toObject
 * reads by position, 0 then 1, and toContentValues writes both columns by name.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class Resource {
	
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String TABLE = "resources";
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
			ID + " INTEGER PRIMARY KEY, " +
			NAME + " TEXT" +
			");";
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, TABLE); 
		
	public static Resource toObject(Cursor c) {
		Resource o = new Resource();
		o.setId(c.getInt(0));
		o.setName(c.getString(1));
		return o;
	}
	
	/**
	 * Always includes _id, so an object whose id was never set yields _id 0.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues(); 
		values.put(ID, getId()); 
		values.put(NAME, getName()); 
		return values; 
	}
	
	private int id;
	private String name;
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	

}
