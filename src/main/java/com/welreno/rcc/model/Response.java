/*
 * status starts at 0, so isFail holds until it becomes 1; update stays -1 unless set, which
 * isChecker detects.
 */
package com.welreno.rcc.model;

public class Response {
	private int status = 0;
	private int update = -1;
	
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the update
	 */
	public int getUpdate() {
		return update;
	}

	public boolean isFail() {
		return status == 0;
	}
	
	public boolean isValid() {
		return status == 1;
	}

	public boolean isChecker() {
		return update != -1;
	}
	
	public boolean isNeedToUpdate() {
		return update == 1;
	}
}
