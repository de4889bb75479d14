package com.welreno.rcc.model;

/**
 * Holds the remove flag and modification date columns shared by the News, Printer and Product
 * tables.
 */
public abstract class RMD {
	
	public static final String MD = "md";
	public static final String REMOVE = "remove";
	private String removed;
	private String modDate;
	
	/**
	 * @return the removed
	 */
	public String getRem() {
		return removed;
	}

	/**
	 * @param rem the removed to set
	 */
	public void setRem(String rem) {
		removed = rem;
	}
	
	/**
	 * Only the exact string "1" counts as removed. The flag must be set first, because a null flag
	 * throws NullPointerException here.
	 */
	public boolean isRm() {
		return removed.equals("1");
	}
	
	/**
	 * @return the modification date
	 */
	public String getMD() {
		return modDate;
	}

	/**
	 * @param md the modification date to set
	 */
	public void setMD(String md) {
		modDate = md;
	}
	
}
