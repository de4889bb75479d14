/*
 * Holds one filter: its name, unit, type id and type, the distinct sorted values it offers and the
 * subset marked selected. toObject fills it from one cursor row with one value, and setSelected
 * changes the selection by type.
 */
package com.welreno.rcc.model;

import android.database.Cursor;

import java.util.TreeSet;

public class FilterParams {

	public static final int TYPE_LIST = 3;
	public static final int TYPE_CHECK_BOX = 4;

	private String name;
	private String unit;
	private int type_id;
	private String type;
	private TreeSet<String> values;
	private TreeSet<String> selected;

	public FilterParams(){
		values = new TreeSet<String>();
		selected = new TreeSet<String>();
	}

	public static FilterParams toObject(Cursor c)
	{
		FilterParams o = new FilterParams();

		o.setName(c.getString(0));
		o.setUnit(c.getString(1));
		o.setTypeId(c.getInt(2));
		o.setType(c.getString(3));
		o.setValue(c.getString(4));

		return o;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public int getTypeId() {
		return type_id;
	}
	public void setTypeId(int id) {
		this.type_id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public TreeSet<String> getValues() {
		return values;
	}
	public void setValue(String value) {
		values.add(value);
	}

	/**
	 * The smallest value in sort order; TreeSet.first throws NoSuchElementException when no value
	 * was added.
	 */
	public String getValue(){
		return values.first();
	}

	public String getTitle(){
		// Example: name "Weight" with unit "kg" gives "Weight (kg)"; a null or empty unit gives
		// the name alone.
		if(name != null && unit != null && unit.length() > 0){
			return name + " (" + unit + ")";
		}
		else{
			return name;
		}
	}

	public String getKey(){
		// Nulls appear as "null", for example "Weight, null, 3".
		return name + ", " + unit + ", " + type_id;
	}

	public void setSelected(String v){

		boolean b = selected.contains(v);

		// Type 4 keeps at most one selection: choosing the selected value clears it, and choosing
		// another replaces it. Other types toggle membership, so selecting "a" then "b" keeps
		// both.
		if(type_id == TYPE_CHECK_BOX){
			selected.clear();
			if(!b){
				selected.add(v);
			}
		}
		else{
			if(b){
				selected.remove(v);
			}
			else{
				selected.add(v);
			}
		}
	}

	public TreeSet<String> getSelected(){		
		return selected;
	}

	@Override
	public String toString() {
		return "f=" + name + ", u=" + unit + ", tid=" + type_id + ", t=" + type + ", v=" + values.toString();
	}
}
