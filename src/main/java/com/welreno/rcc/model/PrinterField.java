package com.welreno.rcc.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welreno.rcc.ZebraDbAdapter;

/**
 * One field value of a printer. Unlike GroupField there is no value id, so a printer holds at most
 * one row per field.
 */
public class PrinterField {
	
	public static final String PRINTER_ID = "printer_id";
	public static final String FIELD_ID = "field_id";
	public static final String NAME = "name";
	public static final String UNIT = "unit";
	public static final String VALUE = "value";
	public static final String TABLE = "printer_fields";
	/**
	 * The primary key on printer_id and field_id rejects a second row for the same pair.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " (" +
            PRINTER_ID + " INTEGER, " +
            FIELD_ID + " INTEGER, " +
            NAME + " TEXT, " +
            UNIT + " TEXT, " +
            VALUE + " TEXT, " +
            "PRIMARY KEY("+PRINTER_ID+", "+FIELD_ID+")" +
            ");";
	public static final Uri URI = Uri.withAppendedPath(ZebraDbAdapter.AUTHORITY_URI, TABLE); 
	 
	/**
	 * Columns are read by position in CREATE order: printer_id, field_id, name, unit, value.
	 * fields is left null.
	 */
	public static PrinterField toObject(Cursor c) {
		PrinterField o = new PrinterField();
		o.setPrinterId(c.getInt(0));
		o.setFieldId(c.getInt(1));
		o.setName(c.getString(2));
		o.setUnit(c.getString(3));
		o.setValue(c.getString(4));
		return o;
	}
	
	/**
	 * Writes the five table columns. fields has no column and is not stored.
	 */
	public ContentValues toContentValues() { 
		ContentValues values = new ContentValues(); 
		values.put(PRINTER_ID, getPrinterId()); 
		values.put(FIELD_ID, getFieldId()); 
		values.put(NAME, getName()); 
		values.put(UNIT, getUnit()); 
		values.put(VALUE, getValue()); 
		return values; 
	} 
	
	private int printer_id;
	/**
	 * In memory only. No column backs it.
	 */
	private Field[] fields;
	private int field_id;
	private String name;
	private String unit;
	private String value;

	/**
	 * @return the printer id
	 */
	public int getPrinterId() {
		return printer_id;
	}

	/**
	 * @param id the printer_id to set
	 */
	public void setPrinterId(int id) {
		printer_id = id;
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
