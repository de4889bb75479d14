package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

/**
 * One selectable search value: a field of a category paired with one of its values, along with the
 * field's unit and type.
 */
public class SearchField {
	
	public static final String CATEGORY_ID = "category_id";
	public static final String FIELD_ID = "field_id";
	public static final String VALUE_ID = "value_id";
	public static final String FIELD_NAME = "field_name";
	public static final String VALUE_NAME = "value_name";
	public static final String FIELD_UNIT = "field_unit";
	public static final String FIELD_TYPE_ID = "field_type_id";
	public static final String FIELD_TYPE = "field_type";
	public static final String TABLE = "search_fields";
	/**
	 * The primary key spans category_id, field_id and value_id, so each field has one row per
	 * value. Repeating the same three ids violates the key.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
            CATEGORY_ID + " INTEGER, " +
            FIELD_ID + " INTEGER, " +
            VALUE_ID + " INTEGER, " +
            FIELD_NAME + " TEXT, " +
            VALUE_NAME + " TEXT, " +
            FIELD_UNIT + " TEXT, " +
            FIELD_TYPE_ID + " INTEGER, "+
            FIELD_TYPE + " TEXT, "+
            "PRIMARY KEY("+CATEGORY_ID+", "+FIELD_ID+", "+VALUE_ID+")" +
            ");";
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, TABLE); 
	     
	/**
	 * Columns are read by position in CREATE order: category_id, field_id, value_id, field_name,
	 * value_name, field_unit, field_type_id, field_type. fields is left null.
	 */
	public static SearchField toObject(Cursor c) {
		SearchField o = new SearchField();
		o.setCategoryId(c.getInt(0));
		o.setFieldId(c.getInt(1));
		o.setValueId(c.getInt(2));
		o.setFieldName(c.getString(3));
		o.setValueName(c.getString(4));
		o.setFieldUnit(c.getString(5));
		o.setFieldTypeId(c.getInt(6));
		o.setFieldType(c.getString(7));
		return o;
	}
	
	/**
	 * Writes all eight columns, including the three key columns. fields has no column and is not
	 * stored.
	 */
	public ContentValues toContentValues() { 
		ContentValues values = new ContentValues(); 
		values.put(CATEGORY_ID, getCategoryId()); 
		values.put(FIELD_ID, getFieldId());
		values.put(VALUE_ID, getValueId());
		values.put(FIELD_NAME, getFieldName()); 
		values.put(VALUE_NAME, getValueName());
		values.put(FIELD_UNIT, getFieldUnit()); 
		values.put(FIELD_TYPE_ID, getFieldTypeId());
		values.put(FIELD_TYPE, getFieldType());
		return values; 
	} 
	
	private int category_id;
	/**
	 * In memory only. No column backs it, and neither toObject nor toContentValues touches it.
	 */
	private Field[] fields;
	private int field_id;
	private int value_id;
	private String field_name;
	private String value_name;
	private String field_unit;
	private int field_type_id;
	private String field_type;

	/**
	 * @return the category_id
	 */
	public int getCategoryId() {
		return category_id;
	}

	/**
	 * @param id the category_id to set
	 */
	public void setCategoryId(int id) {
		category_id = id;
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
	 * @return the field name
	 */
	public String getFieldName() {
		return field_name;
	}

	/**
	 * @param name the field_name to set
	 */
	public void setFieldName(String name) {
		field_name = name;
	}

	/**
	 * @return the value name
	 */
	public String getValueName() {
		return value_name;
	}

	/**
	 * @param name the value_name to set
	 */
	public void setValueName(String name) {
		value_name = name;
	}

	/**
	 * @return the field_unit
	 */
	public String getFieldUnit() {
		return field_unit;
	}

	/**
	 * @param unit the field_unit to set
	 */
	public void setFieldUnit(String unit) {
		field_unit = unit;
	}

	/**
	 * @return the field_type_id
	 */
	public int getFieldTypeId() {
		return field_type_id;
	}

	/**
	 * @param id the field_type_id to set
	 */
	public void setFieldTypeId(int id) {
		field_type_id = id;
	}

	/**
	 * @return the field_type
	 */
	public String getFieldType() {
		return field_type;
	}

	/**
	 * @param type the field_type to set
	 */
	public void setFieldType(String type) {
		field_type = type;
	}

}
