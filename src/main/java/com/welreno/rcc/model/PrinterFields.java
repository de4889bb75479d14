package com.welreno.rcc.model;

public class PrinterFields extends Response {

	private PrinterField[] result; 

	/**
	 * @return the first result element
	 */
	public PrinterField getFirst() {
		// Returns null when result is null or empty. Otherwise only the first element is returned.
		return result != null && result.length > 0 ? result[0] : null;
	}

}
