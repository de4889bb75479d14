/*
 * Maps a news item between a row of the news table and a Java object, and formats its stored date.
 * toObject reads a Cursor by column position and toContentValues writes the same columns by name.
 * The removal flag and modification date are kept in RMD's fields. getTime treats the stored date
 * as Unix seconds and renders it with DF.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class News extends RMD {
	
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String DESC = "description";
	public static final String DATE = "date";
	public static final String IMG = "image";
	public static final String LHEADER = "linkHeader";
	public static final String LVALUE = "linkValue";
	public static final String TABLE = "news";
	/**
	 * toObject reads columns by index in this order, so adding or moving a column means changing
	 * toObject's positions too.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
									ID + " INTEGER PRIMARY KEY, " +
									NAME + " TEXT, " +
									DESC + " TEXT, " +
									DATE + " TEXT, " +
									IMG + " TEXT, " +
									LHEADER + " TEXT, " +
									LVALUE + " TEXT, " +
									REMOVE + " TEXT, " +
									MD + " TEXT" +
									");";
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, TABLE); 
		  
	/**
	 * Shared day/month/year pattern in the default locale and time zone, used by
	 * UnixTimeStampToDateTime.
	 */
	public static final SimpleDateFormat DF = new SimpleDateFormat("dd/MM/yyyy");
	 
	/**
	 * Expects cursor columns in CREATE's order; indexes 7 and 8 fill RMD's removal flag and
	 * modification date.
	 */
	public static News toObject(Cursor c) {
		News o = new News();
		o.setId(c.getInt(0));
		o.setName(c.getString(1));
		o.setDesc(c.getString(2));
		o.setDate(c.getString(3));
		o.setImg(c.getString(4));
		o.setLinkHeader(c.getString(5));
		o.setLinkValue(c.getString(6));
		o.setRem(c.getString(7));
		o.setMD(c.getString(8));
		return o;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues(); 
		values.put(ID, getId()); 
		values.put(NAME, getName());
		values.put(DESC, getDesc());
		values.put(DATE, getDate());
		values.put(IMG, getImg()); 
		values.put(LHEADER, getLinkHeader());
		values.put(LVALUE, getLinkValue());
		values.put(REMOVE, getRem());
		values.put(MD, getMD());
		
		return values; 
	} 
	
	private int id;
	/**
	 * Held as title but exposed through getName/setName and stored in the NAME column.
	 */
	private String title;
	private String description;
	/**
	 * Raw text of the DATE column; getTime expects it to hold whole seconds since the epoch.
	 */
	private String newsDate;
	private String imagePath;
	private String linkHeader;
	private String linkValue;
	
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
		return title;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		title = name;
	}
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return description;
	}
	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.description = desc;
	}
	/**
	 * @return the date
	 */
	public String getDate() {
		return newsDate;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.newsDate = date;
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
	/**
	 * @return the linkHeader
	 */
	public String getLinkHeader() {
		return linkHeader;
	}
	/**
	 * @param linkHeader the linkHeader to set
	 */
	public void setLinkHeader(String linkHeader) {
		this.linkHeader = linkHeader;
	}
	/**
	 * @return the linkValue
	 */
	public String getLinkValue() {
		return linkValue;
	}
	/**
	 * @param linkValue the linkValue to set
	 */
	public void setLinkValue(String linkValue) {
		this.linkValue = linkValue;
	}
	public String getTime() {
		return UnixTimeStampToDateTime (newsDate);
	}
	
	/**
	 * Multiplies seconds by 1000 because Date takes milliseconds: "86400" becomes 86400000 ms,
	 * shown as 02/01/1970 where the zone is UTC. A null or non-numeric string makes parseLong
	 * throw NumberFormatException.
	 */
	public static String UnixTimeStampToDateTime( String unixTimeStamp)
	{
		  long timestamp = Long.parseLong(unixTimeStamp);
		  Date dateTime=new Date(timestamp*1000);
		  String dateStr = DF.format(dateTime);
		  return dateStr;
	}
}
