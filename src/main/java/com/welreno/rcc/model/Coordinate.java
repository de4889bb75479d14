/*
 * Maps rows of the coordinates table to Coordinate objects and back; latitude and longitude stay
 * strings, read and written without parsing.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class Coordinate extends RMD {
	
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, "coordinates");
	
	public static final String TABLE = "coordinates";
	
	public static final String ID = "_id";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String IDSUP = "id_sup";
	
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
	    ID + " INTEGER PRIMARY KEY, " + LAT + " TEXT, " +
	    LNG + " TEXT, " + IDSUP + " NUMERIC, remove TEXT, md TEXT);";
	
	/**
	 * Reads by index in CREATE order: _id, lat, lng, id_sup, remove, md.
	 */
	public static Coordinate toObject(Cursor c)
	{
		Coordinate o = new Coordinate();

		o.setId(c.getInt(0));
		o.setLat(c.getString(1));
		o.setLng(c.getString(2));
		o.setIdSup(c.getInt(3));
		o.setRem(c.getString(4));
		o.setMD(c.getString(5));

		return o;
	}
	
	/**
	 * No conversion happens here: lat and lng go into TEXT columns as given.
	 */
	public ContentValues toContentValues()
	{
	    ContentValues values = new ContentValues();
	    values.put(ID, getId());
	    values.put(LAT, getLat());
	    values.put(LNG, getLng());
	    values.put(IDSUP, getIdSup());
	    values.put("remove", getRem());
	    values.put("md", getMD());
	    return values;
	}
	
	/**
	 * delegateID backs getIdSup and setIdSup, which means the id_sup column.
	 */
	private int id, delegateID;
	private String lat, lng;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public int getIdSup() {
		return delegateID;
	}
	public void setIdSup(int id) {
		this.delegateID = id;
	}
	
}
