/*
 * Maps rows of the delegates table to Delegate objects and back. Name, city and address are each
 * stored twice: once as given and once as a lowercase _s copy written on every save. Reading uses
 * only the original columns.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class Delegate extends RMD {

	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, "delegates");
	
	public static final String TABLE = "delegates";
	
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String NAME_S = "name_s";
	public static final String CITY = "city";
	public static final String CITY_S = "city_s";
	public static final String ADDRESS = "address";
	public static final String ADDRESS_S = "address_s";
	public static final String ZIP = "zip";
	public static final String IDTYPE = "idType";
	
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
	    ID + " INTEGER PRIMARY KEY, " + NAME + " TEXT, " +
	    NAME_S + " TEXT, " + CITY + " TEXT, " + CITY_S + " TEXT, " +
	    ADDRESS + " TEXT, " + ADDRESS_S + " TEXT, " +
	    ZIP + " TEXT, " + IDTYPE + " NUMERIC, remove TEXT, md" +
	    " TEXT);";

	/**
	 * Reads indexes 0, 1, 3, 5, 7, 8, 9 and 10, skipping the _s copies at 2, 4 and 6; the cursor
	 * must return all eleven columns in CREATE order.
	 */
	public static Delegate toObject(Cursor c)
	{
		Delegate o = new Delegate();	
		 
		o.setId(c.getInt(0));
		o.setName(c.getString(1));	
		o.setCity(c.getString(3));	
		o.setAddress(c.getString(5));	
		o.setZip(c.getString(7));	
		o.setIdType(c.getInt(8));	
		o.setRem(c.getString(9));
		o.setMD(c.getString(10));
	  
		return o;
	}
	
	public ContentValues toContentValues()
	{
	    ContentValues values = new ContentValues();
	    values.put(ID, getId());
	    values.put(NAME, getName());
	    // Name, city and address must be non-null here, since toLowerCase is called on each. It
	    // uses the default locale, so "Main St" becomes "main st".
	    values.put(NAME_S, getName().toLowerCase());
	    values.put(CITY, getCity());
	    values.put(CITY_S, getCity().toLowerCase());
	    values.put(ADDRESS, getAddress());
	    values.put(ADDRESS_S, getAddress().toLowerCase());
	    values.put(ZIP, getZip());
	    values.put(IDTYPE, getIdType());
	    values.put("remove", getRem());
	    values.put("md", getMD());
	    
	    return values;
	}

	private int id, delegateType;
	private String title, city, address,zipcode;
	/**
	 * coordinate and contacts are not columns of the table, and toObject and toContentValues leave
	 * them out.
	 */
	private Coordinate[] coordinate;
	private Contact[] contacts;
	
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
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getIdType() {
		return delegateType;
	}
	public void setIdType(int id) {
		this.delegateType = id;
	}
	public String getZip() {
		return zipcode;
	}
	public void setZip(String zip) {
		this.zipcode = zip;
	}
	
	public Coordinate[] getCoordinates(){
		return coordinate;
	}
	
	public Contact[] getContacts(){
		return contacts;
	}
}
