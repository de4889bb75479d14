/*
 * Plain holder read only through getters; nothing here sets its fields, so unset ids read 0 and
 * unset texts and values read null, and a 0 id cannot be told from an absent one.
 */
package com.welreno.rcc.model;

/**
 * One entry of the fields array in the server's group, printer and search field answers. Each
 * answer fills the ids it knows; a group field has several values, a printer field one value.
 */
public class Field extends RMD {

	private int field_id;
	private int group_id;
	private int printer_id;
	private int category_id;
	private String name;
	private String unit;
	private String value;
	private int type_id;
	private String type;
	private Value[] values;

	/**
	 * @return the field_id
	 */
	public int getId() {
		// getId returns field_id; the other ids have their own getters.
		return field_id;
	}

	/**
	 * @return the group_id
	 */
	public int getGroupId() {
		return group_id;
	}

	/**
	 * @return the printer_id
	 */
	public int getPrinterId() {
		return printer_id;
	}

	/**
	 * @return the category_id
	 */
	public int getCategoryId() {
		return category_id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the type_id
	 */
	public int getTypeId() {
		return type_id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the values
	 */
	public Value[] getValues() {
		// The stored array itself is returned, so changing its elements changes this Field.
		return values;
	}
}
