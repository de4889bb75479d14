/*
 * Response carrying an array of printers, which getPrinters returns as held.
 */
package com.welreno.rcc.model;

public class Printers extends Response {

	private Printer[] printers; 

	/**
	 * @return the printers
	 */
	public Printer[] getPrinters() {
		return printers;
	}
	
}
