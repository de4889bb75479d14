/*
 * Maps rows of the groups table to Group objects and back, and builds an image URL from the row's
 * id and stored file name.
 */
package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

public class Group extends RMD {
	
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, "groups");
	
	public static final String TABLE = "groups";
	
	public static final String ID = "_id";
	public static final String CATID = "catID";
	public static final String NAME = "name";
	public static final String DESC = "description";
	public static final String IMG = "image";
	
	/**
	 * image is the last column, after remove and md, so toObject reads it at index 6.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" + ID +
	    " INTEGER PRIMARY KEY, " + CATID + " NUMERIC, " + NAME + " TEXT, " +
	    DESC + " TEXT, remove TEXT, md TEXT, " + IMG + " TEXT);";
	
	/**
	 * Cursor columns are read in CREATE order: _id, catID, name, description, remove, md, image.
	 */
	public static Group toObject(Cursor c)
	{
		Group o = new Group();

		o.setGroupId(c.getInt(0));
		o.setCategoryId(c.getInt(1));
		o.setName(c.getString(2));	
		o.setDescription(c.getString(3));
		o.setRem(c.getString(4));
		o.setMD(c.getString(5));
		o.setRawImage(c.getString(6));

		return o;
	}
	
	public ContentValues toContentValues()
	{
	    ContentValues values = new ContentValues();
	    values.put(ID, getGroupId());
	    values.put(CATID, getCategoryId());
	    values.put(NAME, getName());
	    values.put(DESC, getDescription());
	    values.put("remove", getRem());
	    values.put("md", getMD());
	    values.put(IMG, getRawImage());
	    return values;
	}

	/**
	 * group_id backs the _id column, and category_id backs catID.
	 */
	private int group_id, category_id;
	private String name, description, rawImage;
	
	public int getGroupId() {
		return group_id;
	}
	public void setGroupId(int id) {
		this.group_id = id;
	}
	public int getCategoryId() {
		return category_id;
	}
	public void setCategoryId(int id) {
		this.category_id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRawImage() {
		return rawImage;
	}
	public void setRawImage(String rawImage) {
		this.rawImage = rawImage;
	}
	
	/**
	 * Returns null when no file name is stored. Otherwise it returns a fixed base followed by
	 * "groups/", the group id and the file name: id 7 with "a.png" ends in "groups/7/a.png".
	 */
	public String getImgUrl(){
		String res = null;
		if(rawImage != null){
			res = "http://203.0.113.10/rrc/jsons/../groups/" + group_id + "/" + rawImage;
		}
		return res;
	}
}
