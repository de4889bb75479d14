/*
 * Maps a printer between a row of the printers table and a Java object. toObject reads a Cursor by
 * column position and toContentValues writes the same six columns by name. The removal flag and
 * modification date are held by RMD, and URI addresses the table under the adapter's authority.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class Printer extends RMD {
	
	public static final String ID = "_id";
	public static final String GROUP_ID = "group_id";
	public static final String NAME = "name";
	public static final String DESC = "description";
	public static final String TABLE = "printers";
	/**
	 * toObject reads columns by index in this order, so both must change together.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
            ID + " INTEGER PRIMARY KEY, " +
            GROUP_ID + " NUMERIC, " +
            NAME + " TEXT, " +
            DESC + " TEXT, " +
            REMOVE + " TEXT, " +
            MD + " TEXT" +
            ");";
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, TABLE); 
		  
    /**
     * Index 0 is the _id column, stored as printer_id; index 1 is the group id.
     */
    public static Printer toObject(Cursor c) {
    	Printer o = new Printer();
    	o.setPrinterId(c.getInt(0));
    	o.setGroupId(c.getInt(1));
		o.setName(c.getString(2));
		o.setDescription(c.getString(3));
		o.setRem(c.getString(4));
		o.setMD(c.getString(5));
		return o;
	}
	
	public ContentValues toContentValues() { 
		ContentValues values = new ContentValues(); 
		// The primary key comes from printer_id, so an object whose id was never set yields _id 0.
		values.put(ID, getPrinterId()); 
		values.put(GROUP_ID, getGroupId());
		values.put(NAME, getName());
		values.put(DESC, getDescription());
		values.put(REMOVE, getRem());
		values.put(MD, getMD());
		return values; 
	} 
	
	/**
	 * printer_id backs the _id column and group_id backs the group_id column.
	 */
	private int printer_id;
	private int group_id;
	private String name;
	private String description;
	/**
	 * @return the id
	 */
	public int getPrinterId() {
		return printer_id;
	}
	/**
	 * @param id the id to set
	 */
	public void setPrinterId(int id) {
		printer_id = id;
	} 
	
	/**
	 * @return the group id
	 */
	public int getGroupId() {
		return group_id;
	}
	/**
	 * @param id the group id to set
	 */
	public void setGroupId(int id) {
		group_id = id;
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
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
