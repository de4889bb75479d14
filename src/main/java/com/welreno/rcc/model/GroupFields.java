/*
 * Response holding group fields; getFirst returns element zero, or null when empty.
 */
package com.welreno.rcc.model;

public class GroupFields extends Response {
	private GroupField[] result;

	public GroupField getFirst() {
		return result != null && result.length > 0 ? result[0] : null;
	}
}
