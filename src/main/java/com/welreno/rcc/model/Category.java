/*
 * Maps rows of the categories table to Category objects and back; CREATE defines the columns and
 * URI appends the table name to the adapter's authority.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class Category extends RMD {
	
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, "categories");
	
	public static final String TABLE = "categories";
	
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String ORDER = "orderNumber";
	
	/**
	 * orderNumber is a TEXT column, so SQL ordering on it compares strings, for example "10"
	 * before "9".
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + NAME + " TEXT, remove TEXT, " + ORDER + " TEXT, md TEXT);";
	
	/**
	 * Reads by position, so the cursor must return columns in CREATE order: _id, name, remove,
	 * orderNumber, md. remove and md go to setters inherited from RMD.
	 */
	public static Category toObject(Cursor c)
	{
		Category o = new Category();

		o.setId(c.getInt(0));
		o.setName(c.getString(1));	
		o.setRem(c.getString(2));
		o.setOrder(c.getString(3));
		o.setMD(c.getString(4));

		return o;
	}
	
	public ContentValues toContentValues()
	{
	    ContentValues values = new ContentValues();
	    values.put(ID, getId());
	    values.put(NAME, getName());
	    values.put("remove", getRem());
	    values.put(ORDER, getOrder());
	    values.put("md", getMD());
	    return values;
	}
	
	private int id;
	private String title;
	private String orderNumber;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return title;
	}
	public void setName(String name) {
		this.title = name;
	}
	public String getOrder() {
		return orderNumber;
	}
	public void setOrder(String order) {
		this.orderNumber = order;
	}
	
}
