/*
 * Two string constants for format types; STRING holds "JSONSTRING", not "STRING".
 */
package com.caltalix.apollo.core.entity;

public class FormatType {
	public static final String STRING = "JSONSTRING";
	public static final String OBJECT = "OBJECT";
}
