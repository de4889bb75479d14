/*
 * Response carrying resource entries; getResources returns the array as held, possibly null.
 */
package com.welreno.rcc.model;

public class Resources extends Response {

	private Resource[] result;

	/**
	 * @return the resources
	 */
	public Resource[] getResources() {
		return result;
	}
	
}
