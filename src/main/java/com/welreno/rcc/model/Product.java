/*
 * Maps a product between a row of the products table and a Java object, with the removal flag and
 * modification date kept in RMD. toObject reads a Cursor by column position in CREATE's order and
 * toContentValues writes the same seven columns by name. URI addresses the table under the
 * adapter's authority.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class Product extends RMD {
	
	public static final String ID = "_id";
	public static final String MODEL = "model";
	public static final String CATID = "catID";
	public static final String DESC = "description";
	public static final String IMG = "image";
	public static final String TABLE = "products";
	/**
	 * Keep this column order in step with the indexes in toObject.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
            ID + " INTEGER PRIMARY KEY, " +
            MODEL + " TEXT, " +
            CATID + " NUMERIC, " +
            DESC + " TEXT, " +
            IMG + " TEXT, " +
            REMOVE + " TEXT, " +
            MD + " TEXT" +
            ");";
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, TABLE); 
		  
	public static Product toObject(Cursor c) {
		Product o = new Product();
		o.setId(c.getInt(0));
		o.setModel(c.getString(1));
		// CATID is a NUMERIC column, read as an int into category.
		o.setCategory(c.getInt(2));
		o.setDescr(c.getString(3));
		o.setImg(c.getString(4));
		o.setRem(c.getString(5));
		o.setMD(c.getString(6));
		return o;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues(); 
		values.put(ID, getId()); 
		values.put(MODEL, getModel());
		// getCategory widens the int to long, so the category is put as a Long value.
		values.put(CATID, getCategory());
		values.put(DESC, getDescr());
		values.put(IMG, getImg()); 
		values.put(REMOVE, getRem());
		values.put(MD, getMD());
		
		return values; 
	}
	
	/**
	 * description and imagePath back the DESC and IMG columns through getDescr and getImg.
	 */
	private int id;
	private String model;
	private int category;
	private String description;
	private String imagePath;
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
	 * @return the model
	 */
	public String getModel() {
		return model;
	}
	/**
	 * @param model the model to set
	 */
	public void setModel(String model) {
		this.model = model;
	}
	/**
	 * @return the category
	 */
	public long getCategory() {
		return category;
	}
	/**
	 * @param category the category to set
	 */
	public void setCategory(int category) {
		this.category = category;
	}
	/**
	 * @return the descr
	 */
	public String getDescr() {
		return description;
	}
	/**
	 * @param des the descr to set
	 */
	public void setDescr(String des) {
		this.description = des;
	}
	/**
	 * @return the img
	 */
	public String getImg() {
		return imagePath;
	}
	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.imagePath = img;
	}
}
