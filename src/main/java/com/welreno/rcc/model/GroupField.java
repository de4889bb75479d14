package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

/**
 * One row of the group_fields table. A group can hold several rows for the same field, one per
 * value id.
 */
public class GroupField {
	
	public static final String GROUP_ID = "group_id";
	public static final String FIELD_ID = "field_id";
	public static final String VALUE_ID = "value_id";
	public static final String NAME = "name";
	public static final String UNIT = "unit";
	public static final String VALUE = "value";
	public static final String TABLE = "group_fields";
	/**
	 * The primary key spans group_id, field_id and value_id, so inserting a second row with the
	 * same three ids violates it.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
            GROUP_ID + " INTEGER, " +
            FIELD_ID + " INTEGER, " +
            VALUE_ID + " INTEGER, " +
            NAME + " TEXT, " +
            UNIT + " TEXT, " +
            VALUE + " TEXT, " +
            "PRIMARY KEY("+GROUP_ID+", "+FIELD_ID+", "+VALUE_ID+")" +
            ");";
	/**
	 * The adapter's authority URI with the table name appended as the last path segment.
	 */
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, TABLE); 
	     
	/**
	 * Columns are read by position, so the cursor must follow CREATE order: group_id, field_id,
	 * value_id, name, unit, value. fields is left null.
	 */
	public static GroupField toObject(Cursor c) {
		GroupField o = new GroupField();
		o.setGroupId(c.getInt(0));
		o.setFieldId(c.getInt(1));
		o.setValueId(c.getInt(2));
		o.setName(c.getString(3));
		o.setUnit(c.getString(4));
		o.setValue(c.getString(5));
		return o;
	}
	
	/**
	 * Writes all six columns, including the three key columns. fields has no column and is not
	 * stored.
	 */
	public ContentValues toContentValues() { 
		ContentValues values = new ContentValues(); 
		values.put(GROUP_ID, getGroupId()); 
		values.put(FIELD_ID, getFieldId());
		values.put(VALUE_ID, getValueId());
		values.put(NAME, getName()); 
		values.put(UNIT, getUnit()); 
		values.put(VALUE, getValue()); 
		return values; 
	} 
	
	private int group_id;
	/**
	 * In memory only. No column backs it, and neither toObject nor toContentValues touches it.
	 */
	private Field[] fields;
	private int field_id;
	private int value_id;
	private String name;
	private String unit;
	private String value;

	/**
	 * @return the group_id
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
	 * @return the fields
	 */
	public Field[] getFields() {
		return fields;
	}

	/**
	 * @param fields the fields to set
	 */
	public void setFields(Field[] fields) {
		this.fields = fields;
	}

	/**
	 * @return the field_id
	 */
	public int getFieldId() {
		return field_id;
	}

	/**
	 * @param id the field_id to set
	 */
	public void setFieldId(int id) {
		field_id = id;
	}

	/**
	 * @return the value_id
	 */
	public int getValueId() {
		return value_id;
	}

	/**
	 * @param id the value_id to set
	 */
	public void setValueId(int id) {
		value_id = id;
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
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @param unit the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
