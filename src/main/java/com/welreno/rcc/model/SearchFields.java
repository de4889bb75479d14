package com.welreno.rcc.model;

public class SearchFields extends Response {

	private SearchField[] result; 

	/**
	 * @return the first result element
	 */
	public SearchField getFirst() {
		// Returns null when result is null or empty. Otherwise only the first element is returned.
		return result != null && result.length > 0 ? result[0] : null;
	}

}
