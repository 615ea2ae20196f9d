/*
 * Returns the SLF4J logger named after the given class.
 */
package com.caltalix.apollo.core.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MCLogFactory {

	public static <T> Logger create(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz);
	}

}
