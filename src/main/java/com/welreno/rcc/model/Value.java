package com.welreno.rcc.model;

/**
 * Only the table name is declared here. This class has no CREATE statement, URI or cursor mapping.
 */
public class Value {
	public static final String TABLE = "f_values";
	
	/**
	 * Read and written through getId and setId.
	 */
	private int value_id;
	private String value;
	/**
	 * @return the id
	 */
	public int getId() {
		return value_id;
	}
	/**
	 * @param id the value id to set
	 */
	public void setId(int id) {
		value_id = id;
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
