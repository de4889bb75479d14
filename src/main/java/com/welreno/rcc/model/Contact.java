/*
 * Maps rows of the contactss table to Contact objects and back; the URI path and the table name
 * use that same spelling.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class Contact extends RMD {
	
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, "contactss");
	
	public static final String TABLE = "contactss";
	
	public static final String ID = "_id";
	public static final String IDDELEG = "idDeleg";
	public static final String CV = "cv";
	public static final String IDTYPE = "idType";
	
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" + 
	    ID+ " INTEGER PRIMARY KEY, " + IDDELEG + " NUMERIC, " + CV + " TEXT, " + IDTYPE + " NUMERIC, remove" + 
	    " TEXT, md TEXT);";
	
	/**
	 * Reads by position in CREATE order: _id, idDeleg, cv, idType, remove, md. A cursor with
	 * another column order fills the wrong fields.
	 */
	public static Contact toObject(Cursor c)
	{
		Contact o = new Contact();
		
		o.setId(c.getInt(0));
		// idDeleg and idType are NUMERIC columns, read here as int.
		o.setIdDel(c.getInt(1));
		o.setCV(c.getString(2));
		o.setIdType(c.getInt(3));
		o.setRem(c.getString(4));
		o.setMD(c.getString(5));
			
		return o;
	}
	
	/**
	 * Writes every column, _id included, under the names CREATE uses.
	 */
	public ContentValues toContentValues()
	{
	    ContentValues values = new ContentValues();
	    values.put(ID, getId());
	    values.put(IDDELEG, getIdDel());
	    values.put(CV, getCV());
	    values.put(IDTYPE, getIdType());
	    values.put("remove", getRem());
	    values.put("md", getMD());
	    return values;
	}
	
	/**
	 * value backs the cv column, and delegateID backs idDeleg.
	 */
	private int id, delegateID, contactType;
	private String value;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdDel() {
		return delegateID;
	}
	public void setIdDel(int id) {
		this.delegateID = id;
	}
	public String getCV() {
		return value;
	}
	public void setCV(String CV) {
		this.value = CV;
	}
	public int getIdType() {
		return contactType;
	}
	public void setIdType(int id) {
		this.contactType = id;
	}

	
}
