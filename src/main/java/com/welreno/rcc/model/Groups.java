/*
 * Response carrying an array of groups, which getGroups returns as held.
 */
package com.welreno.rcc.model;

public class Groups extends Response {

	private Group[] groups; 

	/**
	 * @return the groups
	 */
	public Group[] getGroups() {
		return groups;
	}
	
}
