/*
 * Collects return codes as public string constants, to be compared by value.
 */
package com.caltalix.apollo.core.entity;

public class ReturnCodes {
	public static final String SUCCESS = "000";
	/**
	 * OK has two digits and SUCCESS has three, so they never compare equal.
	 */
	public static final String OK = "00";
	public static final String UNAUTHENTICATED = "401";
	public static final String UNAUTHORIZED = "403";
	
	public static final String MSG_PARSE_ERR = "700";
	public static final String FAIL = "001";
}
