/*
 * Formats the current instant in UTC as a second-precision "yyyy-MM-dd HH:mm:ss" string with no
 * zone suffix.
 */
package com.caltalix.apollo.core.utils;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DateTimeHelper {

	public static String getFmtCurrentUTCDateTime() {
		return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

}
